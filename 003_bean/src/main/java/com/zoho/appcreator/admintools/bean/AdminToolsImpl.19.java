package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.ApplicationProperties;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.appcreator.util.SendMailUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.config.util.PropertiesUtil;
import com.zoho.creator.edit.action.ApplicationEditSupport;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.service.util.ServiceConstants;
import com.zoho.creator.service.util.ServiceCreatorUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Admin operations on the review of a platform app, which is addressed by its production link name
 * and its "-ide" and "-stage" siblings.
 */
public class AdminToolsImpl implements AdminTools {

    private static final Logger LOGGER = AdminToolsImpl.out;
    @Override
    public List<JSONObject> getplatformProductionReview(String appLinkName,String scopeId) throws Exception {
        try {
           ServiceCreatorBean devSCBean=(ServiceCreatorBean)BeanUtil.lookup("ServiceCreatorBeanST",scopeId);
            List<JSONObject> reviewDetails = new ArrayList<>();
            List<Column> limitColumns = Arrays.asList(new Column("Plan_Limit", "SERVICE_LIMIT_ID"), new Column("Plan_Limit", "SERVICE_PLAN_ID"), new Column("Plan_Limit", "MIN_COUNT"));
            List<Column> columnList = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "APPLICATION_NAME"), new Column("WebApplication", "STATUS"), new Column("WebApplication", "APP_TYPE"),new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), new Column("Service_Plan", "SERVICE_PLAN_ID"), new Column("Service_Plan", "NAME"), new Column("Service_Plan", "SERVICE_ID"), new Column("WebApplication", "CREATION_DATE"), new Column("WebApplication", "LINK_NAME"), new Column("Service_Branding", "SERVICE_ID"), new Column("Service_Branding", "SUBDOMAIN"), new Column("Service_Branding", "CUSTOM_DOMAIN"), new Column("Application_Properties", "APPLICATION_ID"), new Column("Application_Properties", "PROPERTY"), new Column("Application_Properties", "VALUE"));
            SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
            query.addSelectColumns(columnList);
            Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
            Join serviceJoin2 = new Join("Platform_Service", "Service_Plan", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            Join serviceJoin4 = new Join("Platform_Service", "Service_Account", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            Join serviceJoin5 = new Join("Platform_Service", "Service_Branding", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
        Join serviceJoin6 = new Join("WebApplication", "Application_Properties", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);

            // production, ide and stage apps share the link name with a suffix
            query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[]{appLinkName, appLinkName + "-ide", appLinkName + "-stage"}, 8));
            query.addJoin(serviceJoin1);
            query.addJoin(serviceJoin2);
            query.addJoin(serviceJoin4);
            query.addJoin(serviceJoin5);
            query.addJoin(serviceJoin6);
            Persistence userPersistence = AppCreatorUtil.getPersistence();
            DataObject dobj = userPersistence.get(query);
            SelectQuery limitQuery = new SelectQueryImpl(new Table("Plan_Limit"));
            limitQuery.addSelectColumns(limitColumns);
            DataObject limitObj = userPersistence.get(limitQuery);
            // Rows are ordered newest first by CREATION_DATE before the single-row lookups below.
            dobj.sortRows("WebApplication", new SortColumn[]{new SortColumn(new Column("WebApplication", "CREATION_DATE"), false)});
                Row stageWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName + "-stage", 0));
                Object stageAppId = stageWebApplicationRow.get("APPLICATION_ID");
                JSONObject json = new JSONObject();
            List<JSONObject> subScriptionObj = new ArrayList<>();
                Iterator<Row> servicePlanRows = null;
                Row platformServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), stageAppId, 0));
                servicePlanRows = dobj.getRows("Service_Plan", ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
                // Account counts are read from the service bean for the stage app's service, not
                // from the joined rows.
                Long operator = devSCBean.getService((Long)stageAppId).getServiceId();
                int usedSpace = devSCBean.getUsedServiceAccountCount(operator);
           int freeSpace =  devSCBean.getFreeServiceAccountCount(operator);
                // The name and the version are HTML-encoded before going into the JSON; the counts
                // are numbers and are put in as they are.
                json.put("App_Name", IAMEncoder.encodeHTML(stageWebApplicationRow.get("APPLICATION_NAME").toString()));
                Row platformIdeApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName + "-ide", 0));
                // Every count is taken from the "-ide" app, filtered by the type codes listed in
                // each query.
                Long pageComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{201, 4}, 8)), null, null);
                Long formComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(2), 0)), null, null);
                Long fieldComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{5, 7, 6, 33, 46, 48}, 8)), null, null);
                Long reportComponentCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(3), 0)), null, null);
                Long workflowsCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), new int[]{204, 202}, 8)), null, null);
                Long functionsCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(27), 0)), null, null);
                Long profilesCount = AppCreatorUtil.tableRowCount("Unique_Components", ZCCriteria.get(new Column("Unique_Components", "APPLICATION_ID"), platformIdeApp.get("APPLICATION_ID"), 0).and(ZCCriteria.get(new Column("Unique_Components", "TYPE"), Integer.valueOf(31), 0)), null, null);
        json.put("pageComponentCount", pageComponentCount);
                json.put("formComponentCount", formComponentCount);
                json.put("fieldComponentCount", fieldComponentCount);
                json.put("reportComponentCount", reportComponentCount);
                json.put("workflowsCount", workflowsCount);
                json.put("functionsCount", functionsCount);
                json.put("profilesCount", profilesCount);
            Row proWebApplicationRow = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), appLinkName, 0));
                Row proPlatformService = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proWebApplicationRow.get("APPLICATION_ID"), 0));
                ZCService proZCService=devSCBean.getService((Long)proWebApplicationRow.get("APPLICATION_ID"));
                int proUsedSpace =devSCBean.getUsedServiceAccountCount(proZCService.getServiceId());
                // Example: 3 production accounts and 1 stage account give "3(prod), 1(stage)".
                json.put("Spaces", String.valueOf(proUsedSpace) + "(prod), " + String.valueOf(usedSpace) + "(stage)");
                // Property 1607 holds the review status code as a string, and 1611 holds JSON with
                // a "Review_Sent" version; both are keyed to the stage app.
                Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(1607), 0)));
                Row appJsonRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(1611), 0)));
                // Stays "0.0" when the stage app has no 1611 property.
                String reviewSentVersion = "0.0";
                if (appJsonRow != null) {
                    JSONObject jsonObject = new JSONObject(String.valueOf(appJsonRow.get("VALUE")));
                    reviewSentVersion = IAMEncoder.encodeHTML(jsonObject.get("Review_Sent").toString());
                }
                json.put("reviewSentVersion", reviewSentVersion);
                // A missing 1607 row means no review was sent. A code outside 101..105 maps to an
                // empty string. A value that is not a number makes parseInt throw.
                String status = appProRow == null ? "Review Not Sent" : getStatus(Integer.parseInt(String.valueOf(appProRow.get("VALUE"))));
                json.put("Review_Status", status);
            reviewDetails.add(json);
            return reviewDetails;
        } catch (Exception e) {
            // The error is logged and rethrown, so callers still see the failure.
            LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] getReviewDetails error {0}", e);
            throw e;
        }
    }
    
    /**
     * Maps a stored 1607 code to its display text. Unknown codes give "".
     */
    private String getStatus(int status) {
        String reviewStatus = "";
        switch (status){
            case 101: {
                reviewStatus = "Success";
                break;
            }
            case 102: {
                reviewStatus = "Blocked";
                break;
            }
            case 103: {
                reviewStatus = "Require Changes";
                break;
            }
            case 104: {
                reviewStatus = "Sent";
                break;
            }
            case 105: {
                reviewStatus = "Error";
                break;
            }
            default:
                break;
        }
        return reviewStatus;
    }

    @Override
    public void updateReviewStatus(Long spaceId, String status, String proAppLinkName) throws Exception {
        String setup = PropertiesUtil.ZCProperties.get("setup");
        String emailId = ServiceConstants.ZCP_TEAM_EMAILID;
        CreatorUser loginUser = CreatorIAMUtil.getCurrentUser();
        String loginEmail = loginUser == null ? AppCreatorUtil.getLoginUserEmail() : loginUser.getPrimaryEmail();
        // On local and dev setups the mail goes to the person making the change instead of the
        // team address.
        if ("local".equals(setup) || "dev".equals(setup)) {
           emailId = loginEmail;
        }
        List<Column> columnList = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "LINK_NAME"), new Column("WebApplication", "APPLICATION_NAME"), new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), new Column("Application_Properties", "APPLICATION_ID"), new Column("Application_Properties", "PROPERTY"), new Column("Application_Properties", "VALUE"), new Column("Service_Approval", "SERVICE_APPROVAL_ID"), new Column("Service_Approval", "SERVICE_ID"), new Column("Service_Approval", "STATUS"), new Column("Service_Approval", "VERSION"));
        SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
        query.addSelectColumns(columnList);
        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
        Join serviceJoin2 = new Join("Platform_Service", "Service_Approval", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
        Join serviceJoin3 = new Join("WebApplication", "Application_Properties", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
        query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[]{proAppLinkName, proAppLinkName + "-ide", proAppLinkName + "-stage"}, 8));
        query.addJoin(serviceJoin1);
        query.addJoin(serviceJoin2);
        query.addJoin(serviceJoin3);
        Persistence userPersistence = AppCreatorUtil.getPersistence();
        DataObject dobj = userPersistence.get(query);
        Row platformStageWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-stage", 0));
        Long stageAppId = Long.parseLong(String.valueOf(platformStageWebApp.get("APPLICATION_ID")));
        Row platformProWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName, 0));
        Long proAppId = Long.parseLong(String.valueOf(platformProWebApp.get("APPLICATION_ID")));
        Row platformIdeWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-ide", 0));
        Long ideAppId = Long.parseLong(String.valueOf(platformIdeWebApp.get("APPLICATION_ID")));
        // "Approve" maps to 101, "Changes" to 103, and any other string, "Block" included, to 102.
        int value = status.equals("Approve") ? 101 : status.equals("Changes") ? 103 : 102;
        // This write does not change dobj. The 1611 read below still sees the values loaded before
        // this call.
        ApplicationProperties.addOrUpdateAppProperty(spaceId, stageAppId, 1607, String.valueOf((int)value));
        // The stage app must already have a 1611 property, or appProRow is null and the next line
        // throws.
        Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(1611), 0)));
        JSONObject jsonObject = new JSONObject(String.valueOf(appProRow.get("VALUE")));
        String version = String.valueOf(jsonObject.get("Review_Sent"));
        // "Block" maps to REVIEWFAILED, "Approve" to REVIEWSUCCESS, and anything else to
        // REQUIRE_CHANGES.
        int versionStatus = status.equals("Block") ? ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue() : status.equals("Approve") ? ServiceCreatorUtils.ServiceStatus.REVIEWSUCCESS.getIntValue() : ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue();
        Row platformProServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proAppId, 0));
        // Example: "2.3" gives "2.0". A version with no dot, such as "3", gives "3.0".
        String majorVersion = version.split("\\.")[0] + ".0";
        boolean commonUpdateQuery = false;
        List<Object> versionList = new ArrayList<>();
        UpdateQuery updateQuery;
        if (status.equals("Approve")) {
            // On approval, edit access is revoked on both the production and the ide app.
            ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", proAppId);
            ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", ideAppId);
            JSONObject proJson = new JSONObject();
            // Review_Success is set to the sent version, so both keys hold the same value
            // afterwards.
            proJson.put("Review_Sent", version);
            proJson.put("Review_Success", version);
            ApplicationProperties.addOrUpdateAppProperty(null, stageAppId, 1611, proJson.toString());
            // contains checks for ".0" anywhere in the version, so "2.0" takes the single-row
            // update, and so does "1.05".
            if (version.contains(".0")) {
                commonUpdateQuery = true;
            } else {
                // Sorting by SERVICE_APPROVAL_ID descending sets the order the loop below walks
                // the rows in.
                dobj.sortRows("Service_Approval", new SortColumn[]{new SortColumn(new Column("Service_Approval", "SERVICE_APPROVAL_ID"), false)});
                // The walk runs only while the major version's row still carries an upgrade,
                // failed or changes status. Otherwise only the sent version is updated.
                Criteria criteria1 = ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[]{ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue(), ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue(), ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue()}, 8);
                Row serviceApprovalCriteriaRow = dobj.getRow("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(new Column("Service_Approval", "VERSION"), (Object)majorVersion, 0)).and(criteria1));
                if (serviceApprovalCriteriaRow != null) {
                    // newest approvals first: update each one down to the major version
                    Iterator<Row> serviceApprovalRows1 = dobj.getRows("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0));
                    Row serviceApprovalRow;
                    // Example: with rows 2.0, 2.1 and 2.2, approving 2.2 updates 2.2, then 2.1,
                    // then 2.0, and stops once the major version's row is done. The loop also
                    // stops when the rows run out. The stop test uses equals, so it matches only
                    // when VERSION is stored as a String.
                    do {
                        if (!serviceApprovalRows1.hasNext()) {
                            break;
                        }
                        serviceApprovalRow = serviceApprovalRows1.next();
                        versionList.add(serviceApprovalRow.get("VERSION"));
                        updateQuery = new UpdateQueryImpl("Service_Approval");
                        // The update matches on service and version, so every row sharing that
                        // version gets the new status.
                        updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), serviceApprovalRow.get("VERSION"), 0)));
                        updateQuery.setUpdateColumn("STATUS", versionStatus);
                        userPersistence.update(updateQuery);
                    } while (!majorVersion.equals(serviceApprovalRow.get("VERSION")));
                } else {
                    commonUpdateQuery = true;
                }
            }
        } else {
            commonUpdateQuery = true;
        }
        // A single update that sets the status of the row or rows matching the exact sent version.
        if (commonUpdateQuery){
            updateQuery = new UpdateQueryImpl("Service_Approval");
            updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), (Object)version, 0)));
            updateQuery.setUpdateColumn("STATUS", versionStatus);
            userPersistence.update(updateQuery);
        }
            // The mail is sent only after every update has succeeded, because any exception thrown
            // above ends the method before this point. The subject reads, for example, "MyApp -
            // 2.1 Review".
            SendMailUtil.sendUserNotificationMails(DataModelConstants.mailApiEmailKey, emailId, platformStageWebApp.get("APPLICATION_NAME") + " - " + version + " Review", "Service_Name : " + platformStageWebApp.get("APPLICATION_NAME") + "\nVersion : " + version + "\nReview Status : " + status + "\nUpdate for scope : " + spaceId + "\nStatus Updated by : " + loginEmail, (String)null, (String)null, (String)null, "SSL request", (String)null, "", "", false);
        }


}
