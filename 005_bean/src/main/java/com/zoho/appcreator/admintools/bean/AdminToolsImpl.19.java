/*
 * Admin operations run database queries and updates through the persistence and data-access
 * layers, each as a separate public method with no shared state beyond the logger. Service account
 * lookups join web application, platform service, account, subscription and plan tables, then
 * shape the rows into JSON. Removing users edits MyUsers, permission and app-user rows, and may
 * also update the service organisation and the registry. Deleting a default workspace mapping
 * relies on two private helpers: one picks a replacement space and the other writes it. The
 * remaining methods insert a feature usage row, read one transaction row, or hand off to user
 * detail, feature and Bookings helpers.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.sharing.SharedWorkspacesApi;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.AccountsConstants;
import com.zoho.appcreator.admintools.util.UserDetails;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.authorization.util.AuthIntegUtil;
import com.zoho.creator.cassandra.registryaccess.RegistryAccessApiImpl;
import com.zoho.creator.cassandra.registryaccess.RegistryUser;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.metaobject.PublicUserMetaManagerBeanImpl;
import com.zoho.creator.pricing.util.FeatureUtil;
import com.zoho.creator.service.handler.ZohoBookingsOneHandler;
import com.zoho.zohoone.vo.ZohoOneAccountMember;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;

	@Override
	public List<JSONObject> getServiceAccountDetails(final String serviceName, final String scopeId) throws Exception {
		try {
			JSONObject json = null;
			List<JSONObject> serviceAccDetails = new ArrayList<>();
			List<Column> list = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"),
				new Column("WebApplication", "APPLICATION_NAME"), new Column("Platform_Service", "SERVICE_ID"),
				new Column("Platform_Service", "APPLICATION_ID"));
			List<Column> accountlist = Arrays.asList(
				new Column("Service_Account", "SERVICE_ACCOUNT_ID"), new Column("Service_Account", "ACCOUNT_ID"),
				new Column("Service_Account", "SERVICE_ID"), new Column("Account", "ACCOUNT_ID"),
				new Column("Account", "SUPER_ADMIN_EMAIL"), new Column("Subscriptions", "SUBSCRIPTION_ID"),
				new Column("Subscriptions", "SERVICE_ACCOUNT_ID"), new Column("Subscriptions", "SERVICE_PLAN_ID"),
				new Column("Subscriptions", "CREATION_DATE"), new Column("Service_Plan", "SERVICE_PLAN_ID"),
				new Column("Service_Plan", "NAME"), new Column("Service_Plan", "SERVICE_ID"));
			// The first query runs against the persistence for scopeId and finds the
			// WebApplication rows named serviceName, together with their joined Platform_Service
			// rows.
			SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
			query.addSelectColumns(list);
			Join serviceJoin1 = new Join("WebApplication", "Platform_Service",
				new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 1);
			query.setCriteria(ZCCriteria.get(new Column("WebApplication", "APPLICATION_NAME"), serviceName, 0));
			query.addJoin(serviceJoin1);
			Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId);
			DataObject dobj = userPersistence.get(query);
			Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");
			// The account query is built once, outside the loop, and only its criteria are
			// replaced for each web application row.
			SelectQuery accountQuery = new SelectQueryImpl(new Table("Service_Account"));
			accountQuery.addSelectColumns(accountlist);
			Join serviceAccountJoin1 = new Join("Service_Account", "Subscriptions",
				new String[] { "SERVICE_ACCOUNT_ID" }, new String[] { "SERVICE_ACCOUNT_ID" }, 1);
			Join serviceAccountJoin2 = new Join("Subscriptions", "Service_Plan",
				new String[] { "SERVICE_PLAN_ID" }, new String[] { "SERVICE_PLAN_ID" }, 1);
			Join serviceAccountJoin3 = new Join("Service_Account", "Account",
				new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, 1);
			accountQuery.addJoin(serviceAccountJoin1);
			accountQuery.addJoin(serviceAccountJoin2);
			accountQuery.addJoin(serviceAccountJoin3);
			while (webApplicationRows.hasNext()) {
				Row webApplicationRow = webApplicationRows.next();
				Row platformServiceRows = dobj.getRow("Platform_Service", ZCCriteria
						.get(new Column("Platform_Service", "APPLICATION_ID"), webApplicationRow.get("APPLICATION_ID"), 0));
				// Limits accounts to the current platform service's SERVICE_ID and checks
				// Account.LINK_NAME against the two fixed link names. This query then runs on the
				// default persistence, not the scoped one.
				accountQuery.setCriteria(ZCCriteria.get(new Column("Service_Account", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0)
						.and(ZCCriteria.get(new Column("Account", "LINK_NAME"), new String[] { "zcp_link", "zcp_link_del" }, 9)));
				Persistence serviceAccountPersistence = AppCreatorUtil.getPersistence();
				DataObject serviceAccountDobj = serviceAccountPersistence.get(accountQuery);
				// Subscriptions are sorted by CREATION_DATE before lookup, so the single
				// subscription taken for each account below is the first one in that order.
				serviceAccountDobj.sortRows("Subscriptions", new SortColumn[] { new SortColumn(new Column("Subscriptions", "CREATION_DATE"), false) });
				// An empty result for any web application stops the whole method and returns the
				// list built so far, so any later WebApplication rows are not processed.
				if (serviceAccountDobj.isEmpty()) {
					return serviceAccDetails;
				}
				Iterator<Row> serviceAccountRows = serviceAccountDobj.getRows("Service_Account");
				while (serviceAccountRows.hasNext()) {
					json = new JSONObject();
					Row serviceAccountRow = serviceAccountRows.next();
					Row accountRow = serviceAccountDobj.getRow("Account", ZCCriteria
							.get(new Column("Account", "ACCOUNT_ID"), serviceAccountRow.get("ACCOUNT_ID"), 0));
					json.put("Account_Email_Id", IAMEncoder.encodeHTML(accountRow.get("SUPER_ADMIN_EMAIL").toString()));
					Iterator<Row> subscriptionData = serviceAccountDobj.getRows("Subscriptions", ZCCriteria
							.get(new Column("Subscriptions", "SERVICE_ACCOUNT_ID"), serviceAccountRow.get("SERVICE_ACCOUNT_ID"), 0));
					// Only the first matching subscription and the first matching plan are read.
					// An account with neither is still added, with only its email set.
					if (subscriptionData.hasNext()) {
						Row subscriptionDataRow = subscriptionData.next();
						Iterator<Row> servicePlanRows = serviceAccountDobj.getRows("Service_Plan", ZCCriteria
								.get(new Column("Service_Plan", "SERVICE_PLAN_ID"), subscriptionDataRow.get("SERVICE_PLAN_ID"), 0));
						if (servicePlanRows.hasNext()) {
							Row servicePlanRow = servicePlanRows.next();
							json.put("Account_Pricing_plan", IAMEncoder.encodeHTML(servicePlanRow.get("NAME").toString()));
						}
					}
					serviceAccDetails.add(json);
				}

			}
			return serviceAccDetails;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getServiceAccountDetails error {0}", e);
			throw e;
		}
	}

	@Override
	public void changeOwnerBookings(Long clientScopeId, Long newAdminZUID) throws Exception {
		// The new owner is built from an empty JSON object with only its ZUID set. The two null
		// arguments are passed to the Bookings handler as they stand.
		ZohoOneAccountMember newOwner = new ZohoOneAccountMember(new JSONObject());
		newOwner.setZuid(newAdminZUID);
		new ZohoBookingsOneHandler().changeOwner(null, clientScopeId, newOwner, null);
	}

	@Override
	public void handleDefaultWorkspaceForDeletedUser(Long spaceIdCreatorUserId, Long zuidToDelete)
			throws Exception {
		SelectQuery defaultWorkspaceQuery = new SelectQueryImpl(Table.getTable("Default_Workspace"));
		defaultWorkspaceQuery.addJoin(new Join("Default_Workspace", "Creator_Zids",
			new String[] { "ZUID_CREATOR_USER_ID" }, new String[] { "CREATOR_USER_ID" }, 2));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "ZUID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Creator_Zids", "ZID"));
		Criteria criteria = ZCCriteria.get(new Column("Creator_Zids", "ZID"), zuidToDelete, 0);
		criteria = criteria.and(ZCCriteria.get(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"), spaceIdCreatorUserId, 0));
		defaultWorkspaceQuery.setCriteria(criteria);
		Persistence pers = AppCreatorUtil.getPersistence();
		DataObject defaultWorkspaceDataObject = pers.get(defaultWorkspaceQuery);
		// Only the first matching row is handled. When no row matches, nothing changes.
		Row row = defaultWorkspaceDataObject.getRow("Default_Workspace");
		if (row != null) {
			Long zuid_CreatorUserId = (Long) row.get("ZUID_CREATOR_USER_ID");
			// The old mapping is deleted before a replacement is looked up. If
			// spaceIdToMapAsDefault finds none, the user is left with no default workspace row.
			pers.delete(row);
			// zuidToDelete is unboxed to the long parameter here, so a null value throws
			// NullPointerException after the row has already been deleted.
			addDefaultWorkspace(zuid_CreatorUserId, spaceIdToMapAsDefault(zuidToDelete), pers);
		}
	}	

	@Override
	public int deleteSharedUsers(String spaceId,Long[] zuidsToDelete) throws DataAccessException, ZCLSQLException, SQLException {

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MyUsers"));
		selectQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
		selectQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
		selectQuery.addSelectColumn(new Column("MyUsers", "ROLE"));
		selectQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
		selectQuery.addSelectColumn(new Column("MyUsers", "REGISTRY_ID"));
		Criteria criteria = ZCCriteria.get(new Column("MyUsers","ZUID"),zuidsToDelete,8);
		criteria = criteria.and(ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8));
		selectQuery.setCriteria(criteria);
		Persistence pers = AppCreatorUtil.getPersistence();
		// Long.valueOf throws NumberFormatException for a non-numeric spaceId before any row is
		// read or changed.
		boolean isServiceOrgExists = SpaceUtil.isServiceOrgExists(Long.valueOf(spaceId));

		// A failed creator user id lookup is only logged. creatorUserId then stays null, and every
		// registry deletion below is skipped.
		Long creatorUserId =  null;
		try {
			creatorUserId =  PublicUserMetaManagerBeanImpl.getInstance().getCreatorUserIdByZid(Long.valueOf(spaceId));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in Getting in Creator User Id");
		}
		int count = 0;
		try (ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
			while (zcDataSet.next()) {
				Long userId = null;
				Long zuid = null;
				Long registryId = null;
				// Each user is handled in its own try block, so one failure is logged and the loop
				// moves on to the next row. The loop is not wrapped in a transaction: steps
				// already done for a failing user are not rolled back.
				try {
					userId = (Long) zcDataSet.getValue("USER_ID");
					registryId = (Long) zcDataSet.getValue("REGISTRY_ID");

					UpdateQuery updateQuery = new UpdateQueryImpl("MyUsers");
					// The row is kept rather than removed. STATUS becomes Deleted and
					// CONFIRMATION_STATUS is reset to INVITED.
					updateQuery.setUpdateColumn("STATUS", "Deleted");
					updateQuery.setUpdateColumn("CONFIRMATION_STATUS", "INVITED");
					updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("MyUsers", "USER_ID"), userId, 0));
					pers.update(updateQuery);

					zuid = (Long) zcDataSet.getValue("ZUID");
					// Service organisation and cloud membership removal happens only when the
					// space has a service org, checked once before the loop.
					if(isServiceOrgExists) {
						LOGGER.log(Level.SEVERE,"deleteSharedUsers :: Deleting ServiceOrgMember from zsoid --> {0} . ZUID --> {1}" ,new Object[] {spaceId,zuid});
						IAMProxy.getInstance().getServiceOrgAPI().deleteMember(AccountsConstants.ServiceOrgType.CREATOR.getType(), Long.parseLong(spaceId), zuid);
						AuthIntegUtil.removeZohoCloudMember(Collections.singletonList(zuid));
					}

					Criteria cri = ZCCriteria.get(new Column("User_Permissions", "USER_ID"), userId, 0);
					pers.delete(cri);

					cri = ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0);
					pers.delete(cri);

					// The count goes up after the MyAppUsers delete, so a user whose registry
					// deletion later fails is still counted. A failure earlier in the block leaves
					// the user uncounted.
					count++;

					// Registry cleanup needs a positive ZUID, a registry id and the creator user
					// id. If any is missing the step is skipped silently. For example, a ZUID of 0
					// is skipped.
					if(zuid != null && zuid > 0L && registryId != null && creatorUserId != null) {
						RegistryAccessApiImpl.getInstance().deleteRegistryUser(new RegistryUser(creatorUserId, registryId, zuid));
					}
				} catch (Exception exception) {
					LOGGER.log(Level.SEVERE, "Issue occurred in user db operation for userid " + userId + ", zuid "
							+ zuid + " and spaceId " + spaceId + " : " + exception.getMessage() + "<br>: ", exception.toString());
				}
			}
		}
		return count;
	}

	/**
	 * Walks the workspaces shared with the user and returns the CREATOR_USER_ID of the first one
	 * whose Spaceids row has active access, WORKSPACE_CREATED status and TYPE 1. It returns null
	 * if none qualifies, and the result depends on the set's iteration order.
	 */
	private Long spaceIdToMapAsDefault(long zuid) throws Exception{
		SharedWorkspacesApi sharedWorkspacesApi = SharedWorkspacesApi.getInstance();
		Set<Long> spaces = sharedWorkspacesApi.getWorkspacesForZohoUser(zuid);
		for(Long spaceId : spaces) {

			// A new query is built for each space, with the Creator_Zids ZID criterion bound to
			// that space id.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Spaceids"));
			selectQuery.addSelectColumn(new Column("Spaceids", "CREATOR_USER_ID"));
			selectQuery.addSelectColumn(new Column("Spaceids", "ACCESS_STATUS"));
			selectQuery.addSelectColumn(new Column("Spaceids", "STATUS"));
			selectQuery.addSelectColumn(new Column("Creator_Zids", "ZID"));
			selectQuery.addSelectColumn(new Column("Spaceids","TYPE"));
			selectQuery.addJoin(new Join("Spaceids", "Creator_Zids", new String[] {"CREATOR_USER_ID"}, new String[] {"CREATOR_USER_ID"}, 2));
			Criteria criteria = ZCCriteria.get(new Column("Spaceids", "ACCESS_STATUS"), SpaceUtil.SPACE_ACTIVE, 0);
			criteria = criteria.and(ZCCriteria.get(new Column("Spaceids", "STATUS"), SpaceUtil.WORKSPACE_CREATED, 0));
			criteria = criteria.and(ZCCriteria.get(new Column("Creator_Zids", "ZID"), spaceId, 0));
			criteria = criteria.and(ZCCriteria.get(new Column("Spaceids", "TYPE"), 1, 0));
			selectQuery.setCriteria(criteria);

			try (ZCDataSet ds = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
				// Only the first row of the result is read, and the data set is closed before the
				// next space is tried.
				if(ds.next()) {
					Long spaceId_CreatorUserId = (Long) ds.getValue("CREATOR_USER_ID");
					return spaceId_CreatorUserId;
				}
			}
		}
		return null;
	}

	private void addDefaultWorkspace(Long zuid_CreatorUserId, Long spaceId_CreatorUserId, Persistence pers) throws DataAccessException {
		// A null space id means no replacement was found, so no row is written.
		if (spaceId_CreatorUserId == null) {
			return;
		}
		// Writes a new Default_Workspace row linking the user's creator id to the chosen space's
		// creator id, using the caller's persistence.
		Row workspaceRow = new Row("Default_Workspace");
		workspaceRow.set("ZUID_CREATOR_USER_ID", zuid_CreatorUserId);
		workspaceRow.set("SPACE_ID_CREATOR_USER_ID", spaceId_CreatorUserId);
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(workspaceRow);
		pers.update(dobj);
	}

    @Override
    public boolean addBetaFeature(int featureID,int usageMode,long startTimeInMillis,long endTimeInMillis) throws DataAccessException
    {
        // The existence check matches FEATURE_ID alone, so a row under any account counts.
        DataObject DO =  DataAccess.get("ZC_Feature_UsageMode" , ZCCriteria.get(new Column("ZC_Feature_UsageMode","FEATURE_ID"), featureID, 0));
        Row featureUsageRow = DO.getRow("ZC_Feature_UsageMode");
        if(featureUsageRow == null){
                SelectQuery zcAccConfigQuery = new SelectQueryImpl(new Table("ZC_Account"));
                zcAccConfigQuery.addSelectColumn(new Column("ZC_Account","ZC_ACCOUNT_ID"));
                zcAccConfigQuery.addSelectColumn(new Column("ZC_Account","ZOHO_ACCOUNT_ID"));
                DataObject zcAccountConfigDO = DataAccess.get(zcAccConfigQuery);
                // The account id comes from the first ZC_Account row, read with no criteria.
                Row zcAccountRow = zcAccountConfigDO.getRow("ZC_Account");
                
                featureUsageRow = new Row("ZC_Feature_UsageMode");
                featureUsageRow.set("ZC_ACCOUNT_ID", zcAccountRow.get("ZC_ACCOUNT_ID"));
                featureUsageRow.set("FEATURE_ID", featureID);
                featureUsageRow.set("USAGE_MODE", usageMode);
                featureUsageRow.set("VERSION", 1);
                // Epoch milliseconds become SQL timestamps. For example, 86400000 is one day after
                // the epoch.
                featureUsageRow.set("START_DATE", new Timestamp(startTimeInMillis));
                featureUsageRow.set("END_DATE", new Timestamp(endTimeInMillis));
                
                DataObject wDO = new WritableDataObject();
                wDO.addRow(featureUsageRow);
                DataAccess.update(wDO);
                
            return true;
        }
        return false;
    }

    @Override
    public Row getFirstTransactionRow() throws DataAccessException
    {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
        selectQuery.addSelectColumn(new Column("ZCTransactionDetails", "ZCTRANS_ID"));
        selectQuery.addSelectColumn(new Column("ZCTransactionDetails", "LAST_PAYMENT_DATE"));
        
        selectQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails", "TRANSACTION_TIME"), true));
        
        // The range starts at offset 0 and keeps one row, so at most one row is returned, taken
        // after sorting on TRANSACTION_TIME. Only ZCTRANS_ID and LAST_PAYMENT_DATE are selected.
        selectQuery.setRange(new Range(0, 1));
        
        DataObject dobj = DataAccess.get(selectQuery);
        return dobj.getRow("ZCTransactionDetails");
    }

    @Override
    public JSONObject getUserDetails(Long spaceId, String emailId, Long zuid, JSONObject requiredDetails) throws Exception {
        
        // All lookup work is delegated to UserDetails. requiredDetails is passed through
        // unchanged, together with a false flag.
        UserDetails userDetails = UserDetails.getInstance(spaceId, emailId, zuid, requiredDetails, false);
        return userDetails.getDetails();
    }

    @Override
    public boolean isFeatureEnabled(int featureId) {
        // Answers straight from FeatureUtil, with no caching or checks of its own.
        return FeatureUtil.isFeatureEnabled(featureId);
    }
}
