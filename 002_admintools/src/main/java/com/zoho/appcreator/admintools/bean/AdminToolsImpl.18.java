/*
 * Handles two admin operations on platform services. updateReviewStatus records a review decision
 * for a service whose apps share a base link name and carry the "-ide" and "-stage" suffixes. It
 * writes the decision into the stage app's properties, sets status on the production service's
 * Service_Approval rows, and mails a summary. getInstalledPackages builds one HTML-encoded JSON
 * summary per platform app in a scope, covering versions, plans, account counts and domains. Each
 * method runs one joined select into a DataObject, then picks rows from it in memory, so every
 * later lookup sees only data as it was at query time.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ServiceCreatorBean;
import com.adventnet.appcreator.user.CreatorUser;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.ApplicationProperties;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.CreatorIAMUtil;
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
import com.zoho.creator.config.util.PropertiesUtil;
import com.zoho.creator.edit.action.ApplicationEditSupport;
import com.zoho.creator.edit.util.ServiceUtil;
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
 * Holds no per-call state besides the logger, so each call builds its own query and persistence
 * handle.
 */
public class AdminToolsImpl implements AdminTools {

    private static final Logger LOGGER = AdminToolsImpl.out;

    /**
     * Needs all three apps (base, "-ide", "-stage") and the stage app's property 1611 row with a
     * "Review_Sent" JSON key. That version string is the one that gets reviewed. The status
     * argument is compared to "Approve", "Changes" and "Block", and any other string falls into
     * the non-approve branches.
     */
    @Override
    public void updateReviewStatus(Long spaceId, String status, String proAppLinkName) throws Exception {
        String setup = PropertiesUtil.ZCProperties.get("setup");
        String emailId = ServiceConstants.ZCP_TEAM_EMAILID;
        CreatorUser loginUser = CreatorIAMUtil.getCurrentUser();
        // When no current IAM user is resolved, the login email comes from AppCreatorUtil instead,
        // so the mail body always has an updater.
        String loginEmail =  loginUser == null ? AppCreatorUtil.getLoginUserEmail() : loginUser.getPrimaryEmail();
        // Review mail goes to the fixed team address, except on "local" or "dev" setups, where it
        // goes back to the user who made the change.
        if ("local".equals(setup) || "dev".equals(setup)) {
            emailId = loginEmail;
        }
        List<Column> columnList = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "LINK_NAME"), new Column("WebApplication", "APPLICATION_NAME"),
                new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), 
                new Column("Application_Properties", "APPLICATION_ID"), new Column("Application_Properties", "PROPERTY"), new Column("Application_Properties", "VALUE"),
                new Column("Service_Approval", "SERVICE_APPROVAL_ID"), new Column("Service_Approval", "SERVICE_ID"), new Column("Service_Approval", "STATUS"),
                new Column("Service_Approval", "VERSION"));
        // A single query loads the three apps with their services, approvals and properties. Every
        // later getRow/getRows reads from this snapshot, not from the database.
        SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
        query.addSelectColumns(columnList);
        Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
        Join serviceJoin2 = new Join("Platform_Service", "Service_Approval", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
        Join serviceJoin3 = new Join("WebApplication", "Application_Properties", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
        // Limits the fetch to the three sibling apps, so rows for other services never enter the
        // DataObject.
        query.setCriteria(ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), new String[]{proAppLinkName, proAppLinkName + "-ide", proAppLinkName + "-stage"}, 8));
        query.addJoin(serviceJoin1);
        query.addJoin(serviceJoin2);
        query.addJoin(serviceJoin3);
        Persistence userPersistence = AppCreatorUtil.getPersistence();
        DataObject dobj = userPersistence.get(query);
        // getRow can yield null (see the check further down), so a missing stage, base or ide app
        // stops the method here, before anything is written.
        Row platformStageWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-stage", 0));
        Long stageAppId = Long.parseLong(String.valueOf(platformStageWebApp.get("APPLICATION_ID")));
        Row platformProWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName, 0));
        Long proAppId = Long.parseLong(String.valueOf(platformProWebApp.get("APPLICATION_ID")));
        Row platformIdeWebApp = dobj.getRow("WebApplication", ZCCriteria.get(new Column("WebApplication", "LINK_NAME"), proAppLinkName + "-ide", 0));
        Long ideAppId = Long.parseLong(String.valueOf(platformIdeWebApp.get("APPLICATION_ID")));

        // Maps the decision to the value stored in property 1607 of the stage app: "Approve" gives
        // 101, "Changes" gives 103, and "Block" or any other string gives 102.
        int value = status.equals("Approve") ? 101 : status.equals("Changes") ? 103 : 102;
        ApplicationProperties.addOrUpdateAppProperty(spaceId, stageAppId, 1607, String.valueOf(value));
        Row appProRow = dobj.getRow("Application_Properties", ZCCriteria.get(new Column("Application_Properties", "APPLICATION_ID"), stageAppId, 0).and(ZCCriteria.get(new Column("Application_Properties", "PROPERTY"), 1611, 0)));
        JSONObject jsonObject = new JSONObject(String.valueOf(appProRow.get("VALUE")));
        String version = String.valueOf(jsonObject.get("Review_Sent"));
        // "Block" gives REVIEWFAILED and "Approve" gives REVIEWSUCCESS. Everything else, including
        // "Changes" and unknown strings, gives REQUIRE_CHANGES, so an unknown status gets 102
        // above but REQUIRE_CHANGES here.
        int versionStatus = status.equals("Block") ? ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue() : status.equals("Approve") ? ServiceCreatorUtils.ServiceStatus.REVIEWSUCCESS.getIntValue() : ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue();
        // Approval rows are tied to the base (production) app's service, not to the stage app that
        // holds the properties.
        Row platformProServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), proAppId, 0));
        // Keeps only the part before the first dot: "2.3" becomes "2.0", and a version with no
        // dot, such as "2", also becomes "2.0".
        String majorVersion = version.split("\\.")[0] + ".0";
        boolean commonUpdateQuery = false;
        List<Object> versionList = new ArrayList<>(); 
        if(status.equals("Approve")){
            // Approval revokes edit support on both the production and ide apps; the stage app is
            // left as is.
            ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", proAppId);
            ApplicationEditSupport.appEditSupport(String.valueOf(spaceId), "revoke", ideAppId);
            JSONObject proJson = new JSONObject();
            proJson.put("Review_Sent", version);
            proJson.put("Review_Success", version);
            // Replaces the whole 1611 JSON, so any other keys it held are dropped and both keys
            // now name the approved version.
            ApplicationProperties.addOrUpdateAppProperty(null, stageAppId, 1611, proJson.toString());
            // Any version containing ".0", such as "2.0" or "2.05", takes the single-row update
            // below instead of the walk over minor versions.
            if(version.contains(".0")){
                commonUpdateQuery = true;
            }
            else{
                dobj.sortRows("Service_Approval", new SortColumn[] { new SortColumn(new Column("Service_Approval", "SERVICE_APPROVAL_ID"), false) });
                // The walk runs only when the major version's approval row is still in one of
                // these three pending or rejected states.
                Criteria criteria1 = ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[] { ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue(), ServiceCreatorUtils.ServiceStatus.REVIEWFAILED.getIntValue(), ServiceCreatorUtils.ServiceStatus.REQUIRE_CHANGES.getIntValue() }, 8);
                Row serviceApprovalCriteriaRow = dobj.getRow("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0)
                .and(ZCCriteria.get(new Column("Service_Approval", "VERSION"), majorVersion, 0)).and(criteria1));
                // With no such row, only the reviewed version's own row is updated, through the
                // common update.
                if(serviceApprovalCriteriaRow != null){
                    // Rows are sorted newest first; update each version down to the major version
                    Iterator<Row> serviceApprovalRows1 = dobj.getRows("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0));
                    while (serviceApprovalRows1.hasNext()) {
                        Row serviceApprovalRow = serviceApprovalRows1.next();
                        versionList.add(serviceApprovalRow.get("VERSION"));
                        UpdateQuery updateQuery = new UpdateQueryImpl("Service_Approval");
                        // Each update matches SERVICE_ID and VERSION in the database, so every row
                        // with that version is updated, not just the iterated one. The in-memory
                        // snapshot keeps its old statuses.
                        updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), serviceApprovalRow.get("VERSION"), 0)));
                        updateQuery.setUpdateColumn("STATUS", versionStatus);
                        userPersistence.update(updateQuery);
                        // Stops once the major version row has been updated. For rows ordered 2.3,
                        // 2.2, 2.1, 2.0, 1.0 and version 2.3, the walk updates 2.3 down to 2.0 and
                        // leaves 1.0 untouched. If no row equals the major version, every row of
                        // the service is updated.
                        if(majorVersion.equals(serviceApprovalRow.get("VERSION"))){
                            break;
                        }
                    }
                }
                else{
                    commonUpdateQuery = true;
                }
            }
        }
        else{
            commonUpdateQuery = true;
        }
        // Reached for non-approve decisions, for ".0" approvals, and for approvals whose major row
        // is not pending. It sets only the reviewed version's rows to versionStatus.
        if(commonUpdateQuery){
            UpdateQuery updateQuery = new UpdateQueryImpl("Service_Approval");
            updateQuery.setCriteria(ZCCriteria.get(Column.getColumn("Service_Approval", "SERVICE_ID"), platformProServiceRows.get("SERVICE_ID"), 0).and(ZCCriteria.get(Column.getColumn("Service_Approval", "VERSION"), version, 0)));
            updateQuery.setUpdateColumn("STATUS", versionStatus);
            userPersistence.update(updateQuery);

        }
        // Subject is "<stage app name> - <version> Review". The body lists name, version, raw
        // status text, scope and updater, each on its own line.
        SendMailUtil.sendUserNotificationMails(DataModelConstants.MAILAPIEMAIL_KEY, emailId, platformStageWebApp.get("APPLICATION_NAME") + " - " + version + " Review", "Service_Name : " + (platformStageWebApp.get("APPLICATION_NAME") + "\nVersion : " + version + "\nReview Status : " + status + "\nUpdate for scope : " + spaceId + "\nStatus Updated by : " + loginEmail), null, null, null, "SSL request", null, "", "", false);
    }

    /**
     * An empty appLinkName lists every platform app in the scope. A non-empty one restricts the
     * list to that app and its "-stage" and "-ide" siblings, so up to three entries. The bean
     * lookup and persistence are both bound to scopeId.
     */
    @Override
    public List<JSONObject> getInstalledPackages(Long scopeId, String appLinkName) throws Exception {
        try {
            ServiceCreatorBean devSCBean = (ServiceCreatorBean) BeanUtil.lookup("ServiceCreatorBeanST", scopeId.toString());
            List<JSONObject> serviceDetails = new ArrayList<>();
            List<Column> list = Arrays.asList(new Column("WebApplication", "APPLICATION_ID"), new Column("WebApplication", "APPLICATION_NAME"), new Column("Platform_Service", "SERVICE_ID"), new Column("Platform_Service", "APPLICATION_ID"), new Column("Platform_Service", "IS_ZOHO_SERVICE"),
                    new Column("Service_Plan", "SERVICE_PLAN_ID"), new Column("Service_Plan", "NAME"), new Column("Service_Plan", "SERVICE_ID"), new Column("Service_Account", "SERVICE_ID"), 
                    new Column("Service_Approval", "SERVICE_APPROVAL_ID"), new Column("Service_Approval", "SERVICE_ID"), new Column("Service_Approval", "STATUS"), new Column("Service_Approval", "VERSION"), new Column("WebApplication", "CREATION_DATE"), new Column("Service_Branding", "SERVICE_ID"), new Column("Service_Branding", "SUBDOMAIN"), new Column("Service_Branding", "CUSTOM_DOMAIN"));
            SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
            query.addSelectColumns(list);
            Join serviceJoin1 = new Join("WebApplication", "Platform_Service", new String[]{"APPLICATION_ID"}, new String[]{"APPLICATION_ID"}, 1);
            Join serviceJoin2 = new Join("Platform_Service", "Service_Plan", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            Join serviceJoin3 = new Join("Platform_Service", "Service_Approval", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            Join serviceJoin4 = new Join("Platform_Service", "Service_Account", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            Join serviceJoin5 = new Join("Platform_Service", "Service_Branding", new String[]{"SERVICE_ID"}, new String[]{"SERVICE_ID"}, 1);
            // Only apps whose SERVICE column equals the platform service type are listed, whatever
            // link name is given.
            Criteria cri = ZCCriteria.get(new Column("WebApplication", "SERVICE"), ServiceUtil.SERVICE_TYPE_PLATFORM, 0);
            if(!appLinkName.isEmpty()){
                cri = cri.and(ZCCriteria.get(new Column("WebApplication","LINK_NAME"), new String[]{appLinkName , appLinkName+"-stage" , appLinkName+"-ide"}, 8));
            }
            query.setCriteria(cri);
            query.addJoin(serviceJoin1);
            query.addJoin(serviceJoin2);
            query.addJoin(serviceJoin3);
            query.addJoin(serviceJoin4);
            query.addJoin(serviceJoin5);
            Persistence userPersistence = AppCreatorUtil.getPersistence(scopeId.toString());
            DataObject dobj = userPersistence.get(query);
            // Sorted by CREATION_DATE with the ascending flag false, so the result list puts the
            // most recently created apps first.
            dobj.sortRows("WebApplication", new SortColumn[] { new SortColumn(new Column("WebApplication", "CREATION_DATE"), false) });
            Iterator<Row> webApplicationRows = dobj.getRows("WebApplication");
            while (webApplicationRows.hasNext()) {
                List<Object> planList = new ArrayList<>(); 
                JSONObject json = new JSONObject();
                Row webApplicationRow = webApplicationRows.next();
                Long appId = (Long) webApplicationRow.get("APPLICATION_ID");
                ZCService zcservice = devSCBean.getService(appId);
                Iterator<Row> servicePlanRows = null;
                // A service with no resolvable type is treated as DEVELOPMENT, which gives it "-"
                // for versions and the default domain.
                ServiceCreatorUtils.ServiceType type = ServiceCreatorUtils.getServiceType(appId, String.valueOf(scopeId));
                type = type == null ? ServiceCreatorUtils.ServiceType.DEVELOPMENT : type;
                Row platformServiceRows = dobj.getRow("Platform_Service", ZCCriteria.get(new Column("Platform_Service", "APPLICATION_ID"), webApplicationRow.get("APPLICATION_ID"), 0));
                // Re-sorting approvals by descending id on each pass lets the getRow calls below
                // pick the newest approval that matches each status filter.
                dobj.sortRows("Service_Approval", new SortColumn[] { new SortColumn(new Column("Service_Approval", "SERVICE_APPROVAL_ID"), false) });
                if(type.equals(ServiceCreatorUtils.ServiceType.PRODUCTION)){
                    Row serviceApprovalRows = dobj.getRow("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0)
                        .and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue(), 0)));
                    // A production service with no PUBLISHED row reports "0.0". That value is also
                    // the fallback for the two version fields below.
                    Object Published_Version = serviceApprovalRows != null ? IAMEncoder.encodeHTML(serviceApprovalRows.get("VERSION").toString()) : "0.0";
                    json.put("Published_Version", Published_Version);
                    // Production_Version is the newest row in PRODUCTION_UPGRADE, PUBLISHED or
                    // CLIENT_UPGRADE. Because PUBLISHED is in this set, it equals
                    // Published_Version unless a newer upgrade row exists.
                    Row serviceApprovalRows1 = dobj.getRow("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0)
                            .and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), new Integer[] { ServiceCreatorUtils.ServiceStatus.PRODUCTION_UPGRADE.getIntValue(), ServiceCreatorUtils.ServiceStatus.PUBLISHED.getIntValue(), ServiceCreatorUtils.ServiceStatus.CLIENT_UPGRADE.getIntValue() }, 8)));
                    json.put("Production_Version", serviceApprovalRows1 != null ? IAMEncoder.encodeHTML(serviceApprovalRows1.get("VERSION").toString()) : Published_Version);
                    // Stage_Version is the newest STAGE_UPGRADE row, or the published version when
                    // no stage upgrade is recorded.
                    Row serviceApprovalRows2 = dobj.getRow("Service_Approval", ZCCriteria.get(new Column("Service_Approval", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0)
                            .and(ZCCriteria.get(new Column("Service_Approval", "STATUS"), ServiceCreatorUtils.ServiceStatus.STAGE_UPGRADE.getIntValue(), 0)));
                    json.put("Stage_Version", serviceApprovalRows2 != null ? IAMEncoder.encodeHTML(serviceApprovalRows2.get("VERSION").toString()) : Published_Version);                        
                }
                else{
                    // Every type other than PRODUCTION shows "-" for all three versions, though
                    // only DEVELOPMENT also hides the default domain below.
                    json.put("Published_Version", "-");
                    json.put("Production_Version", "-");
                    json.put("Stage_Version", "-");
                }
                servicePlanRows = dobj.getRows("Service_Plan", ZCCriteria.get(new Column("Service_Plan", "SERVICE_ID"), platformServiceRows.get("SERVICE_ID"), 0));
                while (servicePlanRows.hasNext()) {
                    Row plan = servicePlanRows.next();
                    // Plan names are compared exactly, so only a plan named "Free Plan" is left
                    // out of Pricing_Plans.
                    if (!plan.get("NAME").equals("Free Plan")) {
                        planList.add(IAMEncoder.encodeHTML(plan.get("NAME").toString()));
                    }
                }
                json.put("Service_Name", IAMEncoder.encodeHTML(webApplicationRow.get("APPLICATION_NAME").toString()));
                json.put("Pricing_Plans", planList);
                // Account counts come from the scope's ServiceCreatorBean through the service id
                // of the ZCService, not from the joined Service_Account rows.
                int freeSpace = devSCBean.getFreeServiceAccountCount(zcservice.getServiceId());
                int usedSpace = devSCBean.getUsedServiceAccountCount(zcservice.getServiceId());
                json.put("freeSpace", freeSpace);
                json.put("usedSpace", usedSpace);

                Row platformServiceBrandingRow = dobj.getRow("Service_Branding",ZCCriteria.get(new Column("Service_Branding", "SERVICE_ID"),platformServiceRows.get("SERVICE_ID"),0));
                // For non-DEVELOPMENT types, this appends a rebrand suffix to the branding
                // SUBDOMAIN. A true IS_ZOHO_SERVICE flag uses "creatorsuffixdomainname" and a
                // false one uses "platformliveurl", so a branding row must exist for such
                // services.
                json.put("Default_Domain", 
                    type.equals(ServiceCreatorUtils.ServiceType.DEVELOPMENT) ? "-" : 
                        IAMEncoder.encodeHTML(platformServiceBrandingRow.get("SUBDOMAIN").toString()) +
                        (((Boolean) platformServiceRows.get("IS_ZOHO_SERVICE")).booleanValue() ? BusinessUtil.getRebrandValForKey("creatorsuffixdomainname") : BusinessUtil.getRebrandValForKey("platformliveurl")));
                // A null CUSTOM_DOMAIN shows as "-"; any other value is HTML-encoded like the
                // other text fields.
                json.put("Custom_Domain",platformServiceBrandingRow.get("CUSTOM_DOMAIN") == null ? "-" : IAMEncoder.encodeHTML(platformServiceBrandingRow.get("CUSTOM_DOMAIN").toString()));
                serviceDetails.add(json);
            }
            return serviceDetails;
        } catch (Exception e) {
            // Logs the failure at SEVERE and rethrows it, so callers still get the original
            // exception and no partial list is returned.
            LOGGER.log(Level.SEVERE, "[ZCP][ADMIN TOOL] platformUserConsole error {0}", e);
            throw e;
        }
    }
}
