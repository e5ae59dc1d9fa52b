/*
 * Serves admin operations on the Creator persistence layer: listing and creating SMS templates and
 * binding them to an application's customer portal, giving a portal a default subdomain, adding or
 * renaming access profiles, and checking that a user's IAM, MyUsers and staff-form statuses still
 * match what a caller last saw. The SMS methods write their rows locally first and only then push
 * the same change to SMSBridgeIntegrator. The portal-bound SMS methods resolve the portal from the
 * application and stop with a ZohoCreatorException when it has none. Profile updates and status
 * checks report their outcome as message strings instead of throwing.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.appcreator.util.ZohoCreatorException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.edit.util.PhonebridgeHandler;
import com.zoho.creator.entitymodel.appcreator.Customer_Portals;
import com.zoho.creator.entitymodel.appcreator.MyUsers;
import com.zoho.creator.iengine.integrator.smsbridge.SMSBridgeIntegrator;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, so every method works only from its arguments, the current space and
 * account, and the database.
 */
public class AdminToolsImpl implements AdminTools {

    private static final Logger LOGGER = AdminToolsImpl.out;

    /**
     * Counts MyUsers rows whose REGISTRY_ID matches registryId by selecting COUNT(USER_ID) and
     * reading the first column of the single result row; the cast assumes the data set returns the
     * count as an Integer, and 0 is returned only when the data set has no row at all.
     */
    private int existingDemoUserCount(Long registryId) throws ZCLSQLException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MyUsers"));
        selectQuery.addSelectColumn(Column.getColumn("MyUsers", "USER_ID").count());
        selectQuery.setCriteria(ZCCriteria.get(Column.getColumn("MyUsers", "REGISTRY_ID"), registryId, 0));

