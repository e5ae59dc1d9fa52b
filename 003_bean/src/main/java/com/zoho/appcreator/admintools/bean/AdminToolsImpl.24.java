package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.ZohoCreatorException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.zoho.commons.db.rdbms.InsertStatement;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.authorization.util.ShareSettingsUtil;
import com.zoho.creator.authz.user.User;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.cpa.util.CPAUtil;
import com.zoho.creator.edit.util.PhonebridgeHandler;
import com.zoho.creator.entitymodel.appcreator.Customer_Portals;
import com.zoho.creator.entitymodel.appcreator.MyUsers;
import com.zoho.creator.iengine.integrator.smsbridge.SMSBridgeIntegrator;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

    private static final Logger LOGGER = AdminToolsImpl.out;
    @Override
    public void populateDemoUsers(Integer count) throws Exception {
        Long registryId = getDemoUserRegistryId("Demo Users");
        int existingDemoUserCount = existingDemoUserCount(registryId);
        // The LinkedHashSet keeps insertion order, and that order fixes the parameter indexes 1 to
        // 12 used in setValue below, so adding or reordering a column means shifting every index
        // after it.
        LinkedHashSet<Column> columns = new LinkedHashSet<>();
        columns.add(new Column("MyUsers", "USER_ID"));
        columns.add(new Column("MyUsers", "USER_NAME"));
        columns.add(new Column("MyUsers", "EMAIL_ID"));
        columns.add(new Column("MyUsers", "ROLE"));
        columns.add(new Column("MyUsers", "ZUID"));
        columns.add(new Column("MyUsers", "CONFIRMATION_STATUS"));
        columns.add(new Column("MyUsers", "REGISTRY_ID"));
        columns.add(new Column("MyUsers", "ZC_ACCOUNT_ID"));
        columns.add(new Column("MyUsers", "CREATED_DATETIME"));
        columns.add(new Column("MyUsers", "MODIFIED_DATETIME"));
        columns.add(new Column("MyUsers", "IAM_ZUID"));
        columns.add(new Column("MyUsers", "USER_CONFIRMATION_STATUS"));

        TableDefinition td = MetaDataUtil.getTableDefinitionByName("MyUsers");
        try (InsertStatement insertStatement = CreatorDataAccess.getDBAccess().getInsertStatement("MyUsers", columns)) {
            for (int i = existingDemoUserCount + 1; i <= existingDemoUserCount + count; i++) {
                String email = new StringBuilder().append("demouser_").append(i).append("@demousers.example").toString();
                // A fresh USER_ID is generated for every row; reusing one value across the batch
                // would give all users the same key.
                insertStatement.setValue(1, BasicDataType.BIGINT, CPAUtil.generateUniqueValue(td, "USER_ID")); //user id
                insertStatement.setValue(2, BasicDataType.CHAR, "demouser_" + i); //name
                insertStatement.setValue(3, BasicDataType.CHAR, email); //email
                insertStatement.setValue(4, BasicDataType.BIGINT, "4"); //role
                // Each demo user gets its own negative ZUID offset by 500, so demouser_4 gets
                // -504; IAM_ZUID below must carry the same value.
                insertStatement.setValue(5, BasicDataType.BIGINT, -(500+i)); // negative ZUID per demo user
                insertStatement.setValue(6, BasicDataType.CHAR, "ACCEPTED"); //confirmation status
                insertStatement.setValue(7, BasicDataType.BIGINT, registryId); //registry id
                insertStatement.setValue(8, BasicDataType.BIGINT, getAccountId()); //account id
                insertStatement.setValue(9, BasicDataType.BIGINT, System.currentTimeMillis()); // created dt
                insertStatement.setValue(10, BasicDataType.BIGINT, System.currentTimeMillis()); //modified dt
                insertStatement.setValue(11, BasicDataType.BIGINT, -(500+i)); // same as ZUID
                insertStatement.setValue(12, BasicDataType.INTEGER, User.InvitationStatus.ACCEPTED.getIntStatus()); //user conf status
                insertStatement.addBatch();
            }
            // All rows go out in one batch after the loop. If any setValue throws first, nothing
            // is sent and try-with-resources still closes the statement.
            insertStatement.executeBatch();
        }
    }

    private Long getAccountId() {
        return MetaManagerBeanImpl.getInstance().getAccount().getAccountId();
    }

    /**
     * Throws instead of returning null, so populateDemoUsers stops before preparing any insert
     * when the registry is missing.
     */
    private Long getDemoUserRegistryId(String registryType) throws Exception {
        Long registryId = ShareSettingsUtil.getRegistryIdByName(registryType);
        if (registryId == null) {
            throw new RuntimeException("Registry ID not found");
        }
        return registryId;
    }

    /**
     * Counts MyUsers rows in the given registry and returns 0 when no result row comes back. The
     * cast assumes the count comes back as an Integer.
     */
    private int existingDemoUserCount(Long registryId) throws ZCLSQLException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MyUsers"));
        selectQuery.addSelectColumn(Column.getColumn("MyUsers", "USER_ID").count());
        selectQuery.setCriteria(ZCCriteria.get(Column.getColumn("MyUsers", "REGISTRY_ID"), registryId, 0));
        try(ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)){
			if(!zcDataSet.next()){
			    return 0;
			}
			return (Integer) zcDataSet.getValue(1);
		}
    }
    
    /**
     * Keeps at most the first five characters, followed by five asterisks. "abcdefgh" becomes
     * "abcde*****", while "abcd" keeps half and becomes "ab*****". Null or empty input is returned
     * unchanged.
     */
    private String maskString(String ticket) throws Exception{
    	if(StringUtils.isEmpty(ticket)){
    		return ticket;
    	}
    	if(ticket.length() <= 5){
    		return ticket.substring(0, ticket.length()/2)+"*****";
    	}
    	return ticket.substring(0, 5)+"*****";
    }

    @Override
    public Map<String, Object> getPortalSMSTemplates(String appLinkName) throws Exception {
        
        Map<String, Object> templatesMap = new HashMap<>();
        Customer_Portals portalObj = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getCustomerPortalEntity();
        if (portalObj == null) {
            throw new ZohoCreatorException("This app does not have a portal");
        }

        SelectQuery templateQuery = new SelectQueryImpl(new Table("SMS_Template"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "TEMPLATE_ID"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "CONTENT"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "TITLE"));
        templateQuery.addSelectColumn(new Column("SMS_Template", "STATUS"));
        DataObject templateDObject = AppCreatorUtil.getPersistence().get(templateQuery);
        if (!templateDObject.isEmpty()) {
            JSONArray templatesArray = new JSONArray();
            Iterator<Row> templateRows = templateDObject.getRows("SMS_Template");
            while (templateRows.hasNext()) {
                Row templateRow = templateRows.next();
                JSONObject templateObject = new JSONObject();
                templateObject.put("id", templateRow.getLong("TEMPLATE_ID").toString());
                templateObject.put("content", templateRow.getString("CONTENT"));
                templateObject.put("title", templateRow.getString("TITLE"));
                Integer status = templateRow.getInt("STATUS");
                templateObject.put("status", PhonebridgeHandler.SMSTemplateStatus.getTemplateStatus(status).getStatus().toUpperCase());
                templatesArray.put(templateObject);
            }
            templatesMap.put("templates", templatesArray.toString());
        }

        SelectQuery templateMapQuery = new SelectQueryImpl(new Table("Portal_SMS_Templates"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TEMPLATE_ID"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "PORTAL_ID"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TYPE"));
        templateMapQuery.setCriteria(new Criteria(new Column("Portal_SMS_Templates", "PORTAL_ID"), portalObj.getPortalId(), 0));
        DataObject templateMapObject = AppCreatorUtil.getPersistence().get(templateMapQuery);
        if (!templateMapObject.isEmpty()) {
            // template types: 1 = invitation, 2 = sign-in, 3 = forgot password
            Row inviteTemplateRow = templateMapObject.getRow("Portal_SMS_Templates", new Criteria(new Column("Portal_SMS_Templates", "TYPE"), Integer.valueOf(1), 0));
            if (inviteTemplateRow != null) {
                templatesMap.put("invitationTemplateId", inviteTemplateRow.getLong("TEMPLATE_ID").toString());
            }
            Row signinTemplateRow = templateMapObject.getRow("Portal_SMS_Templates", new Criteria(new Column("Portal_SMS_Templates", "TYPE"), Integer.valueOf(2), 0));
            if (signinTemplateRow != null) {
                templatesMap.put("signinTemplateId", signinTemplateRow.getLong("TEMPLATE_ID").toString());
            }
            Row forgetpwdTemplateRow = templateMapObject.getRow("Portal_SMS_Templates", new Criteria(new Column("Portal_SMS_Templates", "TYPE"), Integer.valueOf(3), 0));
            if (forgetpwdTemplateRow != null) {
                templatesMap.put("forgetpwdTemplateId", forgetpwdTemplateRow.getLong("TEMPLATE_ID").toString());
            }
        }
        return templatesMap;
    }

    @Override
    public void addSMSTemplate(String templatesMap) throws Exception{

        JSONObject templateMap = new JSONObject(templatesMap);
        String sharedBy = AppCreatorUtil.getZohoSpaceId().toString();
        String templateTitle = templateMap.getString("title");
        String content = templateMap.getString("content");

        if(templateTitle.length() > 200){
            throw new ZohoCreatorException("Title cannot be more than 200 characters");
        }
        else if (content.length() > 4000) {
            throw new ZohoCreatorException("Message cannot be more than 4000 characters");
        }
        
        Row smsTemplateRow = new Row("SMS_Template");
        smsTemplateRow.set("CONTENT", content);
        smsTemplateRow.set("TITLE", templateTitle);
        smsTemplateRow.set("ZC_ACCOUNT_ID", MetaManagerBeanImpl.getInstance().getAccount().getAccountId());
        smsTemplateRow.set("STATUS", PhonebridgeHandler.SMSTemplateStatus.UNAPPROVED.getDbStatus());
        DataObject templateObject = new WritableDataObject();
        templateObject.addRow(smsTemplateRow);
        AppCreatorUtil.getPersistence().update(templateObject);

        // TEMPLATE_ID is read back from the row after the update stored it. The local row already
        // exists before the bridge call, so a bridge failure leaves it saved as UNAPPROVED.
        Long templateId = (Long) smsTemplateRow.get("TEMPLATE_ID");
        SMSBridgeIntegrator integrator = new SMSBridgeIntegrator();
        integrator.createTemplate(sharedBy, templateId, content, templateTitle);

        return;
    }

    @Override
    public void linkSMSTemplateswithPortal(String appLinkName, String templatesMap) throws Exception {
        
        JSONObject templateMap = new JSONObject(templatesMap);
        ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
        Customer_Portals portalObj = app.getCustomerPortalEntity();
        if (portalObj == null) {
            throw new ZohoCreatorException("This app does not have a portal");
        }
        Long portalId = portalObj.getPortalId();
        String zaid = portalObj.getIamPortalId().toString();
		SelectQuery templateQuery = new SelectQueryImpl(new Table("Portal_SMS_Templates"));
		templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TEMPLATE_ID"));
		templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "PORTAL_ID"));
		templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TYPE"));
		templateQuery.setCriteria(ZCCriteria.get(new Column("Portal_SMS_Templates", "PORTAL_ID"), portalId, 0));
        DataObject templateObject = AppCreatorUtil.getPersistence().get(templateQuery);
        Map<Long, String> templateIdMap = new HashMap<>();
        
        for (String type : templateMap.keySet()) {
            Integer templateType = Integer.parseInt(type);
            if(StringUtils.isEmpty(templateMap.getString(type))){
                continue;
            }
            Long templateId = Long.parseLong(templateMap.getString(type));
            Row templateRow = templateObject.getRow("Portal_SMS_Templates", ZCCriteria.get(new Column("Portal_SMS_Templates", "TYPE"), templateType, 0));
			if(templateRow != null){
				templateRow.set("TEMPLATE_ID", templateId);
                templateObject.updateRow(templateRow);
                // Any type other than 1 or 2 is labelled "forgotpwd". The map is keyed by template
                // ID, so one template linked to two types keeps only the last label.
                templateIdMap.put(templateId, templateType == 1 ? "invitation" : (templateType == 2 ? "signin" : "forgotpwd" ));
			} else{
                Row smsTemplateRow = new Row("Portal_SMS_Templates");
                smsTemplateRow.set("TEMPLATE_ID", templateId);
                smsTemplateRow.set("PORTAL_ID", portalId);
                smsTemplateRow.set("TYPE", templateType);
                templateObject.addRow(smsTemplateRow);
                templateIdMap.put(templateId, templateType == 1 ? "invitation" : (templateType == 2 ? "signin" : "forgotpwd" ));
            }
            // The update is stored inside the loop, once per type. Types saved before a later
            // failure stay saved, and the bridge call below is then never made.
            AppCreatorUtil.getPersistence().update(templateObject);
        }
        SMSBridgeIntegrator integrator = new SMSBridgeIntegrator();
        // The bridge receives only the types set in this call, not every mapping the portal has.
        integrator.linkTemplatesToPortal(zaid, templateIdMap);
        return;
    }
    
    @Override
    public String updateProfile(Long profileId, Long applicationId, String name, String linkName, String description, String status, String permissions, int type) throws DataAccessException {

		Persistence persistence = AppCreatorUtil.getPersistence();
		Long superAdminUserId = ZCAccountUsers.getInstance().getSuperAdminUserId();
		DataObject dataObject;
		//Handle duplicate name check
		if(name != null && !name.isEmpty())
		{
			Criteria nameCriteria = ZCCriteria.get(new Column("Profiles", "NAME"), name, 0)
							.and(ZCCriteria.get(new Column("Profiles", "APPLICATION_ID"), applicationId, 0))
							.and(ZCCriteria.get(new Column("Profiles", "TYPE"), Integer.valueOf(type), 0));
			dataObject = persistence.get("Profiles", nameCriteria);
			if (dataObject != null && !dataObject.isEmpty()) {
				String result = "Profile name already exists!";
				return result;
			}
		}
		
		if (profileId != null) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Profiles"));
			selectQuery.addSelectColumn(new Column("Profiles", "PROFILE_ID"));
			selectQuery.addSelectColumn(new Column("Profiles", "NAME"));
			selectQuery.addSelectColumn(new Column("Profiles", "LINK_NAME"));
			selectQuery.addSelectColumn(new Column("Profiles", "MODIFIED_DATETIME"));

			// Matching also on application and type means an ID from another application or type
			// gets "Invalid profileId!".
			selectQuery.setCriteria(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, 0)
							.and(ZCCriteria.get(new Column("Profiles", "APPLICATION_ID"), applicationId, 0))
							.and(ZCCriteria.get(new Column("Profiles", "TYPE"), Integer.valueOf(type), 0)));
			DataObject profileDObject = persistence.get(selectQuery);
			if (profileDObject != null && !profileDObject.isEmpty()) {
				Row profileRow = profileDObject.getFirstRow("Profiles");

				if (name != null && !name.isEmpty()) {
					profileRow.set("NAME", name);
					// A new name with no link name also resets the link name to the lowercased
					// name: "Sales Team" becomes "sales team".
					if (linkName.isEmpty()) {
						profileRow.set("LINK_NAME", name.toLowerCase());
					}
				}
				if (!linkName.isEmpty()) {
					profileRow.set("LINK_NAME", linkName);
				}
				if (!description.isEmpty()) {
					profileRow.set("DESCRIPTION", description);
				}
				if (!status.isEmpty()) {
					profileRow.set("STATUS", status);
				}
				if (!permissions.isEmpty()) {
					profileRow.set("PERMISSIONS", permissions);
				}
				// The modifier is always recorded as the account's super admin, whichever caller
				// made the change.
				profileRow.set("MODIFIED_BY", superAdminUserId);
				profileRow.set("MODIFIED_DATETIME", System.currentTimeMillis());

				profileDObject.updateRow(profileRow);
				persistence.update(profileDObject);
				String result = "Profile updated successfully!";
				return result;
			} else {
				String result = "Invalid profileId!";
				return result;
			}
		} else {
			DataObject dob = new WritableDataObject();
			Row row = new Row("Profiles");
			row.set("NAME", name);
			// When creating with an empty linkName, name must be non-null, because the link name
			// is derived from it.
			row.set("LINK_NAME", !linkName.isEmpty() ? linkName : name.toLowerCase());
			row.set("APPLICATION_ID", applicationId);
			row.set("DESCRIPTION", description);
			row.set("TYPE", type);
			row.set("STATUS", status);
			row.set("PERMISSIONS", permissions);
			row.set("CREATED_BY", superAdminUserId);
			row.set("MODIFIED_BY", superAdminUserId);
			row.set("CREATED_DATETIME", System.currentTimeMillis());
			row.set("MODIFIED_DATETIME", System.currentTimeMillis());
			dob.addRow(row);
			persistence.add(dob);
			String result = "Profile added successfully!!!";
			return result;
		}
	}
   
	/**
	 * Returns "true" only when the IAM status, MyUser status and staff form status all still match
	 * the expected values. Otherwise it returns a "Failed - ..." message. Any exception is logged
	 * and reported as a string, never thrown.
	 */
	public static String checkIfModifyAllowed(String clientScopeId,String emailAddress,String iamStatus,String myUserStatus,String status,String staffTableName,String emailColumnName,String statusColumnName,Long userId, String myUserConfirmationStatus){
		try {
		  String currentIamStatus = "";
		  // The IAM check is skipped for INVITED users, for emails with no IAM user, and when the
		  // user is not a member of the org.
		  if(!myUserConfirmationStatus.equals("INVITED")){
		    Long zuid = CreatorIAMUtil.getIAMUserObject(emailAddress)!=null?Long.valueOf(CreatorIAMUtil.getIAMUserObject(emailAddress).getZuid()):null;
			  if(zuid != null){
			    ServiceOrgMember serviceOrgMember = IAMProxy.getInstance().getServiceOrgAPI().getMember(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuid);
					if(serviceOrgMember != null){
						JSONObject jsonObject = new JSONObject(serviceOrgMember.toString());
						// An IS_ACTIVE value of "1" maps to "active" and anything else to
						// "inactive"; iamStatus must use these exact words.
						currentIamStatus = "1".equals(jsonObject.getString("IS_ACTIVE"))?"active":"inactive";
						if(!currentIamStatus.equals(iamStatus)){
							return "Failed - IAM Status Changed Already";
						}
					}
				}
		  }
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBeanST",clientScopeId);
			MyUsers user = zohoCreatorBean.getMyUserEntity(userId);
			// The stored status is lowercased before comparing, so myUserStatus has to be passed
			// in lowercase. A null user skips this check.
			if(user != null && !user.getStatus().toLowerCase().equals(myUserStatus)){
				return "Failed - MyUser Status Changed!";
			}
			SelectQuery selectQuery = new SelectQueryImpl(new Table(staffTableName));
		    selectQuery.addSelectColumn(new Column(staffTableName,staffTableName+"_PK"));
		    selectQuery.addSelectColumn(new Column(staffTableName,emailColumnName));
		    selectQuery.addSelectColumn(new Column(staffTableName,statusColumnName));
			selectQuery.setCriteria(new Criteria(new Column(staffTableName, emailColumnName), emailAddress, 0));
			DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery); 
			Row row = dataObj.getRow(staffTableName);
			// The staff status is lowercased and its underscores removed, so "NOT_ACTIVE" compares
			// as "notactive". "invited" is then treated as "active". Only the first row with this
			// email is read.
			String staffFormStatus = row.get(statusColumnName).toString().toLowerCase().replace("_","");
			if(staffFormStatus.equals("invited")){
				staffFormStatus = "active";
			}
			if(staffFormStatus.equals(status)){
				return "true" ;
			}
			return "Failed - Staff Form Status Changed Already";
		} catch (Exception e) {
		  LOGGER.log(Level.SEVERE, "[ZB_FETCH_USERS_STATUS_MISMATCH] Exception in checkIfModifyAllowed", e);
		  return "Exception in checkIfModifyAllowed";
		}
	   }
}
