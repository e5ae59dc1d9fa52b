/*
 * Admin-tool operations over one scope's persistence: moving the account holder to another user,
 * checking and correcting record and file-attachment usage counters, fetching scripts and package
 * paths, and reading the latest pricing transaction. Most methods delegate straight to AppDao,
 * AppCreatorUtil or other utilities. The rest build DataObject queries, change rows in memory and
 * write them back with a single update call. externalAdminChange is meant to run twice: first as a
 * lookup that returns the from/to user details, then as an update that takes those same keys back
 * as input.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.gensrc.GenerateWorkFlow;
import com.adventnet.appcreator.gensrc.util.GenerationUtil;
import com.adventnet.appcreator.usagelimit.CalculateLimit;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.IndexIdFieldUtil;
import com.adventnet.appcreator.util.OrgUtil;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.appcreator.admintools.dao.TaskMigration;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.user.CreatorUser;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.deluge.populate.FilePopulationUtil;
import com.zoho.creator.deluge.util.DBToFileConversion;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Package_Versions;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.file.FileVersionInfo;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.operations.ReportOperationsBean;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.meta.AddOn;
import com.zoho.creator.pricing.operation.AddOnOperation;
import com.zoho.creator.pricing.usagelimit.RecordCountUtil;
import com.zoho.creator.pricing.usagelimit.UsageLimit;
import com.zoho.creator.pricing.util.PricingUtil;
import com.zoho.creator.pricing.wrapper.ZCPlanMeta;
import com.zoho.zcpi.pricing.constants.PricingConstants;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-instance state, so one instance can serve every call; the only shared member is the
 * static logger.
 */
public class AdminToolsImpl implements AdminTools {