        // The try-with-resources closes the data set even when reading the value fails.
        try (ZCDataSet zcDataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
            if (zcDataSet.next()) {
                return (Integer) zcDataSet.getValue(1);
            }
        }
        return 0;
    }

    /**
     * Keeps a short visible prefix and appends five asterisks: "abcdefgh" becomes "abcde*****",
     * while a value of five or fewer characters keeps only half its length, so "abc" (3 / 2 = 1)
     * becomes "a*****" and "abcde" becomes "ab*****"; null and empty input are returned unchanged.
     */
    private String maskString(String ticket) throws Exception {
        if (StringUtils.isEmpty(ticket)) {
            return ticket;
        }
        if (ticket.length() <= 5) {
            return ticket.substring(0, (ticket.length() / 2)) + "*****";
        }
        return ticket.substring(0, 5) + "*****";
    }

    @Override
    public Map<String, Object> getPortalSMSTemplates(String appLinkName) throws Exception {
        Map<String, Object> templatesMap = new HashMap<>();
        // The portal is resolved before any query so an app without a portal fails fast with a
        // readable message.
        Customer_Portals portalObj = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getCustomerPortalEntity();
        if (portalObj == null) {
            throw new ZohoCreatorException("This app does not have a portal");
        }

        // No criteria is set, so every template the persistence returns is listed, not just those
        // linked to this portal.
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
                // Template ids are sent as strings, and the numeric status is turned into its enum
                // name in upper case through SMSTemplateStatus.
                templateObject.put("id", templateRow.getLong("TEMPLATE_ID").toString());
                templateObject.put("content", templateRow.getString("CONTENT"));
                templateObject.put("title", templateRow.getString("TITLE"));
                Integer status = templateRow.getInt("STATUS");
                templateObject.put("status", PhonebridgeHandler.SMSTemplateStatus.getTemplateStatus(status).getStatus().toUpperCase());
                templatesArray.put(templateObject);
            }
            // The key is left out entirely when there are no templates, so callers must treat a
            // missing "templates" key as an empty list.
            templatesMap.put("templates", templatesArray.toString());
        }

        SelectQuery templateMapQuery = new SelectQueryImpl(new Table("Portal_SMS_Templates"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TEMPLATE_ID"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "PORTAL_ID"));
        templateMapQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TYPE"));
        // Only mapping rows of this portal are loaded; the TYPE values 1, 2 and 3 picked below are
        // the invitation, sign-in and forgot-password slots that linkSMSTemplateswithPortal
        // writes.
        templateMapQuery.setCriteria(new Criteria(new Column("Portal_SMS_Templates", "PORTAL_ID"), portalObj.getPortalId(), 0));
        DataObject templateMapObject = AppCreatorUtil.getPersistence().get(templateMapQuery);
        if (!templateMapObject.isEmpty()) {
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
    public void addSMSTemplate(String templatesMap) throws Exception {
        JSONObject templateMap = new JSONObject(templatesMap);
        String sharedBy = AppCreatorUtil.getZohoSpaceId().toString();
        String templateTitle = templateMap.getString("title");
        String content = templateMap.getString("content");

        if (templateTitle.length() > 200) {
            throw new ZohoCreatorException("Title cannot be more than 200 characters");
        }
        if (content.length() > 4000) {
            throw new ZohoCreatorException("Message cannot be more than 4000 characters");
        }

        Row smsTemplateRow = new Row("SMS_Template");
        smsTemplateRow.set("CONTENT", content);
        smsTemplateRow.set("TITLE", templateTitle);
        smsTemplateRow.set("ZC_ACCOUNT_ID", MetaManagerBeanImpl.getInstance().getAccount().getAccountId());
        // New templates start as UNAPPROVED, which getPortalSMSTemplates later reports through the
        // same SMSTemplateStatus enum.
        smsTemplateRow.set("STATUS", PhonebridgeHandler.SMSTemplateStatus.UNAPPROVED.getDbStatus());
        DataObject templateObject = new WritableDataObject();
        templateObject.addRow(smsTemplateRow);
        // The row is persisted through update on a fresh WritableDataObject, which is what assigns
        // TEMPLATE_ID.
        AppCreatorUtil.getPersistence().update(templateObject);

        // Reading TEMPLATE_ID must come after the update above; before it the row has no stored id
        // to pass on.
        Long templateId = (Long) smsTemplateRow.get("TEMPLATE_ID");

        //create templates in SB
        SMSBridgeIntegrator integrator = new SMSBridgeIntegrator();
        // The local row is already stored at this point, so an exception from the remote call
        // leaves the template in SMS_Template without a remote copy.
        integrator.createTemplate(sharedBy, templateId, content, templateTitle);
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
        // The IAM portal id, not the local PORTAL_ID, identifies the portal to SMSBridge.
        String zaid = portalObj.getIamPortalId().toString();
        SelectQuery templateQuery = new SelectQueryImpl(new Table("Portal_SMS_Templates"));
        templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TEMPLATE_ID"));
        templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "PORTAL_ID"));
        templateQuery.addSelectColumn(new Column("Portal_SMS_Templates", "TYPE"));
        templateQuery.setCriteria(ZCCriteria.get(new Column("Portal_SMS_Templates", "PORTAL_ID"), portalId, 0));
        DataObject templateObject = AppCreatorUtil.getPersistence().get(templateQuery);

        Map<Long, String> templateIdMap = new HashMap<>();

        for (String type : templateMap.keySet()) {
            // A non-numeric key makes parseInt throw before any row for that key is touched,
            // though slots handled earlier in the loop stay saved.
            Integer templateType = Integer.parseInt(type);

            if (StringUtils.isEmpty(templateMap.getString(type))) {
                continue;
            }
            Long templateId = Long.parseLong(templateMap.getString(type));
            // Looks for an existing mapping of this type in the rows loaded above, so a slot is
            // overwritten in place instead of getting a second row.
            Row templateRow = templateObject.getRow("Portal_SMS_Templates", ZCCriteria.get(new Column("Portal_SMS_Templates", "TYPE"), templateType, 0));
            if (templateRow != null) {
                templateRow.set("TEMPLATE_ID", templateId);
                templateObject.updateRow(templateRow);
                // Any type other than 1 or 2 is labelled "forgotpwd"; because the map is keyed by
                // template id, one template used for two slots keeps only the label of the slot
                // handled last.
                templateIdMap.put(templateId, templateType.intValue() == 1 ? "invitation" : templateType.intValue() == 2 ? "signin" : "forgotpwd");
            } else {
                Row smsTemplateRow = new Row("Portal_SMS_Templates");
                smsTemplateRow.set("TEMPLATE_ID", templateId);
                smsTemplateRow.set("PORTAL_ID", portalId);
                smsTemplateRow.set("TYPE", templateType);
                templateObject.addRow(smsTemplateRow);
                templateIdMap.put(templateId, templateType.intValue() == 1 ? "invitation" : templateType.intValue() == 2 ? "signin" : "forgotpwd");
            }
            // Each slot is written inside the loop, so a failure on a later key leaves the earlier
            // slots saved while the SMSBridge link below never runs.
            AppCreatorUtil.getPersistence().update(templateObject);
        }

        SMSBridgeIntegrator integrator = new SMSBridgeIntegrator();
        integrator.linkTemplatesToPortal(zaid, templateIdMap);
    }

    @Override
    public void updateDefaultPortalDomain(Long appId) throws Exception {
        Long spaceId = AppCreatorUtil.getZohoSpaceId();
        SelectQuery selectQuery = new SelectQueryImpl(new Table("WebApplication"));
        selectQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
        selectQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
        selectQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_NAME"));
        selectQuery.addSelectColumn(new Column("Customer_Portals", "PORTAL_ID"));
        selectQuery.addSelectColumn(new Column("Customer_Portals", "IAM_PORTAL_ID"));
        selectQuery.setCriteria(ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
        // Joins the portal to its application on APPLICATION_ID so one query supplies the IAM
        // portal id and the app's link and display names.
        selectQuery.addJoin(new Join("WebApplication", "Customer_Portals", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 2));

        Persistence persistence = AppCreatorUtil.getPersistence();
        DataObject dataObject = persistence.get(selectQuery);
        if (dataObject != null && !dataObject.isEmpty()) {
            Row portalRow = dataObject.getRow("Customer_Portals");
            Long iamPortalId = (Long) portalRow.get("IAM_PORTAL_ID");

            Row appRow = dataObject.getRow("WebApplication");
            String appName = (String) appRow.get("APPLICATION_NAME");
            String linkName = (String) appRow.get("LINK_NAME");

            String sharedByDisp = SpaceUtil.getScreenNameFromZid(spaceId);
            // The unique subdomain suggested for the space is joined with the shared portal domain
            // suffix to form the full domain name.
            String domainName = CreatorIAMUtil.suggestUniqueSubDomain(spaceId.toString(), sharedByDisp) + ClientPortalUtil.UNIQ_SUBDOMAIN_PORTAL_DOMAIN;
            // Rebrand keys are updated before the domain mapping, so the portal already carries
            // the new domain when it is mapped to the app.
            ClientPortalUtil.updateRebrandKeys(iamPortalId, domainName, sharedByDisp, linkName, appName);
            ClientPortalUtil.doPortalDomainMapping(linkName, domainName, spaceId.toString(), true, true);
        }
    }

    @Override
    public String updateProfile(Long profileId, Long applicationId, String name, String description, String status, String permissions, int type) throws DataAccessException {
        String result = "";

        Persistence persistence = AppCreatorUtil.getPersistence();
        Long superAdminUserId = ZCAccountUsers.getInstance().getSuperAdminUserId();

        Criteria nameCriteria = ZCCriteria.get(new Column("Profiles", "NAME"), name, 0)
                .and(ZCCriteria.get(new Column("Profiles", "APPLICATION_ID"), applicationId, 0))
                .and(ZCCriteria.get(new Column("Profiles", "TYPE"), type, 0));
        if (profileId != null) {
            // When editing, the profile's own row is excluded from the name check, so saving a
            // profile under its current name is not reported as a duplicate.
            nameCriteria = nameCriteria.and(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, 1));
        }

        DataObject dataObject = persistence.get("Profiles", nameCriteria);

        // A name already used by another profile of this application and type ends the call before any
        // write.
        if (dataObject != null && !dataObject.isEmpty()) {
            result = ("Profile name already exists!");
            return result;
        }

        if (profileId != null) {

            SelectQuery selectQuery = new SelectQueryImpl(new Table("Profiles"));
            selectQuery.addSelectColumn(new Column("Profiles", "PROFILE_ID"));
            selectQuery.addSelectColumn(new Column("Profiles", "NAME"));
            selectQuery.addSelectColumn(new Column("Profiles", "LINK_NAME"));
            selectQuery.addSelectColumn(new Column("Profiles", "MODIFIED_DATETIME"));
            // The id must also match the given application and type, so an id from another
            // application or type yields "Invalid profileId!" instead of being edited.
            selectQuery.setCriteria(ZCCriteria.get(new Column("Profiles", "PROFILE_ID"), profileId, 0)
                    .and(ZCCriteria.get(new Column("Profiles", "APPLICATION_ID"), applicationId, 0))
                    .and(ZCCriteria.get(new Column("Profiles", "TYPE"), type, 0)));
            DataObject profileDObject = persistence.get(selectQuery);
            if (profileDObject != null && !profileDObject.isEmpty()) {
                Row profileRow = profileDObject.getFirstRow("Profiles");
                profileRow.set("NAME", name);
                // LINK_NAME is derived from the name in lower case, both when editing and when
                // adding.
                profileRow.set("LINK_NAME", name.toLowerCase());
                profileRow.set("DESCRIPTION", description);
                profileRow.set("PERMISSIONS", permissions);
                profileRow.set("STATUS", status);
                // Changes are recorded as made by the account's super admin, not by the calling
                // user.
                profileRow.set("MODIFIED_BY", superAdminUserId);
                profileRow.set("MODIFIED_DATETIME", System.currentTimeMillis());
                profileDObject.updateRow(profileRow);
                persistence.update(profileDObject);
                result = ("Profile updated successfully!");
                return result;
            }
            result = ("Invalid profileId!");
            return result;
        }

        DataObject dob = new WritableDataObject();
        Row row = new Row("Profiles");
        row.set("NAME", name);
        row.set("LINK_NAME", name.toLowerCase());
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
        result = ("Profile added successfully!!!");
        return result;
    }

    /**
     * Returns "true" only when the IAM, MyUsers and staff-form statuses all still equal the
     * expected values; otherwise it returns the first mismatch message, and any exception,
     * including a missing staff row, is logged and turned into the generic exception message.
     */
    public static String checkIfModifyAllowed(String clientScopeId, String emailAddress, String iamStatus, String myUserStatus, String status, String staffTableName, String emailColumnName, String statusColumnName, Long userId, String myUserConfirmationStatus) {
        try {
            String currentIamStatus = "";
            // CHECK IAM STATUS
            if (!myUserConfirmationStatus.equals("INVITED")) {
                Long zuid = CreatorIAMUtil.getIAMUserObject(emailAddress) != null ? Long.valueOf(CreatorIAMUtil.getIAMUserObject(emailAddress).getZuid()) : null;
                if (zuid != null) {
                    ServiceOrgMember serviceOrgMember = IAMProxy.getInstance().getServiceOrgAPI().getMember(AccountsConstants.OrgType.BOOKINGS.getType(), Long.parseLong(clientScopeId), zuid);
                    if (serviceOrgMember != null) {
                        JSONObject jsonObject = new JSONObject(serviceOrgMember.toString());
                        // The member's IS_ACTIVE flag is mapped to "active" for "1" and "inactive"
                        // for anything else, the form iamStatus is expected in.
                        currentIamStatus = "1".equals(jsonObject.getString("IS_ACTIVE")) ? "active" : "inactive";
                        if (!currentIamStatus.equals(iamStatus)) {
                            return "Failed - IAM Status Changed Already";
                        }
                    }
                }
            }

            // CHECK MY USER STATUS
            ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", clientScopeId);
            MyUsers user = zohoCreatorBean.getMyUserEntity(userId);
            // The stored MyUsers status is lower-cased before the comparison, so myUserStatus must
            // be passed in lower case; a missing MyUsers entity skips this check.
            if (user != null && !user.getStatus().toLowerCase().equals(myUserStatus)) {
                return "Failed - MyUser Status Changed!";
            }

            // CHECK STAFF FORM STATUS
            SelectQuery selectQuery = new SelectQueryImpl(new Table(staffTableName));
            // The primary key column is assumed to be named after the table with a "_PK" suffix.
            selectQuery.addSelectColumn(new Column(staffTableName, staffTableName+"_PK"));
            selectQuery.addSelectColumn(new Column(staffTableName, emailColumnName));
            selectQuery.addSelectColumn(new Column(staffTableName, statusColumnName));
            selectQuery.setCriteria(new Criteria(new Column(staffTableName, emailColumnName), emailAddress, 0));
            DataObject dataObj = AppCreatorUtil.getPersistence().get(selectQuery);
            Row row = dataObj.getRow(staffTableName);
            // Normalises the stored status to lower case without underscores, so "IN_ACTIVE"
            // becomes "inactive"; the comparison then expects status in the same form.
            String staffFormStatus = row.get(statusColumnName).toString().toLowerCase().replace("_", "");
            if (staffFormStatus.equals("invited")) {
                // An invited staff entry counts as active, so it matches an expected status of
                // "active".
                staffFormStatus = "active";
            }
            if (staffFormStatus.equals(status)) {
                return "true";
            } else {
                return "Failed - Staff Form Status Changed Already";
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[ZB_FETCH_USERS_STATUS_MISMATCH] Exception in checkIfModifyAllowed", e);
        }
        return "Exception in checkIfModifyAllowed";
    }
}
