/*
 * Holds the admin-tool operations behind the AdminTools interface, each working on its own, with
 * no state kept between calls. The methods read and change persistence tables through SelectQuery,
 * UpdateQuery and DataObject calls. They cover service account and plan lookups, removing shared
 * users, reassigning a deleted user's default workspace, adding a feature usage row and fetching
 * the earliest transaction. The default-workspace path runs in a fixed order: find and delete the
 * old mapping, then pick another workspace, then write the new mapping.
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
import com.zoho.creator.cda.CreatorDataAccess;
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

	private static final Logger LOGGER = out;
	/**
	 * Collects one JSON object per service account linked to the named application, with the
	 * account's HTML-encoded super admin email and, where found, the plan name of its first
	 * subscription. The application lookup uses the scope-specific persistence, while the account
	 * query uses the default one. Any exception is logged and rethrown unchanged.
	 */
	@Override
	public List<JSONObject> getServiceAccountDetails(String serviceName, String scopeId) throws Exception {

		try {
	
		List<JSONObject> serviceAccDetails = new ArrayList<JSONObject>();
		
		
		// Columns for the first query, which fetches the WebApplication row or rows named
		// serviceName together with their Platform_Service rows.
		final List<Column> list = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"),
				new Column("WebApplication", "APPLICATION_NAME"), new Column("Platform_Service", "SERVICE_ID"),
				new Column("Platform_Service", "APPLICATION_ID"));

		// Columns for the second query, which joins each service account to its subscriptions,
		// their plans and the owning account.
		final List<Column> accountlist = Arrays.asList(new Column("Service_Account", "SERVICE_ACCOUNT_ID"),
				new Column("Service_Account", "ACCOUNT_ID"), new Column("Service_Account", "SERVICE_ID"),
				new Column("Account", "ACCOUNT_ID"), new Column("Account", "SUPER_ADMIN_EMAIL"),
				new Column("Subscriptions", "SUBSCRIPTION_ID"), new Column("Subscriptions", "SERVICE_ACCOUNT_ID"),
				new Column("Subscriptions", "SERVICE_PLAN_ID"), new Column("Subscriptions", "CREATION_DATE"),
				new Column("Service_Plan", "SERVICE_PLAN_ID"), new Column("Service_Plan", "NAME"),
				new Column("Service_Plan", "SERVICE_ID"));

		
		SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));

		query.addSelectColumns(list);

		Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[] { "APPLICATION_ID" },
				new String[] { "APPLICATION_ID" }, 1);
		query.setCriteria(ZCCriteria.get(new Column("WebApplication", "APPLICATION_NAME"), serviceName, 0));
		query.addJoin(serviceJoin1);


		Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId);

		DataObject dobj = userPersistence.get(query);
		
		Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");
		
	
	
		SelectQuery accountQuery = new SelectQueryImpl(new Table("Service_Account"));

		accountQuery.addSelectColumns(accountlist);

		// The three joins are set up once, outside the loop; only the criteria change on each
		// pass.
		Join serviceAccountJoin1 = new Join("Service_Account", "Subscriptions",
				new String[] { "SERVICE_ACCOUNT_ID" }, new String[] { "SERVICE_ACCOUNT_ID" }, 1);
		Join serviceAccountJoin2 = new Join("Subscriptions", "Service_Plan", new String[] { "SERVICE_PLAN_ID" },
				new String[] { "SERVICE_PLAN_ID" }, 1);
		Join serviceAccountJoin3 = new Join("Service_Account", "Account", new String[] { "ACCOUNT_ID" },
				new String[] { "ACCOUNT_ID" }, 1);


		accountQuery.addJoin(serviceAccountJoin1);
		accountQuery.addJoin(serviceAccountJoin2);
		accountQuery.addJoin(serviceAccountJoin3);
		
		while(webApplicationRows.hasNext()) {
			Row webApplicationRow=webApplicationRows.next();
			
			// Looks up the Platform_Service row for this application inside the DataObject already
			// fetched, so no extra query runs.
			Row platformServiceRows=dobj.getRow("Platform_Service",ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"),webApplicationRow.get("APPLICATION_ID"),0));

		
		// Resets the criteria on each pass: the service ID is taken from this application's
		// platform service, and Account.LINK_NAME is compared with the two link names.
		accountQuery.setCriteria(ZCCriteria.get(new Column("Service_Account", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Account", "LINK_NAME"), new String[]{"zcp_link", "zcp_link_del"}, 9)));
		
		
		Persistence serviceAccountPersistence = AppCreatorUtil.getPersistence();

		DataObject serviceAccountDobj = serviceAccountPersistence.get(accountQuery);
		
		// Sorts Subscriptions on CREATION_DATE. The per-account lookup below takes only the first
		// subscription returned, so this order decides which plan is reported.
		serviceAccountDobj.sortRows("Subscriptions", new SortColumn[] {
			new SortColumn(new Column("Subscriptions", "CREATION_DATE"), false)
		});	
		
		
		
		// Returns at once when this application's query finds no rows, and hands back whatever has
		// been gathered so far.
		if(serviceAccountDobj.isEmpty()) {
			return serviceAccDetails;		
		}
		
		Iterator<Row> serviceAccountRows=serviceAccountDobj.getRows("Service_Account");
		
		while(serviceAccountRows.hasNext()) {
			
        JSONObject json=new JSONObject();
		Row serviceAccountRow=serviceAccountRows.next();
		
		// Reads SUPER_ADMIN_EMAIL from this account's row and HTML-encodes it before storing it.
		Row accountRow=serviceAccountDobj.getRow("Account",ZCCriteria.get(new Column("Account","ACCOUNT_ID"),serviceAccountRow.get("ACCOUNT_ID"),0));
		
		json.put("Account_Email_Id", IAMEncoder.encodeHTML(accountRow.get("SUPER_ADMIN_EMAIL").toString()));
		
		
		Iterator<Row> subscriptionData = serviceAccountDobj.getRows("Subscriptions", ZCCriteria.get(new Column("Subscriptions","SERVICE_ACCOUNT_ID"),serviceAccountRow.get("SERVICE_ACCOUNT_ID"),0));
		
		// Only the first subscription is used. An account with no subscription, or whose plan row
		// is absent, still gets an entry, but without Account_Pricing_plan.
		if(subscriptionData.hasNext()) {
		
			Row subscriptionDataRow=subscriptionData.next();
			
			Iterator<Row> servicePlanRows=serviceAccountDobj.getRows("Service_Plan", ZCCriteria.get(new Column("Service_Plan","SERVICE_PLAN_ID"),subscriptionDataRow.get("SERVICE_PLAN_ID"),0));
			
			if(servicePlanRows.hasNext()) {
				
				Row servicePlanRow=servicePlanRows.next();
				
				json.put("Account_Pricing_plan", IAMEncoder.encodeHTML(servicePlanRow.get("NAME").toString()));
				
			}
		
		}
		
		serviceAccDetails.add(json);
		}
		}
		return serviceAccDetails;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getServiceAccountDetails error {0}", e);
			throw e;
		}
		
	
	}
	
	/**
	 * Sends only the new owner's ZUID to the Bookings handler, inside an otherwise empty member
	 * object, and passes null for the other two arguments.
	 */
	@Override
	public void changeOwnerBookings(Long clientScopeId, Long newAdminZUID) throws Exception {
		ZohoOneAccountMember newOwner = new ZohoOneAccountMember(new JSONObject());
		newOwner.setZuid(newAdminZUID);
		new ZohoBookingsOneHandler().changeOwner(null, clientScopeId, newOwner, null);
	}
	
	/**
	 * Removes the default-workspace mapping that ties workspace spaceIdCreatorUserId to the user
	 * whose ZID is zuidToDelete. It then maps that user's creator ID to another workspace, if one
	 * is found. When no matching row exists, nothing changes.
	 */
	@Override
	public void handleDefaultWorkspaceForDeletedUser(Long spaceIdCreatorUserId, Long zuidToDelete) throws Exception {

		SelectQuery defaultWorkspaceQuery = new SelectQueryImpl(Table.getTable("Default_Workspace"));
		// Joins on ZUID_CREATOR_USER_ID so the row can be filtered by the user's Zoho ID, kept in
		// Creator_Zids.ZID.
		defaultWorkspaceQuery.addJoin(
				new Join("Default_Workspace", "Creator_Zids", new String[] { "ZUID_CREATOR_USER_ID" }, new String[] { "CREATOR_USER_ID" }, 2));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Default_Workspace", "ZUID_CREATOR_USER_ID"));
		defaultWorkspaceQuery.addSelectColumn(new Column("Creator_Zids", "ZID"));

		Criteria criteria = ZCCriteria.get(new Column("Creator_Zids", "ZID"), zuidToDelete, 0);	
		criteria = criteria.and(ZCCriteria.get(new Column("Default_Workspace", "SPACE_ID_CREATOR_USER_ID"), spaceIdCreatorUserId, 0));
		defaultWorkspaceQuery.setCriteria(criteria);

		final Persistence pers = AppCreatorUtil.getPersistence();
		DataObject defaultWorkspaceDataObject = pers.get(defaultWorkspaceQuery);
		Row row = defaultWorkspaceDataObject.getRow("Default_Workspace");
		if(row != null) {
			// Reads the creator ID before deleting the row, because the new mapping must use the
			// same user.
			final Long zuid_CreatorUserId = (Long) row.get("ZUID_CREATOR_USER_ID");
			pers.delete(row);
			// zuidToDelete is unboxed to long here. If no other workspace qualifies,
			// addDefaultWorkspace writes nothing, and the user is left without a default.
			addDefaultWorkspace(zuid_CreatorUserId, spaceIdToMapAsDefault(zuidToDelete), pers);
		}
	}
	
	/**
	 * Marks each matching MyUsers row as Deleted and resets its confirmation status to INVITED. It
	 * then deletes the user's User_Permissions and MyAppUsers rows and returns how many users
	 * passed through every step. Rows are picked by ZUID from zuidsToDelete and by ROLE from
	 * ELIGIBLE_USER_ROLES.
	 */
	@Override
	public int deleteSharedUsers(String spaceId, Long[] zuidsToDelete) throws DataAccessException, ZCLSQLException, SQLException {

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MyUsers"));
		selectQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
		selectQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
		selectQuery.addSelectColumn(new Column("MyUsers", "ROLE"));
		selectQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
		
		Criteria criteria = ZCCriteria.get(new Column("MyUsers", "ZUID"), zuidsToDelete, 8);
		criteria = criteria.and(ZCCriteria.get(new Column("MyUsers", "ROLE"), DataModelConstants.ELIGIBLE_USER_ROLES, 8));
		selectQuery.setCriteria(criteria);
		
		final Persistence pers = AppCreatorUtil.getPersistence();
		
		// Runs once for the whole batch; a spaceId that is not numeric throws here, before any
		// user is changed.
		boolean isServiceOrgExists = SpaceUtil.isServiceOrgExists(Long.valueOf(spaceId));
		
		int count = 0;
		
		try (ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
			while (zcDataSet.next()) {
				Long userId = null;
				Long zuid = null;
				// A failure affects only this user. It is logged and left out of the count, and
				// steps already done for that user stay done. For example, with three matching
				// users where the second fails in deleteMember, the method returns 2, yet the
				// second user's status is already Deleted.
				try {
					userId = (Long) zcDataSet.getValue("USER_ID");
					
					UpdateQuery updateQuery =new UpdateQueryImpl("MyUsers");
					updateQuery.setUpdateColumn("STATUS", "Deleted");
					updateQuery.setUpdateColumn("CONFIRMATION_STATUS", "INVITED");
					updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("MyUsers", "USER_ID"), userId, 0));
					pers.update(updateQuery);
					
					zuid = (Long) zcDataSet.getValue("ZUID");
					
					// Service-org and Zoho cloud membership are removed only when the workspace
					// has a service org.
					if(isServiceOrgExists) {
						LOGGER.log(Level.SEVERE, "deleteSharedUsers :: Deleting ServiceOrgMember from zsoid --> {0} . ZUID --> {1}", new Object[] {spaceId, zuid});
						IAMProxy.getInstance().getServiceOrgAPI().deleteMember(AccountsConstants.ServiceOrgType.CREATOR.getType(), Long.parseLong(spaceId), zuid);
						
						AuthIntegUtil.removeZohoCloudMember(Collections.singletonList(zuid));
					}
					
					Criteria cri = ZCCriteria.get(new Column("User_Permissions", "USER_ID"), userId, 0);
					pers.delete(cri);
					cri = ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0);
					pers.delete(cri);
					count++;
				} catch (Exception exception) {
					LOGGER.log(Level.SEVERE, "Issue occurred in user db operation for userid " + userId + ", zuid " + zuid + " and spaceId "+  spaceId + " : " + exception.getMessage() + "<br>: ",
							exception.toString());
				}
			}
		}
		return count;
	}
	
	/**
	 * Walks the workspaces the user belongs to and returns the CREATOR_USER_ID of the first one
	 * whose Spaceids row passes all four filters. It returns null if none passes. Each workspace
	 * costs one query, in the set's iteration order.
	 */
	private Long spaceIdToMapAsDefault(long zuid) throws Exception {
		SharedWorkspacesApi sharedWorkspacesApi = SharedWorkspacesApi.getInstance();
		Set<Long> spaces = sharedWorkspacesApi.getWorkspacesForZohoUser(zuid);
		for(Long spaceId : spaces) {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Spaceids"));
			selectQuery.addSelectColumn(new Column("Spaceids","CREATOR_USER_ID"));
			selectQuery.addSelectColumn(new Column("Spaceids","ACCESS_STATUS"));
			selectQuery.addSelectColumn(new Column("Spaceids","STATUS"));
			selectQuery.addSelectColumn(new Column("Creator_Zids","ZID"));
			selectQuery.addSelectColumn(new Column("Spaceids", "TYPE"));
			selectQuery.addJoin(new Join("Spaceids", "Creator_Zids", new String[]{"CREATOR_USER_ID"}, new String[]{"CREATOR_USER_ID"}, 2));
			
			Criteria criteria = ZCCriteria.get(new Column("Spaceids","ACCESS_STATUS"), 1, 0);
			criteria = criteria.and(ZCCriteria.get(new Column("Spaceids","STATUS"), 1, 0));
			// Uses the workspace ID from the shared-workspaces set as a ZID in Creator_Zids to
			// find that workspace's Spaceids row through the join.
			criteria = criteria.and(ZCCriteria.get(new Column("Creator_Zids","ZID"), spaceId, 0));
			criteria = criteria.and(ZCCriteria.get(new Column("Spaceids", "TYPE"), 1, 0));

			selectQuery.setCriteria(criteria);
			try (ZCDataSet ds = CreatorDataAccess.getDBAccess().getDataSet(selectQuery);) {
				// The first row is enough: its creator ID is returned at once and the rest of the
				// set is skipped.
				if (ds.next()) {
					Long spaceId_CreatorUserId = (Long) ds.getValue("CREATOR_USER_ID");
					return spaceId_CreatorUserId;
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes a new Default_Workspace row pairing the user's creator ID with the chosen workspace's
	 * creator ID. A null workspace is skipped, so callers may pass the result of
	 * spaceIdToMapAsDefault directly.
	 */
	private void addDefaultWorkspace(Long zuid_CreatorUserId, Long spaceId_CreatorUserId, Persistence pers)
			throws DataAccessException {
		if (spaceId_CreatorUserId == null) {
			return;
		}
		Row r = new Row("Default_Workspace");
		r.set("ZUID_CREATOR_USER_ID", zuid_CreatorUserId);
		r.set("SPACE_ID_CREATOR_USER_ID", spaceId_CreatorUserId);
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(r);
		pers.update(dobj);
	}
	
	/**
	 * Inserts a usage-mode row for featureID and returns true, but only when no row for that
	 * feature exists yet. Otherwise it returns false and leaves the existing row untouched, so a
	 * second call with new dates changes nothing.
	 */
	@Override
	public boolean addBetaFeature(int featureID, int usageMode, long startTimeInMillis, long endTimeInMillis) throws DataAccessException {
		DataObject featureDO = DataAccess.get("ZC_Feature_UsageMode", ZCCriteria.get(new Column("ZC_Feature_UsageMode","FEATURE_ID"),featureID, 0));
		Row featureUsageRow = featureDO.getRow("ZC_Feature_UsageMode");
		
		if(featureUsageRow == null) {
			// The new row needs a ZC_ACCOUNT_ID; it is taken from the first ZC_Account row
			// returned, with no filter.
			SelectQuery zcAccConfigQuery = new SelectQueryImpl(new Table("ZC_Account"));
			zcAccConfigQuery.addSelectColumn(new Column("ZC_Account", "ZC_ACCOUNT_ID"));
			zcAccConfigQuery.addSelectColumn(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"));
			DataObject zcAccountConfigDO = DataAccess.get(zcAccConfigQuery);
			Row zcAccountRow=zcAccountConfigDO.getRow("ZC_Account");
			
			featureUsageRow = new Row("ZC_Feature_UsageMode"); 
			featureUsageRow.set("ZC_ACCOUNT_ID", zcAccountRow.get("ZC_ACCOUNT_ID"));
			featureUsageRow.set("FEATURE_ID", featureID); 
			featureUsageRow.set("USAGE_MODE", usageMode);   	
			featureUsageRow.set("VERSION", 1);				
			// Both bounds arrive as epoch milliseconds and are stored as Timestamps as given; the
			// end is not checked against the start.
			featureUsageRow.set("START_DATE", new Timestamp(startTimeInMillis));
			featureUsageRow.set("END_DATE", new Timestamp(endTimeInMillis));
			DataObject wDO = new WritableDataObject();
			wDO.addRow(featureUsageRow);
			DataAccess.update(wDO); 
			return true;
		}
		
		return false;
	}

	/**
	 * Sorts on TRANSACTION_TIME ascending and limits the range to one row, so at most the earliest
	 * transaction comes back, with only its ID and last payment date.
	 */
	@Override
	public Row getFirstTransactionRow() throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
		selectQuery.addSelectColumn(new Column("ZCTransactionDetails", "ZCTRANS_ID"));
		selectQuery.addSelectColumn(new Column("ZCTransactionDetails", "LAST_PAYMENT_DATE"));
		selectQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails", "TRANSACTION_TIME"), true));
		selectQuery.setRange(new Range(0, 1));
		DataObject dobj = DataAccess.get(selectQuery);
		return dobj.getRow("ZCTransactionDetails");
	}
	
	/**
	 * Delegates to a UserDetails instance built from the given identifiers and required-details
	 * object, always passing false as the final flag.
	 */
	@Override
	public JSONObject getUserDetails(Long spaceId, String emailId, Long zuid, JSONObject requiredDetails) throws Exception {
		UserDetails userDetails = UserDetails.getInstance(spaceId, emailId, zuid, requiredDetails, false);
		return userDetails.getDetails();
	}

	@Override
	public boolean isFeatureEnabled(int featureId) {
		return FeatureUtil.isFeatureEnabled(featureId);
	}
}
