/*
 * Administrative operations for application portals, each of which reports its outcome as a
 * readable status string. changePortalUserEmail moves a portal user to a new email. It finds the
 * user by old email within the application, then runs domain and duplicate checks. Next it creates
 * a new identity-service portal user with an invite, deletes the old one, and rewrites the MyUsers
 * row. Finally it mails a notice to the old address. getLevel encodes a role's level and family
 * size as "level|count", and deleteRole removes a role only when no user or sharing rule
 * references it.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.security.AppCreatorAuthUtil;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.SendMailUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.edit.util.ShareUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Customer_Portals;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.pricing.util.FeatureUtil;
import com.zoho.creator.recordsummary.util.ContentGenerationUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools
{
	/**
	 * Expected refusals return a message instead of throwing. Once the identity-service user has
	 * been added, later steps run without rollback, so an exception after that point leaves the
	 * new portal user in place.
	 */
	@Override
	public String changePortalUserEmail(Long applicationId, String oldEmail, String newEmail) throws Exception {
		// zuid stays null unless a row matches, and that null drives the "does not exist" reply
		// below.
		Long zuid = null;
		String userName = "";
		SelectQuery userQuery = new SelectQueryImpl(new Table("MyUsers"));
		userQuery.addSelectColumn(new Column("MyUsers", "ZUID"));
		userQuery.addSelectColumn(new Column("MyUsers", "USER_NAME"));
		userQuery.addJoin(new Join("MyUsers", "MyAppUsers", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
		userQuery.setCriteria(ZCCriteria.get(new Column("MyUsers", "EMAIL_ID"), oldEmail, 0)
				.and(ZCCriteria.get(new Column("MyUsers", "ROLE"), 6, 0))
				.and(ZCCriteria.get(new Column("MyAppUsers", "APPLICATION_ID"), applicationId, 0)));
		try (ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(userQuery)) {
			// When several rows match, each iteration overwrites the previous one, so the last row
			// read supplies zuid and userName.
			while(zcDataSet.next()) {
				zuid = (Long) zcDataSet.getValue("ZUID");
				userName = (String) zcDataSet.getValue("USER_NAME");
			}
		}
		if (zuid == null){
			return "User does not exist with the old email!";
		}
		// The domain restriction applies only while this feature flag is on. A public email domain
		// always passes, and any other domain is rejected when isUserDomainExists reports it as
		// taken.
		if (FeatureUtil.isFeatureEnabled(521)){
			String domain = ShareUtil.getDomainName(newEmail);
			if (!ClientPortalUtil.publicDomains.contains(domain) && ClientPortalUtil.isUserDomainExists(domain)){
				return "Restricted Domain Error!";
			}
		}
		
		ZCApplication zcApplication = MetaManagerBeanImpl.getInstance().getApplication(applicationId);
		Customer_Portals portalObj = zcApplication.getCustomerPortalEntity();
		Long iamPortalId = portalObj.getIamPortalId();
		// Rejects the change when the portal already has a user with the new email, which avoids
		// creating a duplicate identity.
		CreatorUser newUser = CreatorIAMUtil.getPortalUser(iamPortalId.toString(), newEmail);
		if (newUser != null) {
			return "User already exists with the new email!";
		}
		Long adminUserId = portalObj.getAdministrator();
		String administrator = AppCreatorAuthUtil.getUserName(adminUserId);
		String appLinkName = zcApplication.getApplicationLinkName();
		String subDomain = ClientPortalUtil.getPortalSubdomain(appLinkName, AppCreatorUtil.getZohoSpaceId().toString());
		
		CreatorUser oldUser = CreatorIAMUtil.getUserByZuid(zuid);
		// The invite is addressed to the new email but greets the user by the old account's first
		// name, so the person is recognisable after the move.
		TemplateMessageProto.TemplateMessage templateMessage = ClientPortalUtil.getEmailTemplate(subDomain, appLinkName, zcApplication.getApplicationName(), administrator, iamPortalId, newEmail, oldUser.getFirstName(), ClientPortalUtil.TEMPLATE_CHANGEEMAIL_INVITE, SecurityUtil.getCurrentRequest());
		// The new user is created before the old one is deleted, so a failed add returns early
		// with the old account untouched.
		CreatorUser user = CreatorIAMUtil.addPortalUser(iamPortalId.toString(), oldUser.getFirstName(), newEmail, templateMessage, true);
		if (user == null){
			return "Error occurred while adding a portal user with the new email in IAM!";
		}
		CreatorIAMUtil.deleteClientUsers(iamPortalId.toString(), zuid);
		
		Long newUserZuid = user.getZuid();
		UpdateQuery updateQuery = new UpdateQueryImpl("MyUsers");
		// The criteria matches on the old ZUID alone, so every MyUsers row carrying that ZUID is
		// rewritten, not only this application's row.
		updateQuery.setCriteria(new Criteria(new Column("MyUsers", "ZUID"), zuid, 0));
		updateQuery.setUpdateColumn("ZUID", newUserZuid);
		updateQuery.setUpdateColumn("EMAIL_ID", newEmail);
		updateQuery.setUpdateColumn("TEMP_EMAIL_ID", newEmail);
		// The status is reset to INVITED because the new identity has not yet accepted the invite
		// sent above.
		updateQuery.setUpdateColumn("CONFIRMATION_STATUS", "INVITED");
		ZohoCreatorUtil.getPersistence().update(updateQuery);
		
		String adminEmailId = AppCreatorAuthUtil.getUserEmailId(adminUserId);
		// Uses the portal's configured from-address when set, otherwise the administrator's email;
		// replies go to the same address.
		String sender = portalObj.getFromEmail() != null ? portalObj.getFromEmail() : adminEmailId;
		String replyto = sender;
		// The map is built with the old email and stored user name, and the extra keys below let
		// the notification template show both addresses.
		Map<String, Object> valuesMap = ClientPortalUtil.getFieldValueMap(iamPortalId, subDomain, appLinkName, zcApplication.getApplicationName(), administrator,
				oldEmail, userName);
		valuesMap.put("Portal.ADMIN_EMAIL_ID", adminEmailId);
		valuesMap.put("User.OLD_EMAIL", oldEmail);
		valuesMap.put("User.NEW_EMAIL", newEmail);
		// The timestamp follows the application's own date format and time zone rather than the
		// server's defaults.
		SimpleDateFormat DateFormat = new SimpleDateFormat(zcApplication.getDateFormat());
		DateFormat.setTimeZone(TimeZone.getTimeZone(zcApplication.getTimeZone()));
		String dateTime = DateFormat.format(new Date());
		valuesMap.put("DATETIME", dateTime);
		
		JSONObject contentJson = ClientPortalUtil.getDefaultEmailTemplateJson(ClientPortalUtil.TEMPLATE_CHANGEEMAIL_NOTIF, SecurityUtil.getCurrentRequest());
		String templatemessage = contentJson.getString("message");
		String subject = contentJson.getString("subject");
		// Placeholders in both body and subject are filled from valuesMap.
		templatemessage =  ContentGenerationUtil.getInstance().getValueString(valuesMap, templatemessage);
		subject =  ContentGenerationUtil.getInstance().getValueString(valuesMap, subject);
		// The notice goes to the old address, so the previous owner learns of the change.
		SendMailUtil.sendUserNotificationMails(sender, oldEmail, subject, templatemessage, null, replyto, "HTML", "Notification", SecurityUtil.getCurrentRequest(), zuid.toString(), null, false);
		return "Email has been changed successfully!";
	}
	
	/**
	 * The query fetches the parent role plus every role whose parent it is, and size counts all of
	 * them including the parent. Example: a parent at level "2" with three children yields 4 rows
	 * and returns "2|4". When no row has this ROLE_ID, the result is "1|0" even if child rows were
	 * fetched.
	 */
	public String getLevel(Long parentRoleId) throws DataAccessException { 
        String parentLevel = "1"; 
        int siblingsCount = 0; 
 
        SelectQuery query = new SelectQueryImpl(new Table("Roles")); 
        query.addSelectColumn(new Column("Roles", "ROLE_ID")); 
        query.addSelectColumn(new Column("Roles", "LEVEL")); 
        query.addSelectColumn(new Column("Roles", "PARENT_ROLE_ID")); 
        Criteria criteria = new Criteria(new Column("Roles", "PARENT_ROLE_ID"), parentRoleId, 0); 
        criteria = criteria.or(new Criteria(new Column("Roles", "ROLE_ID"), parentRoleId, 0)); 
        query.setCriteria(criteria); 
 
        DataObject dob = AppCreatorUtil.getPersistence().get(query); 
        Row row = dob.getRow("Roles", new Criteria(new Column("Roles", "ROLE_ID"), parentRoleId, 0)); 
        if (row != null) { 
            // LEVEL is cast to String, so the stored value must already be a string.
            parentLevel = (String) row.get("LEVEL"); 
            siblingsCount = dob.size("Roles");   
        }  
		return parentLevel+"|"+siblingsCount;
    } 

	@Override
	public String deleteRole(Long roleId) throws DataAccessException {
		// Deletion proceeds only after two reference checks, users first and then sharing rules,
		// each of which returns a refusal message.
		Persistence persistence = AppCreatorUtil.getPersistence();
		Criteria myAppUsersCriteria = ZCCriteria.get(new Column("MyAppUsers", "ROLE_ID"), roleId, 0);
		DataObject dataObject = persistence.get("MyAppUsers", myAppUsersCriteria);
	    
		// Any single MyAppUsers row holding this role blocks deletion.
		if(dataObject != null && !dataObject.isEmpty()) {
			return "Unable to proceed: This role is currently assigned to other users. Check the associated MyAppUsers entries.";
		}
		
		Table baseTable = new Table("Sharing_Rules");
		// Unique_Resources is joined twice under separate aliases, so the same role can be tested
		// on the sharing rule's source side and its target side independently.
		Table urFromTable = new Table("Unique_Resources", "share_from");
		Table urToTable = new Table("Unique_Resources", "share_to");
		
		SelectQuery selectQuery = new SelectQueryImpl(baseTable);
	    selectQuery.addSelectColumn(new Column("Sharing_Rules", "SHARING_RULE_ID"));
    	selectQuery.addSelectColumn(new Column(urFromTable.getTableAlias(), "RESOURCE_ID"));
    	selectQuery.addSelectColumn(new Column(urToTable.getTableAlias(), "RESOURCE_ID"));
        selectQuery.addJoin(new Join(baseTable, urFromTable, new String[]{"SHARE_FROM_ID"}, new String[]{"RESOURCE_ID"}, 2));
		selectQuery.addJoin(new Join(baseTable, urToTable, new String[]{"SHARE_TO_ID"}, new String[]{"RESOURCE_ID"}, 2));
		// A rule blocks deletion when the role appears on either side of it.
		selectQuery.setCriteria(ZCCriteria.get(new Column(urFromTable.getTableAlias(), "ROLE_ID"), roleId, 0)
				.or(ZCCriteria.get(new Column(urToTable.getTableAlias(), "ROLE_ID"), roleId, 0)));
		DataObject sharingRuleDO = persistence.get(selectQuery);  
		if (sharingRuleDO != null && !sharingRuleDO.isEmpty()) {
	 		return "Unable to proceed: This role is currently involved in data sharing!";
	 	}
		DeleteQuery deleteQuery = new DeleteQueryImpl("Roles");
		deleteQuery.setCriteria(ZCCriteria.get(new Column("Roles", "ROLE_ID"), roleId, 0));
		// Only the Roles row with this ROLE_ID is deleted.
		persistence.delete(deleteQuery);
		return "Role has been deleted successfully!";
	}
}