    /**
     * Used by the methods that catch exceptions, log them, and then return an empty or partial
     * result instead of rethrowing.
     */
    private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());

    /**
     * With isUpdate false, returns the current ROLE "1" user as fromZUID, fromEmail and fromName,
     * plus toZUID, toEmail and toName resolved from toEmail. With isUpdate true, it reads
     * fromZUID, toZUID, toEmail and toName from details and rewrites that user row. isUpdate is
     * unboxed, so it must not be null.
     */
    @Override
    public Map<String, String> externalAdminChange(Map<String, String> details, Boolean isUpdate) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        String toZUID = "";
        String scopeId = details.get("scopeId");
        String toEmail = details.get("toEmail");
        // A missing serviceId becomes 0; a value that is not numeric throws NumberFormatException
        // before any query runs.
        int serviceId = details.get("serviceId") != null ? Integer.parseInt(details.get("serviceId")) : 0;
        Persistence pers = AppCreatorUtil.getPersistence(scopeId);
        SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
        myUsersQuery.addSelectColumn(new Column(null, "*"));
        // Both branches start from the ROLE "1" filter; only the update branch narrows it further
        // by the old ZUID.
        Criteria cri1 = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);
        if (isUpdate) {
            String fromZUID = details.get("fromZUID");
            toZUID = details.get("toZUID");
            cri1 = cri1.and(new Column("MyUsers", "ZUID"), fromZUID, 0);
            myUsersQuery.setCriteria(cri1);
            DataObject dObj = pers.get(myUsersQuery);
            // getRow returns one matching row or null. When fromZUID matches nothing, no row
            // changes, yet MoveApp is still reported as Success.
            Row updatedRow = dObj.getRow("MyUsers");
            if (updatedRow != null) {
                updatedRow.set("ZUID", toZUID);
                updatedRow.set("EMAIL_ID", toEmail);
                // TEMP_EMAIL_ID is set to the same address as EMAIL_ID, so the two stay in step
                // after the move.
                updatedRow.set("TEMP_EMAIL_ID", toEmail);
                updatedRow.set("USER_NAME", details.get("toName"));
                dObj.updateRow(updatedRow);
                // The row change only reaches the database here; dObj.updateRow alone affects just
                // the in-memory DataObject.
                pers.update(dObj);
                // scopeId must parse as a long here. The service-org member is written from the
                // updated row, so it receives the new ZUID together with the row's existing ROLE.
                if (SpaceUtil.isServiceOrgExists(Long.parseLong(scopeId))) {
                    SpaceUtil.addOrUpdateServiceOrgMember(Long.valueOf(Long.parseLong(scopeId)), Long.valueOf(Long.parseLong(String.valueOf(updatedRow.get("ZUID")))), Integer.parseInt(String.valueOf(updatedRow.get("ROLE"))), null);
                }
            }
            result.put("MoveApp", "Success");
        } else {
            myUsersQuery.setCriteria(cri1);
            Row row = pers.get(myUsersQuery).getRow("MyUsers");
            // The from* keys are added only when a ROLE "1" row exists, so callers must be ready
            // for them to be missing.
            if (row != null) {
                result.put("fromZUID", row.get("ZUID").toString());
                result.put("fromEmail", row.get("EMAIL_ID").toString());
                result.put("fromName", row.get("USER_NAME").toString());
            }
            CreatorUser user;
            user = CreatorIAMUtil.getUserByEmailId(toEmail);
            if (user != null) {
                toZUID = String.valueOf(user.getZuid());
                String toName = SpaceUtil.getScreenNameFromZid(toZUID);
                // The screen name is the first choice; when SpaceUtil has none, a name generated
                // from the IAM user is used, so toName is filled in whenever the user is found.
                if (toName == null) {
                    toName = CreatorIAMUtil.generateUserName(user);
                }
                result.put("toZUID", toZUID);
                result.put("toEmail", toEmail);
                result.put("toName", toName);
            }
            // serviceId is always returned, as "0" when it was not supplied, even if neither user
            // was found.
            result.put("serviceId", String.valueOf(serviceId));
        }
        return result;
    }

    /**
     * Puts two readings side by side for each bucket, so a stale counter can be spotted. curUsage
     * is the total recomputed by RecordCountUtil, and curUsageintable is the stored usage counter.
     * Key 1 holds the production bucket and key 2 the stage bucket. For example, a curUsage of 120
     * against a curUsageintable of 100 shows the stored counter is 20 records behind.
     */
    @Override
    public Map<Integer, Map<String, Object>> getRecordCount() throws Exception {
        Map<Integer, Map<String, Object>> resultMap = new HashMap<>();
        Map<String,Object> productionMap = new HashMap<>();
        Map<String,Object> stageMap = new HashMap<>();
        int curStageUsage=RecordCountUtil.getTotalRecordCount(2);
        Long curStageUsageintable = UsageLimit.getCurrentCount(Limit.RECORDS, 2);
        int curProductionUsage=RecordCountUtil.getTotalRecordCount(1);
        Long curProductionUsageintable = UsageLimit.getCurrentCount(Limit.RECORDS, 1);
        productionMap.put("curUsage",curProductionUsage);
        productionMap.put("curUsageintable",curProductionUsageintable);
        stageMap.put("curUsage",curStageUsage);
        stageMap.put("curUsageintable",curStageUsageintable);
        resultMap.put(1,productionMap);
        resultMap.put(2,stageMap);
        return resultMap;
    }

    /**
     * Overwrites the stored RECORDS usage counters with the given values, so that
     * updateRecordLimit can correct the drift that getRecordCount reports. The method returns true
     * whether or not any row was found to update.
     */
    @Override
    public boolean updateRecordLimit(Long productionRecords, Long stageRecords) throws Exception {
        Persistence persistence = ZohoCreatorUtil.getPersistence();
        SelectQuery usageQuery = new SelectQueryImpl(new Table("ZCUsage_Limit"));
        usageQuery.addSelectColumn(new Column("ZCUsage_Limit", "USAGE_ID"));
        usageQuery.addSelectColumn(new Column("ZCUsage_Limit", "USAGE_BUCKET"));
        usageQuery.addSelectColumn(new Column("ZCCurrent_Usage", "USAGE_ID"));
        usageQuery.addSelectColumn(new Column("ZCCurrent_Usage", "CURRENT_USAGE"));
        // Joins each usage-limit row to its current-usage row on USAGE_ID. The DataObject then
        // holds both tables, and the later getRow calls can follow a limit row to its
        // current-usage row.
        usageQuery.addJoin(new Join("ZCUsage_Limit", "ZCCurrent_Usage", new String[]{"USAGE_ID"}, new String[]{"USAGE_ID"}, 2));
        usageQuery.setCriteria(ZCCriteria.get(new Column("ZCUsage_Limit", "LIMIT_KEY"), Limit.RECORDS.getLimitId(), 0));
        DataObject usageObj = persistence.get(usageQuery);
        boolean isUpdateNeeded = false;

        // Buckets are picked from the fetched DataObject in memory, with no extra queries. Bucket
        // 1 receives productionRecords and bucket 2 receives stageRecords.
        Row productionZCUsageRow = usageObj.getRow("ZCUsage_Limit", ZCCriteria.get(new Column("ZCUsage_Limit", "USAGE_BUCKET"), Integer.valueOf(1), 0));
        if (productionZCUsageRow != null) {
            Row productionCurrRow = usageObj.getRow("ZCCurrent_Usage", productionZCUsageRow);
            if (productionCurrRow != null) {
                productionCurrRow.set("CURRENT_USAGE", productionRecords);
                usageObj.updateRow(productionCurrRow);
                isUpdateNeeded = true;
            }
        }
        Row stageZCUsageRow = usageObj.getRow("ZCUsage_Limit", ZCCriteria.get(new Column("ZCUsage_Limit", "USAGE_BUCKET"), Integer.valueOf(2), 0));
        if (stageZCUsageRow != null) {
            Row stageCurrentRow = usageObj.getRow("ZCCurrent_Usage", stageZCUsageRow);
            if (stageCurrentRow != null) {
                stageCurrentRow.set("CURRENT_USAGE", stageRecords);
                usageObj.updateRow(stageCurrentRow);
                isUpdateNeeded = true;
            }
        }
        // Writes to the database once, and only when at least one current-usage row was changed;
        // if neither bucket exists, nothing is sent.
        if(isUpdateNeeded){
            persistence.update(usageObj);
        }
        return true;

    }

    /**
     * Combines the computed field counts from CalculateLimit with the FILE_ATTACHMENTS plan
     * maximum and the stored counter for bucket 1, all in one table for display.
     */
    @Override
    public Hashtable<String, Long> getFileCount(String scopeid) throws Exception {

        CalculateLimit calculateLimitObj = CalculateLimit.getInstance();
        Map<String, Long> valueMap = calculateLimitObj.getFileCount(scopeid);
        Hashtable<String, Long> retVal = new Hashtable<String, Long>();
        Long maximumCount = ZCPlanMeta.getInstance().getMaxLimit(Limit.FILE_ATTACHMENTS,1);
        Long currentCount   = null;
        Long msgoption = 0l;
        currentCount = UsageLimit.getCurrentCount(Limit.FILE_ATTACHMENTS, 1);
        // The message flag becomes 1 only when the stored counter is exactly 1, and stays 0
        // otherwise.
        if(currentCount.equals(1l)){
            msgoption = 1l;
        }
        retVal.put("Fileupload Field Count", valueMap.get("file_upload_field"));
        retVal.put("Image Field Count", valueMap.get("image_field"));
        retVal.put("Calculated Count", valueMap.get("calculated_count"));
        retVal.put("Maximum Storage Limit", maximumCount);
        retVal.put("Current Count In Db", currentCount);
        retVal.put("Misconfiguration Message", msgoption);
        return retVal;
    }

    /**
     * Thin delegations to AppDao follow; each passes its arguments through unchanged and returns
     * or throws whatever AppDao does.
     */
    @Override
    public boolean updateUserProperty(String username, int styleID, int selectedvalue) throws Exception {
        return AppDao.updateUserProperty(username, styleID, selectedvalue);
    }

    @Override
    public boolean deleteUserProperty(String userName, int featureId) throws Exception {
        return AppDao.deleteUserProperty(userName, featureId);
    }

    @Override
    public Map<String, Object> recordCountForApp(String callbackUrl) throws Exception{
        // The second argument to AppDao is always null from this entry point.
        return AppDao.recordCountForApp(callbackUrl, null);
    }

    @Override
    public JSONObject fetchRecordCountForAllApps(int startIndex, int offset, boolean appCountRequired) throws Exception{
        return AppDao.fetchRecordCountForAllApps(startIndex, offset, appCountRequired);
    }

    @Override
    public List getCorruptedCompList(String userName, Long appId) throws Exception {
        return AppDao.getCorruptedCompList(userName, appId);
    }

    @Override
    public List correctForAllUsers(String ownername) throws Exception  {
        return AppDao.correctForAllUsers(ownername);

    }
    @Override
    public boolean generateJavaSrc(String userName, String appLinkName) throws Exception{
        return AppDao.generateJavaSrc(userName, appLinkName);
    }

    @Override
    public InputStream getFileAsStream(String appOwnerZuid, String appOwnerDisp, String filePath) throws Exception
    {
        return AppCreatorUtil.getFileAsStream(appOwnerZuid, appOwnerDisp, filePath);
    }

    /**
     * Storage is done through AppCreatorUtil.addEncryptedFile, and the string it returns is passed
     * back unchanged.
     */
    @Override
    public String addfile(String appOwner, InputStream inputStream, String filePath) throws Exception {
        return AppCreatorUtil.addEncryptedFile(appOwner, inputStream, filePath);
    }

    @Override
    public void getReportSchemaDetails(String appLinkName,String reportLinkName) throws Exception{

        // The report bean is looked up on every call instead of being cached, and its result is
        // not returned.
        ReportOperationsBean rob = (ReportOperationsBean)BeanUtil.lookup("ReportOperationsBean");
        rob.getReportSchemaDetails(appLinkName,reportLinkName);

    }

    @Override
    public String setRecLnkIdAsUniqueKey(long formid,int operation) throws DataAccessException{
        return IndexIdFieldUtil.setUniqueKey(formid,operation);
    }

    /*Adds or updates org application owner.
     */
    @Override
    public void addOrUpdateOrgAppOwner(Long newAppId, String ownerZuidStr) {
        try {
            Criteria crit = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);
            Row row = AppCreatorUtil.getPersistence().get("MyUsers", crit).getRow("MyUsers");
            Long userId = (Long) row.get("USER_ID");
            OrgUtil.addOrUpdateOrgAppOwner(newAppId, userId);
        }catch (Exception e){
            out.log(Level.SEVERE, "Exception", e);
        }
    }

    @Override
    public Long getFormLinkId(String userName, String appLinkName, String formLinkName) throws Exception{

        return AppDao.getFormLinkId(userName, appLinkName, formLinkName);
    }

    /**
     * Returns the script text under "script". When isNewPopulation is true, it also returns the
     * file version under "version". Any exception is logged at INFO and the map comes back empty,
     * because the puts happen only after every step has succeeded.
     */
    @Override
    public Map getScript(String scopeid,String appLinkName, Long fileID, boolean isNewPopulation) {
        Map scriptDetail = new HashMap();
        try {
            MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
            ZCApplication app = mmb.getApplication(appLinkName);
            Long appID = app.getApplicationId();
            if(isNewPopulation) {
                CreatorFileAPI fileAPI = CreatorFileAPI.getInstance();
                List<FileVersionInfo> fileVersions = fileAPI.getAllFileVersions(fileID);
                // The version defaults to 1 only when no version list is returned. An empty list
                // makes get(0) throw, which ends in the catch block.
                double version=1;
                if(fileVersions != null){
                    FileVersionInfo fileDetails = fileVersions.get(0);
                    version=fileDetails.getVersion();
                }
                String tempStr = FilePopulationUtil.generateFileContent(fileID, Long.valueOf(scopeid));
                // The file content is generated first and then passed through swapFields together
                // with the application id, so swapFields works on text that already exists.
                String workflowStr = FilePopulationUtil.swapFields(tempStr, fileID, appID, Long.valueOf(scopeid), false);
                scriptDetail.put("script",workflowStr);
                scriptDetail.put("version",version);
            }
            else {
                GenerateWorkFlow gwFlow = new GenerateWorkFlow();
                Vector ve = gwFlow.generateUserWorkflow(appID, fileID);
                StringBuffer sb = new StringBuffer();
                // The workflow vector is flattened into one buffer starting at index 0, and its
                // newlines are then turned into <br> for HTML display.
                GenerationUtil.generateBufferFromVector(sb, ve, 0);
                String result = sb.toString();
                scriptDetail.put("script",result.replace("\n", "<br>"));
            }
        }catch(Exception e){
            out.log(Level.INFO,"Error while getting script for "+ scopeid + " : file Id : "+ fileID+"\n"+e.getMessage(),e );
        }
        return scriptDetail;
    }

    /**
     * Only the service name "zohoinvoice" is handled; for any other name an empty map is returned.
     */
    @Override
    public Map<String, String> getTaskUsageList(String servicename,String appName){
          String resStr = "";
          Map<String, String> resMap = new HashMap<>();
        try{
            if("zohoinvoice".equals(servicename)){
                // The fixed operation ids are handed to TaskMigration as the set of operations to
                // look for.
                List<Long> invoiceOprList = new ArrayList();
                invoiceOprList.add(328l);
                invoiceOprList.add(320l);
                invoiceOprList.add(318l);
                invoiceOprList.add(317l);
                invoiceOprList.add(316l);
                invoiceOprList.add(314l);
                invoiceOprList.add(313l);
                invoiceOprList.add(312l);
                invoiceOprList.add(311l);
                invoiceOprList.add(305l);
                invoiceOprList.add(304l);
                invoiceOprList.add(302l);
                invoiceOprList.add(297l);
                invoiceOprList.add(295l);
                invoiceOprList.add(293l);
                invoiceOprList.add(285l);
                TaskMigration tm = new TaskMigration(invoiceOprList);
                // When an appName is given, the task usage details go under "html". When it is
                // null, the whole map comes from TaskMigration.getApplicationMap instead.
                if(appName!=null) {
                    resStr = tm.getTaskUsageDetails(appName).toString();
                    resMap.put("html", resStr);
                }
                else {
                    resMap = tm.getApplicationMap();
                }
            }
        }catch (Exception e){
            out.log(Level.INFO,e.getMessage(),e);
        }
        return resMap;
    }
    /**
     * Resolves the package and then the requested version entity to read its file path. It returns
     * null when either lookup fails, because the exception is logged and swallowed.
     */
    @Override
    public String getVersionFilePath(Long packageId, Long versionId) {
        String packagePath=null;
        try{
            ZCPackage zcpackage= MetaManagerBeanImpl.getInstance().getPackage(packageId);
            Package_Versions packageVersion= zcpackage.getPackageVersionEntity(versionId);
            packagePath= packageVersion.getFilePath();
        }catch (Exception e){
            out.log(Level.INFO,e.getMessage(),e);
        }
        return packagePath;
    }
    @Override
    public boolean migrateDBScriptstoFile(Long sharedBy, Long ownerZuid, String screenName, boolean isDescendingInOrder ) throws Exception{
        // A new converter is built for each call, with sharedBy as its first constructor argument
        // and null as its second.
        DBToFileConversion db = new DBToFileConversion(sharedBy,null);
        return db.migrateDBScriptstoFile(sharedBy, ownerZuid, screenName, isDescendingInOrder);
    }
    @Override
    public boolean revertMigrationDBScriptstoFile(Long sharedBy) throws Exception{
        return DBToFileConversion.revertMigrationDBScriptstoFile(sharedBy);
    }

    /**
     * Reads only the most recent transaction row and returns it under "licensedetails", together
     * with its STORE add-ons. When there is no row or any step throws, an empty JSON object is
     * returned and the error is logged.
     */
    @Override
    public JSONObject fetchPricingDetails(String scopeid) throws Exception {
        JSONObject jsonObject = new JSONObject();
        try{
            Persistence persistence = ZohoCreatorUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
            selectQuery.addSelectColumn(new Column("ZCTransactionDetails","*"));
            // Sorting on TRANSACTION_TIME with the flag false, combined with a range of one row,
            // limits the read to a single transaction row.
            selectQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails","TRANSACTION_TIME"),false));
            selectQuery.setRange(new Range(1,1));
            DataObject transActionObj = persistence.get(selectQuery);
            Row transRow = transActionObj.getRow("ZCTransactionDetails");
            if(transRow != null){
                String planNoStr = (String) transRow.get("PLANNAME");
                String planPeriod = (String) transRow.get("PLANPERIOD");
                String profileid = (String) transRow.get("PROFILEID");
                Timestamp nextPayment = (Timestamp) transRow.get("NEXT_PAYMENT_DATE");
                Timestamp lastPayment = (Timestamp) transRow.get("LAST_PAYMENT_DATE");
                // Dates are formatted as day-month-year, such as 05-Mar-2021, in the JVM's default
                // locale and time zone. A null payment timestamp makes format throw, which lands
                // in the catch block.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String lastPay = sdf.format(lastPayment);
                String nextPay = sdf.format(nextPayment);
                // PLANNAME is stored as text but must hold an integer plan number, because that
                // number is needed to look up the display name.
                int planNo = Integer.parseInt(planNoStr);
                String planName = PricingUtil.getPlanName(planNo);
                JSONObject transObj = new JSONObject();
                transObj.put("planno",planNoStr);
                transObj.put("planname",planName);
                transObj.put("payperiod",planPeriod);
                transObj.put("last_payment_date",lastPay);
                transObj.put("next_payment_date",nextPay);
                transObj.put("profileid",profileid);

                JSONArray addonArr = new JSONArray();
                // Each add-on id is looked up through AddOn.getAddOn. Ids with no matching AddOn
                // are skipped silently. The id and value are written as strings.
                Map<Integer, Long> zcAddonMap = AddOnOperation.getInstance().getAddOnMap(PricingConstants.AddOnType.STORE);
                for(Map.Entry<Integer, Long> entry : zcAddonMap.entrySet()){
                    int addonKey = entry.getKey();
                    Long addOnValue = entry.getValue();
                    AddOn addon=AddOn.getAddOn(addonKey);
                    if(addon!=null){
                        JSONObject addOnJson = new JSONObject();
                        addOnJson.put("id",""+addonKey);
                        addOnJson.put("addonname",addon.getDisplayName());
                        addOnJson.put("addonvalue",""+addOnValue);
                        addOnJson.put("name",addon.getLinkName());
                        addonArr.put(addOnJson);
                    }
                }
                transObj.put("addondetails",addonArr);
                // licensedetails is attached only after every add-on has been added, so a failure
                // partway through leaves the object without that key.
                jsonObject.put("licensedetails",transObj);
            }
        } catch (Exception e) {
            out.log(Level.SEVERE, e.getMessage(), e);
        }
        return jsonObject;
    }


}
