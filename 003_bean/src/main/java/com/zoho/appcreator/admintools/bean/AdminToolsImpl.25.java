package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.stat.AccessStatUtil;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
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
import com.opencsv.CSVWriter;
import com.zoho.accounts.AccountsConstants;
import com.zoho.commons.db.rdbms.DataSource;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.authz.functionbean.SharedWorkspacesFnBean;
import com.zoho.creator.cassandra.deletedRecords.FormDeletedRecordsApiImpl;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.entitymodel.appcreator.Form_Component;
import com.zoho.creator.entitymodel.appcreator.MyUsers;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
    private static final Logger LOGGER = AdminToolsImpl.out;
    @Override
    public String updateBookingsUserStatus(String clientScopeId, String emailAddress, String iamStatus, String myUserStatus, String status, String staffTableName, String emailColumnName, String statusColumnName, Long userId, String updatingStatus, String myUserConfirmationStatus, boolean isCheckRequired) {
        try {
            // When the check is skipped, the update goes ahead. Any result of the check other than
            // "true" is passed back to the caller as is.
            String isAllowed = isCheckRequired ? checkIfModifyAllowed(clientScopeId, emailAddress, iamStatus, myUserStatus, status, staffTableName, emailColumnName, statusColumnName, userId, myUserConfirmationStatus) : "true";
            if(!isAllowed.equals("true")) {
                return isAllowed;
            }
            // INVITED users never get an IAM org update, in line with getBookingsUserData not
            // reading IAM for them. Any updatingStatus other than "active" deactivates the org
            // member.
            if(!myUserConfirmationStatus.equals("INVITED") && iamStatus != null && !iamStatus.equals(updatingStatus)) {
                CreatorUser user = CreatorIAMUtil.getUserByEmailId(emailAddress);
                if(user != null) {
                    Long[] zuids = new Long[]{user.getZuid()};
                    IAMProxy.getInstance().getServiceOrgAPI().updateMembersStatus(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuids, updatingStatus.equals("active"));
                }
            }

            // The three stores are written one after another: IAM, then MyUsers, then the staff
            // table. An exception in a later step returns "failure", and the earlier writes stay
            // applied.
            if(myUserStatus != null && !myUserStatus.equals(updatingStatus)) {
                SelectQuery selectQuery = new SelectQueryImpl(new Table("MyUsers"));
                selectQuery.addSelectColumn(new Column("MyUsers", "USER_ID"));
                selectQuery.addSelectColumn(new Column("MyUsers", "STATUS"));
                selectQuery.setCriteria(new Criteria(new Column("MyUsers", "USER_ID"), userId, 0));
                DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery);
                // If no MyUsers row matches userId, row is null and the call ends in the "failure"
                // branch.
                Row row = dataObj.getRow("MyUsers");
                // MyUsers keeps "Active"/"InActive" with this casing, while the staff table uses
                // upper-case tokens.
                row.set("STATUS", updatingStatus.equals("active") ? "Active" : "InActive");
                dataObj.updateRow(row);
                AppCreatorUtil.getPersistence().update(dataObj);
            }
            if(status != null && !status.equals(updatingStatus)) {
                SelectQuery selectQuery = new SelectQueryImpl(new Table(staffTableName));
                selectQuery.addSelectColumn(new Column(staffTableName, staffTableName + "_PK"));
                selectQuery.addSelectColumn(new Column(staffTableName, emailColumnName));
                selectQuery.addSelectColumn(new Column(staffTableName, statusColumnName));
                selectQuery.setCriteria(new Criteria(new Column(staffTableName, emailColumnName), emailAddress, 0));
                DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery);
                Iterator<Row> rows = dataObj.getRows(staffTableName);
                while(rows.hasNext()) {
                    Row row = rows.next();
                    // Every staff row with this email is updated. An INVITED user who is activated
                    // keeps INVITED rather than ACTIVE.
                    row.set(statusColumnName, updatingStatus.equals("active") ? (myUserConfirmationStatus.equals("INVITED") ? "INVITED" : "ACTIVE") : "IN_ACTIVE");
                    dataObj.updateRow(row);
                }
                AppCreatorUtil.getPersistence().update(dataObj);
            }
            return "success";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[ZB_UPDATE_USERS_STATUS_MISMATCH] updateUserStatus - EXCEPTION ", e);
            return "failure";
        }
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, String>> getBookingsUserData(String clientScopeId) {
        // On an exception the map built so far is returned, so callers may get a partial result.
        LinkedHashMap<String, LinkedHashMap<String, String>> bookingsDataMap = new LinkedHashMap<>();
        try {
            long count = 0;
            try {
                String emailcolname = null;
                String statuscolname = null;
                ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", clientScopeId);
                ZCApplication zcApp = zohoCreatorBean.getApplication("bookings");
                ZCForm form = zcApp.getForm("STAFF");
                Form_Component emailFormComponent = form.getFormComponentByLabelName("EMAIL");
                emailcolname = emailFormComponent.getColumnName();
                Form_Component statusFormComponent = form.getFormComponentByLabelName("STAFF_STATUS");
                statuscolname = statusFormComponent.getColumnName();

                // The staff table name comes from the form id. For example, form id 12345 gives
                // table "t_12345" with primary key column "t_12345_PK".
                String tableName = "t_" + String.valueOf(form.getFormId());
                SelectQueryImpl tableQuery = new SelectQueryImpl(new Table(tableName));
                tableQuery.addSelectColumn(new Column(tableName, tableName + "_PK"));
                tableQuery.addSelectColumn(new Column(tableName, emailcolname));
                tableQuery.addSelectColumn(new Column(tableName, statuscolname));
                DataObject tableDataObj = AppCreatorUtil.getPersistence(clientScopeId).get(tableQuery);
                Iterator<Row> tableRows = tableDataObj.getRows(tableName);
                while(tableRows.hasNext()) {
                    Row tableRow = tableRows.next();
                    count++;
                    String emailAddress = String.valueOf(tableRow.get(emailcolname));
                    // Table values are normalised to match the lowercased MyUsers status.
                    // "IN_ACTIVE" becomes "inactive", "ACTIVE" becomes "active", and "INVITED" is
                    // counted as active. A null status becomes "null" and is skipped by the check
                    // below.
                    String status = String.valueOf(tableRow.get(statuscolname)).replace("_", "").toLowerCase();
                    if(status.equals("invited")) {
                        status = "active";
                    }
                    if(!emailAddress.equals("") && (status.equals("active") || status.equals("inactive"))) {
                        String myUserConfirmationStatus = "";
                        String myUserStatus = "";
                        // When no MyUsers entity exists, both MyUsers fields stay empty and the
                        // row is reported as a mismatch.
                        Long userId = zohoCreatorBean.getUserIdForEmailId(emailAddress);
                        MyUsers user = zohoCreatorBean.getMyUserEntity(userId);
                        if (user != null) {
                            myUserConfirmationStatus = user.getConfirmationStatus();
                            myUserStatus = (user.getStatus()).toLowerCase();
                        }

                        String iamStatus = "";
                        if(!myUserConfirmationStatus.equals("INVITED")) {
                            Long zuid = (CreatorIAMUtil.getIAMUserObject(emailAddress) != null) ? CreatorIAMUtil.getIAMUserObject(emailAddress).getZuid() : null;
                            if(zuid != null) {
                                ServiceOrgMember serviceOrgMember = IAMProxy.getInstance().getServiceOrgAPI().getMember(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuid);
                                if(serviceOrgMember != null) {
                                    JSONObject jsonObject = new JSONObject(serviceOrgMember.toString());
                                    // An IS_ACTIVE value of "1" means active and anything else
                                    // inactive. Without an org member, iamStatus stays empty.
                                    iamStatus = "1".equals(jsonObject.getString("IS_ACTIVE")) ? "active" : "inactive";
                                }
                            }
                        }
                        // An INVITED user has no IAM membership to check, so IAM is made equal to
                        // MyUsers and only the table and MyUsers are compared. The reported
                        // iamStatus is blanked for these users.
                        if(myUserConfirmationStatus.equals("INVITED")) {
                            iamStatus = myUserStatus;
                        }
                        if(!status.equals(myUserStatus) || !myUserStatus.equals(iamStatus)) {
                            LinkedHashMap<String, String> resData = new LinkedHashMap<>();
                            resData.put("emailAddress", emailAddress);
                            resData.put("iamStatus", myUserConfirmationStatus.equals("INVITED") ? "" : iamStatus);
                            resData.put("myUserStatus", myUserStatus);
                            resData.put("myUserConfirmationStatus", myUserConfirmationStatus);
                            resData.put("status", status);
                            resData.put("tableName", tableName);
                            resData.put("emailcolname", emailcolname);
                            resData.put("statuscolname", statuscolname);
                            resData.put("userId", String.valueOf(userId));
                            // Only "active" is proposed when the staff table and MyUsers both say
                            // active, IAM does not, and the user is not INVITED. For example,
                            // table active, MyUsers active and IAM inactive gives "active". Every
                            // other mismatch, including IAM active with MyUsers inactive, proposes
                            // "inactive".
                            if(myUserConfirmationStatus.equals("INVITED") || !status.equals("active") || !myUserStatus.equals("active") || iamStatus.equals("active")) {
                                resData.put("updatingStatus", "inactive");
                            } else {
                                resData.put("updatingStatus", "active");
                            }
                            // The map is keyed by email, so a later staff row with the same email
                            // replaces an earlier one.
                            bookingsDataMap.put(emailAddress, resData);
                        }
                    }
                    // Every row counts, including skipped ones. At each 1000th row the loop logs
                    // and sleeps one second, so 5000 staff rows add at least 5 seconds.
                    if(count % 1000 == 0) {
                        LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] Iterated Staff Count : {0}", count);
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] EXCEPTION : ", e);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[ZB_USER_STATUS_MISMATCH_ADMIN_TOOL] SCOPE_ID : " + clientScopeId, e);
        }
        return bookingsDataMap;      
    }
    
    @Override
    public Long getRecordDeletionTime(long scopeId,long formId,long recordLinkId) throws Exception {
        FormDeletedRecordsApiImpl formDeletedRecordsApiImpl=FormDeletedRecordsApiImpl.getInstance();
        // Existence is checked against the Form table by formId alone before the deleted-records
        // lookup.
        if(doesFormExists(formId)) {
            return formDeletedRecordsApiImpl.getRecordDeletedTime(scopeId,formId,recordLinkId);
        }
        else {
            throw new Exception("Invalid FormId provided"); //No I18N
        }
        
    }

    private boolean doesFormExists(long formId) throws Exception {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Form")); //No I18N
        selectQuery.addSelectColumn(new Column("Form", "FORM_ID")); //No I18N
        selectQuery.setCriteria(ZCCriteria.get(new Column("Form", "FORM_ID"), formId, 0)); //No I18N
        try(ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)){
            
            // Only whether any row exists matters, so the first row is enough.
            if(!dataSet.next()) {
                return false;
            }
            return true;
        }
    }

    @Override
    public String updateRole(Long roleId, Long applicationId, String name, String linkName, Long parentRoleId, String level, String description, boolean isPeersEnabled) throws DataAccessException
    {
    	Persistence persistence = AppCreatorUtil.getPersistence();
		Long superAdminUserId = ZCAccountUsers.getInstance().getSuperAdminUserId();
		
		// Name uniqueness is checked per application only when a name is given. On update,
		// resubmitting the role's current name also matches and is rejected.
		if(!name.isEmpty())
		{
			Criteria nameCriteria = ZCCriteria.get(new Column("Roles", "NAME"), name, 0).and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, 0));
			DataObject dataObject = persistence.get("Roles", nameCriteria);
			if(dataObject != null && !dataObject.isEmpty())
			{
				return "Role name already exists!";
			}
		}
		
		// The parent role must belong to the same application.
		if(parentRoleId != null)
		{
			Criteria parentRoleCriteria = ZCCriteria.get(new Column("Roles", "ROLE_ID"), parentRoleId, 0).and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, 0));
			DataObject dataObject = persistence.get("Roles", parentRoleCriteria);
			if(dataObject == null || dataObject.isEmpty())
			{
				return "Invalid parentRoleId!";
			}
		}
    	
		// A null roleId creates a new role, and anything else updates it. name, linkName, level
		// and description must not be null, since each is tested with isEmpty.
		if(roleId == null)
		{
			DataObject dob = new WritableDataObject();	    	 
		    Row rolesRow = new Row("Roles");
		    rolesRow.set("APPLICATION_ID", applicationId);
		    rolesRow.set("NAME", name);
		    // The link name defaults to the lowercased name, so "Sales Team" gives "sales team".
		    rolesRow.set("LINK_NAME", (!linkName.isEmpty()) ? linkName : name.toLowerCase());
		    // A role without a parent is always level "1". Otherwise an explicit level wins over
		    // the one derived from the parent.
		    rolesRow.set("LEVEL", (parentRoleId == null) ? "1" : (!level.isEmpty()) ? level : getLevel(parentRoleId));
		    rolesRow.set("PARENT_ROLE_ID", parentRoleId);
		    rolesRow.set("ISPEERROLEDSENABLED", isPeersEnabled);
		    rolesRow.set("DESCRIPTION", description);
		    rolesRow.set("CREATED_BY", superAdminUserId);
		    rolesRow.set("MODIFIED_BY", superAdminUserId);
		    rolesRow.set("CREATED_DATETIME", System.currentTimeMillis());
		    rolesRow.set("MODIFIED_DATETIME", System.currentTimeMillis());
		    dob.addRow(rolesRow);
		    persistence.add(dob);
		    return "Role has been created successfully!";
		}
		else
		{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Roles"));
			selectQuery.addSelectColumn(new Column("Roles", "ROLE_ID"));
			selectQuery.addSelectColumn(new Column("Roles", "PARENT_ROLE_ID"));
			selectQuery.setCriteria(ZCCriteria.get(new Column("Roles", "ROLE_ID"), roleId, 0).and(ZCCriteria.get(new Column("Roles", "APPLICATION_ID"), applicationId, 0)));
			DataObject roleDObject =  persistence.get(selectQuery);
			if(roleDObject != null && !roleDObject.isEmpty())
			{
				Row roleRow = roleDObject.getFirstRow("Roles");
				
				if(!name.isEmpty())
				{
					roleRow.set("NAME", name);
					if(linkName.isEmpty())
					{
						roleRow.set("LINK_NAME", name.toLowerCase());
					}
				}
				
				// An explicit link name takes priority over the one derived from the new name.
				if(!linkName.isEmpty())
				{
					roleRow.set("LINK_NAME", linkName);
				}
				
				// The parent is always overwritten, so a null parentRoleId makes the role top
				// level. The computed level is then replaced when an explicit level is given.
				roleRow.set("PARENT_ROLE_ID", parentRoleId);
				roleRow.set("LEVEL", (parentRoleId == null) ? "1" : getLevel(parentRoleId));
				
				if(!level.isEmpty())
				{
					roleRow.set("LEVEL", level);
				}
				
				// An empty description leaves the stored one unchanged.
				if(!description.isEmpty())
				{
					roleRow.set("DESCRIPTION", description);
				}
				
				roleRow.set("ISPEERROLEDSENABLED", isPeersEnabled);
				roleRow.set("MODIFIED_BY", superAdminUserId);
				roleRow.set("MODIFIED_DATETIME", System.currentTimeMillis());
				
				roleDObject.updateRow(roleRow);
				persistence.update(roleDObject);
				return "Role has been updated successfully!";
			}
			else
			{
				return "Invalid roleId!";
			}
		}
    }
    

    @Override
    public String deleteProfile(Long profileId) throws DataAccessException
    {
    	Persistence persistence = AppCreatorUtil.getPersistence();
		// A profile is deleted only while no MyAppUsers row refers to it. The check and the delete
		// are separate queries.
		Criteria criteria = ZCCriteria.get(new Column("MyAppUsers", "PROFILE_ID"), profileId, 0);
		DataObject dataObject = persistence.get("MyAppUsers", criteria);
		if(dataObject == null || dataObject.isEmpty())
		{
			DeleteQuery deleteQuery = new DeleteQueryImpl("Profiles");
	        deleteQuery.setCriteria(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, 0));
	        persistence.delete(deleteQuery);
	        return "Profile deleted successfully!!!";
		}
		else
		{
			return "Unable to proceed: This profile is currently assigned to other users. Check the associated MyAppUsers entries.";
		}
    }

    @Override
    public String exportBookingsOrgUsersLastAccessedTime(HttpServletResponse response, String scope) {
        try {
            ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", scope);
            ZCApplication zcApp = zohoCreatorBean.getApplication("bookings");
            String appTimeZone = zcApp.getTimeZone();
            // This maps a ZUID to its last access time in epoch milliseconds.
            LinkedHashMap<Long, Long> USERACCESSZUIDMAP = AccessStatUtil.getUsersList("ACTIVE_ACCOUNT_ZUID");

            // Headers are set before the writer is obtained, so the response is served as a CSV
            // download named after the scope.
            response.setContentType("text/csv");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + scope + "_last_accessed_time.csv\"");
            // Construct the SELECT query
            SelectQuery myUsersSelect = new SelectQueryImpl(new Table("MyUsers"));
            myUsersSelect.addSelectColumn(new Column("MyUsers", "USER_ID"));
            myUsersSelect.addSelectColumn(new Column("MyUsers", "EMAIL_ID"));
            myUsersSelect.addSelectColumn(new Column("MyUsers", "ZUID"));
            // Criteria to include ROLE 1 and 4, STATUS Active and InActive, and ZUID greater than 0
            Criteria criteriaRole1And4 = ZCCriteria.get(new Column("MyUsers", "ROLE"), new int[]{1, 4}, 8)
                    .and(ZCCriteria.get(new Column("MyUsers", "STATUS"), new String[]{"Active", "InActive"}, 8))
                    .and(ZCCriteria.get(new Column("MyUsers", "ZUID"), Integer.valueOf(0), 5));
            myUsersSelect.setCriteria(criteriaRole1And4);
            try (CSVWriter csvWriter = new CSVWriter(response.getWriter())) {
                String[] zuids = new String[3];
                zuids[0] = "EMAIL_ID";
                zuids[1] = "LAST_ACCESSED_DATE ( " + appTimeZone + " )";
                zuids[2] = "REMARKS";
                csvWriter.writeNext(zuids);

                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
                SharedWorkspacesFnBean sharedWorkspacesBean = SharedWorkspacesFnBean.getInstance();
                // The user list is read from the slave data source.
                try (ZCDataSet myUserDataSet = CreatorDataAccess.getDBAccess().getDataSet(myUsersSelect, (new SelectQueryOptions()).setDataSource(DataSource._SLAVE))) {
                    while (myUserDataSet.next()) {
                        // Positions follow the select column order: 2 is EMAIL_ID and 3 is ZUID.
                        // This parse sits outside the per-user try, so a non-numeric ZUID ends the
                        // whole export with "Error".
                        Long zuid = Long.parseLong(String.valueOf(myUserDataSet.getValue(3)));
                        String emailId = String.valueOf(myUserDataSet.getValue(2));
                        // A failure for one user writes an ERROR row and moves on to the next
                        // user.
                        try {
                            if (USERACCESSZUIDMAP.containsKey(zuid)) {
                                Set<Long> sharedWorkspaces = sharedWorkspacesBean.getWorkspacesForUser(zuid);
                                Long timestamp = USERACCESSZUIDMAP.get(zuid);
                                // Parse the long to ZonedDateTime
                                ZonedDateTime dateTime = Instant.ofEpochMilli(timestamp).atZone(ZoneId.of(appTimeZone));
                                String formattedDate = dateTime.format(formatter);
                                String[] userRow = new String[3];
                                userRow[0] = emailId;
                                userRow[1] = formattedDate;
                                // More than one shared workspace for the ZUID marks the user as
                                // MULTIPLE_WORKSPACES.
                                userRow[2] = sharedWorkspaces.size() > 1 ? "MULTIPLE_WORKSPACES" : "SINGLE_WORKSPACE";
                                csvWriter.writeNext(userRow);
                            } else {
                                // Users with no access record still get a row, with an empty date
                                // and remarks.
                                String[] userRow = new String[3];
                                userRow[0] = emailId;
                                userRow[1] = "";
                                userRow[2] = "";
                                csvWriter.writeNext(userRow);
                            }
                        } catch (Exception e) {
                            String[] userRow = new String[3];
                            userRow[0] = emailId;
                            userRow[1] = "";
                            userRow[2] = "ERROR";
                            csvWriter.writeNext(userRow);
                            LOGGER.log(Level.SEVERE, "[FETCH_LAST_ACCESSED_TIME] ERROR WHILE PROCESSING ZUID >> {0}", zuid);
                            LOGGER.log(Level.SEVERE, "[FETCH_LAST_ACCESSED_TIME] STACKTRACE", e);
                        }
                    }
                }
                csvWriter.flush();
            }
            return "Success<br>File Name : " + scope + "_last_accessed_time.csv";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[FETCH_LAST_ACCESSED_TIME] GENERAL ERROR", e);
            return "Error";
        }
    }
}
