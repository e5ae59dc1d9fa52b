/*
 * Reconciles a Bookings staff member's status across three stores: the STAFF form table, the
 * MyUsers row and the IAM service-org membership. It also edits roles, deletes unused profiles,
 * and reads, writes or deletes portal custom JS for each live-page action. getBookingsUserData
 * scans the staff table and reports each email whose statuses disagree, with a suggested
 * updatingStatus and the table and column names. updateBookingsUserStatus takes those same fields
 * back and writes updatingStatus to each store whose value differs. Role and profile validation
 * failures come back as message strings rather than exceptions.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.AccountsConstants;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.file.ex.FileAccessException;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.entitymodel.appcreator.Form_Component;
import com.zoho.creator.entitymodel.appcreator.MyUsers;
import com.zoho.creator.filestorage.PortalCustomJSStorage;
import com.zoho.creator.filestorage.impl.PortalCustomJSStorageImpl;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;
	
	/**
	 * Each of the three stores is updated on its own, and only when its current value differs from
	 * updatingStatus. Any exception is logged and yields "failure", but writes that already ran
	 * before it are not undone here. Comparisons expect the lowercase values "active"/"inactive"
	 * produced by getBookingsUserData.
	 */
	@Override
	public String updateBookingsUserStatus(String clientScopeId, String emailAddress, String iamStatus, String myUserStatus, String status, String staffTableName, String emailColumnName, String statusColumnName, Long userId, String updatingStatus, String myUserConfirmationStatus, boolean isCheckRequired) {
		try 
		{
			// When the check runs, any result other than "true" goes back to the caller unchanged
			// as the message, and no store is touched.
			String isAllowed = isCheckRequired ? checkIfModifyAllowed(clientScopeId, emailAddress, iamStatus, myUserStatus, status, staffTableName, emailColumnName,statusColumnName, userId, myUserConfirmationStatus) : "true" ;
			if(!isAllowed.equals("true"))
			{
				return isAllowed;
			}
			// Invited users are skipped for IAM, since getBookingsUserData never reads an IAM
			// status for them. myUserConfirmationStatus must be non-null here, or the resulting
			// exception ends in "failure".
			if (!myUserConfirmationStatus.equals("INVITED") && iamStatus != null && !iamStatus.equals(updatingStatus))
			{
				CreatorUser user = CreatorIAMUtil.getUserByEmailId(emailAddress);
				if (user != null)
				{
					Long[] zuids = {user.getZuid()};
					// clientScopeId is parsed as the org id, so a non-numeric scope fails here and
					// returns "failure". Only "active" activates; every other value deactivates
					// the member.
					IAMProxy.getInstance().getServiceOrgAPI().updateMembersStatus(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuids, updatingStatus.equals("active"));	
				}
			}
			if (myUserStatus != null && !myUserStatus.equals(updatingStatus))
			{
				// This reads through the default persistence, while getBookingsUserData reads the
				// staff table through the scope-specific persistence for clientScopeId.
				SelectQuery selectQuery = new SelectQueryImpl( new Table("MyUsers") );
				selectQuery.addSelectColumn( new Column("MyUsers","USER_ID") );
				selectQuery.addSelectColumn( new Column("MyUsers","STATUS") );
				selectQuery.setCriteria( new Criteria( new Column("MyUsers","USER_ID"), userId, QueryConstants.EQUAL ) );
				DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery);
				Row row = dataObj.getRow("MyUsers");
				// MyUsers stores capitalised values; getBookingsUserData lowercases them, so
				// "InActive" compares as "inactive".
				row.set("STATUS", updatingStatus.equals("active") ? "Active" : "InActive");
				dataObj.updateRow(row);
				AppCreatorUtil.getPersistence().update(dataObj);
			}
			if (status != null && !status.equals(updatingStatus))
			{
				// Table and column names come from the caller, normally the tableName,
				// emailcolname and statuscolname entries of getBookingsUserData. The primary-key
				// column is the table name plus "_PK", for example "t_42_PK".
				SelectQuery selectQuery = new SelectQueryImpl( new Table(staffTableName) );
				selectQuery.addSelectColumn( new Column(staffTableName,staffTableName+"_PK") );
				selectQuery.addSelectColumn( new Column(staffTableName,emailColumnName) );
				selectQuery.addSelectColumn( new Column(staffTableName,statusColumnName) );
				selectQuery.setCriteria( new Criteria( new Column(staffTableName,emailColumnName), emailAddress, QueryConstants.EQUAL ) );
				DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery);
				// Every row with this email is updated, so duplicate staff entries all receive the
				// same status.
				Iterator<Row> rows = dataObj.getRows(staffTableName);
				while (rows.hasNext()) {
					Row row = rows.next();
					// Activating keeps a pending invitation as "INVITED" and otherwise writes
					// "ACTIVE". For example, updatingStatus "inactive" always writes "IN_ACTIVE",
					// whatever the confirmation state.
					row.set(statusColumnName, updatingStatus.equals("active") ? (myUserConfirmationStatus.equals("INVITED") ? "INVITED" : "ACTIVE") : "IN_ACTIVE");
					dataObj.updateRow(row);
				}
				AppCreatorUtil.getPersistence().update(dataObj);
			}
			
			
			return ("success");
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "[ZB_UPDATE_USERS_STATUS_MISMATCH] updateUserStatus - EXCEPTION ",e);
		}
		return ("failure");
	}
	
	/**
	 * Returns mismatches keyed by email, in table order; a repeated email overwrites its earlier
	 * entry. Any exception is logged, and whatever was collected up to that point is still
	 * returned.
	 */
	@Override
	public LinkedHashMap<String, LinkedHashMap<String, String>>  getBookingsUserData(String clientScopeId) {
		LinkedHashMap<String, LinkedHashMap<String, String>> bookingsDataMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
		try 
		{
			long count = 0;
			try 
			{
				String emailcolname = null;
				String statuscolname = null;
				// Column names are resolved from the labels EMAIL and STAFF_STATUS on the STAFF
				// form of the bookings app. The data table is "t_" plus the form id, for example
				// form id 42 gives "t_42".
				ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", clientScopeId);
				ZCApplication zcApp = zohoCreatorBean.getApplication("bookings");
				ZCForm form = zcApp.getForm("STAFF");
				Form_Component emailFormComponent = form.getFormComponentByLabelName("EMAIL");
				emailcolname = emailFormComponent.getColumnName();
				Form_Component statusFormComponent = form.getFormComponentByLabelName("STAFF_STATUS");
				statuscolname = statusFormComponent.getColumnName();
				String tableName = "t_"+String.valueOf(form.getFormId());
				SelectQueryImpl tableQuery = new SelectQueryImpl(new Table(tableName));
				tableQuery.addSelectColumn(new Column(tableName, tableName + "_PK" ));
				tableQuery.addSelectColumn(new Column(tableName,emailcolname));
				tableQuery.addSelectColumn(new Column(tableName,statuscolname));
				DataObject tableDataObj = AppCreatorUtil.getPersistence(clientScopeId).get(tableQuery);
				Iterator<Row> tableRows = tableDataObj.getRows(tableName);
				while (tableRows.hasNext()) 
				{
					Row tableRow = tableRows.next();
					count++;
					String emailAddress = String.valueOf(tableRow.get(emailcolname));
					// Staff statuses are normalised to compare with MyUsers. "IN_ACTIVE" becomes
					// "inactive" and "ACTIVE" becomes "active". "INVITED" becomes "invited" and is
					// then treated as "active". Rows with any other status are skipped.
					String status = String.valueOf(tableRow.get(statuscolname)).replace("_", "").toLowerCase();
					status = status.equals("invited") ? "active" : status;
					if (!emailAddress.equals("") && (status.equals("active") || status.equals("inactive")))
					{
						String myUserConfirmationStatus = "";
						String myUserStatus = "";
						// Without a MyUsers entity, both MyUsers values stay "". Because the staff
						// status is "active" or "inactive", such a row always differs and is
						// always reported.
						Long userId = zohoCreatorBean.getUserIdForEmailId(emailAddress);
						MyUsers user = zohoCreatorBean.getMyUserEntity(userId);
						if (user != null)
						{
							myUserConfirmationStatus = user.getConfirmationStatus();
							myUserStatus = user.getStatus().toLowerCase();
						}
						String iamStatus = "";
						if (!myUserConfirmationStatus.equals("INVITED")) 
						{
							// With no IAM user or no org membership, iamStatus stays "", which
							// never equals an active or inactive MyUsers status.
							Long zuid = CreatorIAMUtil.getIAMUserObject(emailAddress) != null ? Long.valueOf(CreatorIAMUtil.getIAMUserObject(emailAddress).getZuid()) : null;
							if (zuid != null){
								ServiceOrgMember serviceOrgMember = IAMProxy.getInstance().getServiceOrgAPI().getMember(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuid);
								if(serviceOrgMember != null){
									JSONObject jsonObject = new JSONObject (serviceOrgMember.toString ());
									// The member is serialised to JSON; IS_ACTIVE "1" means
									// active, and any other value means inactive.
									iamStatus = "1".equals (jsonObject.getString ("IS_ACTIVE")) ? "active" : "inactive";
								}
							}
						}
						// For invited users iamStatus is copied from myUserStatus, so only the
						// staff-versus-MyUsers comparison can report them.
						iamStatus = myUserConfirmationStatus.equals("INVITED") ? myUserStatus : iamStatus;
						// A row is reported when any pair disagrees. For example, staff "active",
						// MyUsers "active" and IAM "inactive" is reported.
						if (!status.equals(myUserStatus) || !myUserStatus.equals(iamStatus))
						{
							LinkedHashMap<String, String> resData = new LinkedHashMap<String, String>();
							resData.put("emailAddress", emailAddress);
							resData.put("iamStatus", myUserConfirmationStatus.equals("INVITED") ? "" : iamStatus);
							resData.put("myUserStatus", myUserStatus);
							resData.put("myUserConfirmationStatus", myUserConfirmationStatus);
							resData.put("status", status);
							resData.put("tableName", tableName);
							resData.put("emailcolname", emailcolname);
							resData.put("statuscolname", statuscolname);
							resData.put("userId", String.valueOf(userId));
							// Activation is suggested only when staff and MyUsers both say active,
							// the IAM membership does not, and the user is not invited; every
							// other mismatch resolves to "inactive". For example, staff "active"
							// with MyUsers "inactive" yields "inactive".
							if(!myUserConfirmationStatus.equals("INVITED") && status.equals("active") && myUserStatus.equals("active") && ! iamStatus.equals("active")) { // No I18N
								resData.put("updatingStatus", "active");
							}
							else { // No I18N
								resData.put("updatingStatus", "inactive");
							}
							bookingsDataMap.put(emailAddress, resData);
						}
					}
					// count includes skipped rows. Every 1000th row logs progress and pauses one
					// second, so a 5000-row table adds about five seconds.
					if (count % 1000 == 0) 
					{
						LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] Iterated Staff Count : {0}", new Object[]{count});
						Thread.sleep(1000);
					}
				}
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] EXCEPTION : " ,e);
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] SCOPE_ID : " + clientScopeId,e);
		}
		return bookingsDataMap;
	}
	
	/**
	 * Create/Update role based on roleId
	 * @param roleId
	 * @param applicationId
	 * @param name
	 * @param parentRoleId
	 * @param description
	 * @param isPeersEnabled
	 * @return
	 * @throws DataAccessException
	 */
	@Override
	public String updateRole(Long roleId, Long applicationId, String name, Long parentRoleId, String description, boolean isPeersEnabled) throws DataAccessException {
		// Validation runs in order: name clash, then parent existence, then role existence. The
		// first failure returns its message, and nothing is written.
		Persistence persistence = AppCreatorUtil.getPersistence();
		Long superAdminUserId = ZCAccountUsers.getInstance().getSuperAdminUserId();
		// Names are unique per application. An empty name skips this check, and on update it
		// leaves NAME unchanged.
		if (!name.isEmpty()) {
			Criteria nameCriteria = ZCCriteria.get(new Column("Roles", "NAME"), name, QueryConstants.EQUAL).
					and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, QueryConstants.EQUAL));		
			DataObject dataObject = persistence.get("Roles", nameCriteria);
		    if (dataObject != null && !dataObject.isEmpty()) {
				String result = "Role name already exists!";
		        return result;		        
		    }
		}
		// The parent must belong to the same application; a null parentRoleId skips the check.
		if (parentRoleId != null) {
			Criteria parentRoleCriteria = ZCCriteria.get(new Column("Roles", "ROLE_ID"), parentRoleId, QueryConstants.EQUAL).
					and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, QueryConstants.EQUAL));
			DataObject dataObject = persistence.get("Roles", parentRoleCriteria);
		    if (dataObject == null || dataObject.isEmpty()) {	
				String result = "Invalid parentRoleId!";
		        return result;
		    }
		}
		// A null roleId creates a new role, for example name "Sales Team" with LINK_NAME "sales
		// team". The super admin is recorded as both creator and modifier.
		if (roleId == null) {
			DataObject dob = new WritableDataObject();
			Row rolesRow = new Row("Roles");
			rolesRow.set("APPLICATION_ID", applicationId);
			rolesRow.set("NAME", name);
			rolesRow.set("LINK_NAME", name.toLowerCase());
			rolesRow.set("LEVEL", getLevel(parentRoleId));
			rolesRow.set("PARENT_ROLE_ID", parentRoleId);
			rolesRow.set("ISPEERROLEDSENABLED", isPeersEnabled);
			rolesRow.set("DESCRIPTION", description);
			rolesRow.set("CREATED_BY", superAdminUserId);
			rolesRow.set("MODIFIED_BY", superAdminUserId);
			rolesRow.set("CREATED_DATETIME", System.currentTimeMillis());// set milliseconds for current time
			rolesRow.set("MODIFIED_DATETIME", System.currentTimeMillis());// set milliseconds for current time
			dob.addRow(rolesRow);
			persistence.add(dob);
			String result = "Role has been created successfully!";
		    return result;
		}
		// Only ROLE_ID and PARENT_ROLE_ID are loaded. Filtering on applicationId makes a role from
		// another application report "Invalid roleId!".
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Roles"));
		selectQuery.addSelectColumn(new Column("Roles", "ROLE_ID"));
		selectQuery.addSelectColumn(new Column("Roles", "PARENT_ROLE_ID"));
		selectQuery.setCriteria(ZCCriteria.get(new Column("Roles", "ROLE_ID"), roleId, QueryConstants.EQUAL).
				and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, QueryConstants.EQUAL)));
		DataObject roleDObject = persistence.get(selectQuery);
		if (roleDObject == null || roleDObject.isEmpty()) {	
			String result = "Invalid roleId!";
	        return result;
		}
		Row roleRow = roleDObject.getFirstRow("Roles");
		if (!name.isEmpty()) {
			roleRow.set("NAME", name);
			roleRow.set("LINK_NAME", name.toLowerCase());
		}
		if (parentRoleId != null) {
			Long currentParentRoleId = (Long) roleRow.get("PARENT_ROLE_ID");
			// LEVEL is recomputed only when the parent actually changes. A null parentRoleId keeps
			// the current parent, so this path cannot clear a parent.
			if (!parentRoleId.equals(currentParentRoleId)) {
				roleRow.set("LEVEL", getLevel(parentRoleId));
				roleRow.set("PARENT_ROLE_ID", parentRoleId);
			}
		}
		// An empty description keeps the stored one, and a null description throws here. The peers
		// flag and the modification fields are always overwritten.
		if (!description.isEmpty()) {
			roleRow.set("DESCRIPTION", description);
		}
		roleRow.set("ISPEERROLEDSENABLED", isPeersEnabled);
		roleRow.set("MODIFIED_BY", superAdminUserId);
		roleRow.set("MODIFIED_DATETIME", System.currentTimeMillis());// set milliseconds for current time
		roleDObject.updateRow(roleRow);
		persistence.update(roleDObject);
		String result = "Role has been updated successfully!";
	    return result;
	}
	
	
	@Override
	public String deleteProfile(Long profileId) throws DataAccessException {
		// Deletion is refused while any MyAppUsers row references the profile. Otherwise the
		// success message is returned even when no Profiles row matched.
		Persistence persistence = AppCreatorUtil.getPersistence();
        
		//check if any users in MyAppUsers
        Criteria criteria = ZCCriteria.get(new Column("MyAppUsers", "PROFILE_ID"), profileId, QueryConstants.EQUAL);
        DataObject dataObject = persistence.get("MyAppUsers", criteria);
        if (dataObject != null && !dataObject.isEmpty()) {
			String result="Unable to proceed: This profile is currently assigned to other users. Check the associated MyAppUsers entries.";
            return result;
        }
		
        // Define the delete query
        DeleteQuery deleteQuery = new DeleteQueryImpl("Profiles");
        
        // Set the criteria for deletion
        deleteQuery.setCriteria(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, QueryConstants.EQUAL));
        
        // Execute the delete query
        persistence.delete(deleteQuery);
        
         
        String result="Profile deleted successfully!!!";
        return result;
	}

	@Override
	public JSONObject getCustomJSForPortal(String appLinkName) throws MetaException {
		// The result has one key per action value; actions whose JS cannot be read are logged and
		// left out, not failed.
		JSONObject result = new JSONObject();

		ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId());

		for (ClientPortalUtil.LIVE_PAGE_ACTION action : ClientPortalUtil.LIVE_PAGE_ACTION.values()) {

			// try-with-resources closes each stream, including when reading fails.
			try (InputStream inputStream = customJSStorage.getPortalCustomJS(action)) {
				String customJs = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
				result.put(action.getValue(), customJs);
			} catch (FileAccessException | IOException e) {
				LOGGER.log(Level.SEVERE, "Custom JS not available. Action {0} ", new Object[]{action.getValue()});
			}
		}

		return result;
	}

	@Override
	public void updateCustomJSForPortal(String appLinkName, ClientPortalUtil.LIVE_PAGE_ACTION type, String customJS)
			throws MetaException, FileAccessException, IOException {
		
		// Unlike the read method, storage and write errors propagate to the caller. The text is
		// written as UTF-8 and the stream is closed by try-with-resources.
		ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId());
		
		try (OutputStream outputStream = customJSStorage.storePortalCustomJS(type)) {
			IOUtils.write(customJS, outputStream, StandardCharsets.UTF_8);
		} 
		
	}

	@Override
	public void deleteCustomJSForPortal(String appLinkName, ClientPortalUtil.LIVE_PAGE_ACTION type) throws MetaException, FileAccessException{

		// The application is resolved by link name, and only the JS for the given action is
		// deleted; storage errors propagate.
		ZCApplication zcApp = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		PortalCustomJSStorage customJSStorage = PortalCustomJSStorageImpl.newInstance(zcApp.getApplicationId());
		customJSStorage.deletePortalCustomJS(type);
	}
}
