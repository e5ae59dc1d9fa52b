/*
 * Serves the admin tools for environments, deployment packages and app edit locks. It reads
 * environment metadata, app references, package version history, changeset validation results,
 * per-component change history from stored package version files, publish status and patch status
 * trees. The methods that take an HttpServletResponse build a JSONObject and write it to the
 * response indented by three spaces, then close the writer; the JSON variants catch exceptions and
 * report them as req_status "failure" instead of throwing. transformJObjToPatchInfo and
 * transformJArrToPatchInfo call each other recursively to relabel a hierarchical patch tree. The
 * class holds no instance state, so calls need no set order.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.security.AppCreatorAuthUtil;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.util.DataModelConstants;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.deluge.validate.ValidateTree;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.entitymodel.appcreator.Deployment_App_Version;
import com.zoho.creator.environment.metaobject.DependentAppsMeta;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.home.util.DashboardApiUtil;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.packageOperations.HierarchicalView;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.ADLMFileStorageUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.PackageConstants;
import com.zoho.creator.packages.v2.util.PackageUtil;
import com.zoho.creator.packages.v2.util.PublishStatusResponseUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
    private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
    /**
     * Both fields point to the same Logger; the methods log through LOGGER.
     */
    private static final Logger LOGGER = out;

    /**
     * Bean lifecycle hook; the class keeps no state, so nothing is set up here.
     */
    public void initialize(DataObject beanDO) throws Exception {
    }


    /**
     * Returns the bean registered under the name "AdminTools" rather than a new instance of this
     * class.
     */
    public static AdminTools getInstance() throws Exception {
        return (AdminTools)BeanUtil.lookup("AdminTools");
    }

    /**
     * Same lookup as above, but resolved for the given zuid.
     */
    public static AdminTools getInstance(String zuid) throws Exception {
        return (AdminTools)BeanUtil.lookup("AdminTools" ,zuid);
    }


    @Override
    public String enableApp(String userName,String linkName,String enabled) throws Exception {
         return AppDao.enableApp(userName ,linkName,enabled);
    }
    
    @Override
    public JSONObject getEnvDetailsHelper(String scopeIDStr, HttpServletRequest request) throws Exception {
        JSONObject respObj = new JSONObject();
        List<JSONObject> envObjList = new ArrayList<JSONObject>();

        //  EnvWise Key List
        List<EnvironmentUtil.EnvironmentInfoKeys> envInfoKeysList = EnvironmentUtil.EnvironmentInfoKeys.getAllKeys();

        EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
        Iterator<? extends Environment> envsIter = envMeta.getEnvironments();
        while (envsIter.hasNext()) {
            Environment environment = envsIter.next();
            JSONObject envJson = new JSONObject();
            envJson.put("name", environment.getDisplayName());
            envJson.put("linkname", environment.getLinkName());
            envJson.put("type", environment.getType().getValue());

            // Extra environment info and the userHasPerm flag are added only for non-development
            // environments, and only when at least one info key is defined; development entries
            // carry just name, linkname and type.
            if(!envInfoKeysList.isEmpty() && !environment.isDevelopmentEnvironment()) {
                EnvironmentUtil.putInfo(envJson, environment, envInfoKeysList);
                envJson.put("userHasPerm", true);
            }

            envObjList.add(envJson);
        }

        respObj.put("environments", envObjList);

        //  getting Environment - App - Version Mapping
        List<EnvironmentUtil.EnvironmentKeys> keys = Arrays.asList(EnvironmentUtil.EnvironmentKeys.values());
        // Asks for every EnvironmentKeys value, so each environment-app entry carries all known
        // keys.
        List<JSONObject> environmentApps = EnvironmentUtil.getEnvironmentApps(keys, false);
        respObj.put("environmentApps", environmentApps);

        String screenName = AppCreatorUtil.getScreenNameFromZuid(AppCreatorUtil.getZohoSpaceId().longValue());
        String publishLiveServerPrefix = request.getScheme() + "://" + DataModelConstants.CREATOR_NEW_PUBLIC_DOMAIN;
        String liveServerPrefix = request.getScheme() + "://" + DataModelConstants.CREATOR_APP_LIVEDOMAIN;
        String creatorServerName = BusinessUtil.getRebrandValForKey("creatorservername");

        respObj.put("screenName", screenName);
        respObj.put("publicServerPrefix",  publishLiveServerPrefix);
        respObj.put("liveServerPrefix",  liveServerPrefix);
        respObj.put("creatorServerName",  creatorServerName);

        return respObj;
    }

    @Override
    public JSONObject getDependentApps(HttpServletRequest request) throws Exception {
        DependentAppsMeta dependentAppsMeta = MetaManagerBeanImpl.getInstance().getDependentAppsMeta();
        // Wraps the source-app to consumer-app link name map directly as a JSON object.
        return new JSONObject(dependentAppsMeta.getSourceApp_Vs_ConsumerAppLinkNamesMap());
    }

    @Override
    public JSONObject getAppReferences(String appLinkName, HttpServletRequest request) throws Exception {
        ZCApplication zcApplication = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
        Long productionAppId;
        // Both checks must pass: environments enabled for the account and for this app; otherwise
        // the app's own ID is used as is.
        if(EnvironmentUtil.isEnvironmentsEnabled() && EnvironmentUtil.isEnvironmentEnabledForApp(zcApplication.getApplicationId())) {
            //  App Id is of Development App (if environment enabled) that's why we converting it to production app
            productionAppId = EnvironmentUtil.getBaseAppID(zcApplication.getApplicationId());
        } else {
            productionAppId = zcApplication.getApplicationId();
        }
        JSONObject appReferencesForDeletion = DashboardApiUtil.getAppReferencesForDeletion(productionAppId);
        return appReferencesForDeletion;
    }

    @Override
    public void getVersionHist(String scopeID, String currentPageNo, String perPageCnt, String filterType,
            String searchPackName, List<String> filterApps, HttpServletResponse response) throws Exception {
        // Returns paged package version history. A non-numeric page number or page size throws
        // inside the try, so the response still goes out with req_status "failure" and no
        // "packages" key.
        JSONObject ret = new JSONObject();
        String req_status = "success";

        try {
            ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
            // History is filtered for the scope's super admin user, not for the user making the
            // request.
            Long loginUserID = AppCreatorAuthUtil.getUserID(String.valueOf(zcBean.getSuperAdminZuid()));

            ret.put("packages", PackageUtil.getVersionHistory(Integer.parseInt(currentPageNo), Integer.parseInt(perPageCnt),
                    filterApps, filterType, searchPackName, loginUserID));

        } catch (Exception e) {
            req_status = "failure";
            LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
        }

        ret.put("req_status", req_status);

        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        // toString(3) pretty-prints with three-space indentation; the writer is closed after
        // writing, so nothing more can be written to this response.
        response.getWriter().write(ret.toString(3));
        response.getWriter().close();
    }

    @Override
    public void changesetVal(String modifiedAppCode, JSONArray modifiedAppName, JSONArray changeSet, HttpServletResponse response) throws Exception {
        String req_status = "success";
        JSONObject ret = new JSONObject();
        try {

            // Server-side validation of the changeset against the modified apps; its result is
            // passed through unchanged under "changesetvalidation".
            JSONObject resultJSON = SandboxAction.serverValidation(changeSet, modifiedAppName, modifiedAppCode);
            ret.put("changesetvalidation", resultJSON);

        }catch (Exception e) {
            req_status = "failure";

            LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
        }
        ret.put("req_status", req_status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(ret.toString(3));
        response.getWriter().close();
    }

    @Override
    public void adlmCompHist(Long scopeID, String appLinkName, Long compID, Integer compType, int rowsPerQuery,
            Long lastPkgCreationTime, HttpServletResponse response) throws Throwable {
        JSONObject toRet = new JSONObject();
        try {

            PackageConstants.CreatorComponentType componentType = PackageConstants.CreatorComponentType.fromValue(compType);
            // History is always read from the development copy of the app, whatever link name the
            // caller passes.
            String devAppName = EnvironmentUtil.getEnvironmentAppLinkName(appLinkName,
                    EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());

            ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean("" + scopeID);
            Long souceAppID = zcBean.getApplicationId(devAppName);

            // Fetches the next page of versions of the development app created before the given time
            Function<Long, DataObject> getDataObj = (varLastPkgCreationTime) -> {
                try {
                    SelectQuery sq = new SelectQueryImpl(Table.getTable("Deployment_App_Version"));
                    sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
                    sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "VERSION_NO"));
                    sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "ZFS_FILE_PATH"));
                    sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"));
                    sq.addSelectColumn(Column.getColumn("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
                    sq.addSelectColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"));

                    sq.addSortColumn(new SortColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"), false));
                    Criteria cri = ZCCriteria.get(Column.getColumn("Deployment_App_Version", "APPLICATION_ID"),
                            souceAppID, 0);
                    cri = cri.and(ZCCriteria.get(Column.getColumn("Deployment_Package", "CREATED_DATETIME"),
                            varLastPkgCreationTime, 7));
                    sq.setCriteria(cri);

                    sq.addJoin(Deployment_App_Version.getReversedDeploymentPackageIdJoin(2));
                    sq.setRange(new Range(0, rowsPerQuery));

                    DataObject dObj1 = DataAccess.get(sq);

                    return dObj1;
                } catch (Exception e) {
                    // DataAccess throws checked exceptions that a Function cannot declare, so they
                    // are wrapped here and caught as Exception by the outer catch.
                    throw new RuntimeException(e);
                }
            };
            LinkedHashMap<String, String> fileList = new LinkedHashMap<String, String>();

            DataObject dObj = null;
            int numOfversions = 10;
            boolean versionEntriesExists = false;

            // Each query starts from the current lastPkgCreationTime, which the inner loop moves
            // to the creation time of the last row read. With rowsPerQuery 4, three queries give
            // 4, 8 and then 10 files, and the third stops part way. The loop ends when ten files
            // are collected or a query returns no version rows. So "next" is true only when ten
            // were collected, because the size check skips the query and keeps the last true
            // result.
            while (fileList.size() < 10
                    && (versionEntriesExists = (dObj = getDataObj.apply(lastPkgCreationTime))
                            .containsTable("Deployment_App_Version"))) {

                Iterator rows = dObj.getRows("Deployment_App_Version");
                while (rows.hasNext() && fileList.size() < 10) {

                    Row each = (Row) rows.next();
                    String filepath = (String) each.get("ZFS_FILE_PATH");
                    String versionNo = (String) each.get("VERSION_NO");
                    Row deployPkgVersion = dObj.getRow("Deployment_Package", each);
                    if (deployPkgVersion != null) {
                        lastPkgCreationTime = (Long) deployPkgVersion.get("CREATED_DATETIME");
                    }
                    // The LinkedHashMap keeps newest-first order. A repeated file path overwrites
                    // its version number but keeps its original position.
                    fileList.put(filepath, versionNo);

                }
            }
            LOGGER.log(Level.SEVERE, "adlmCompHistory vars {0} {1} {2}", new Object[] { souceAppID, dObj, fileList });

            if (!fileList.isEmpty()) {
                JSONArray versionList = new JSONArray();

                for (Map.Entry<String, String> entry : fileList.entrySet()) {
                    String eachFile = entry.getKey();
                    String version = entry.getValue();

                    // Heavy components have a diff file of their own, for example compType 3 and
                    // compID 55 give "Diff_File_3_55". Other types share "Diff_File_Group_3", and
                    // the component's entry is then picked out of it by compID below.
                    String diffFileName = componentType.isHeavy() ? String.format("Diff_File_%d_%d", compType, compID)
                            : String.format("Diff_File_Group_%d", compType);

                    HashMap<String, Object> fileDetails = ADLMFileStorageUtil.fetchVersionFileContentFromZFS(eachFile,
                            new String[] { "Summary_File_Changeset", diffFileName });
                    JSONObject summaryFileChangesetJSON = (JSONObject) fileDetails.get("Summary_File_Changeset");

                    // A version is skipped when its summary has no patchData, has no entry for the
                    // key compType#compID (for example "3#55"), or has an entry without a status.
                    if (summaryFileChangesetJSON.has("patchData")) {
                        summaryFileChangesetJSON = summaryFileChangesetJSON.getJSONObject("patchData");

                        if (summaryFileChangesetJSON.has(compType + "#" + compID)) {
                            JSONObject sumaryFileJSON = (JSONObject) summaryFileChangesetJSON.get(compType + "#" + compID);
                            if (!sumaryFileJSON.has("status")) {
                                continue;
                            }
                            JSONObject jObj = new JSONObject();
                            jObj.put("versionInfo", sumaryFileJSON);
                            jObj.put("version", version);

                            if (fileDetails.containsKey(diffFileName)) {
                                JSONObject diffContent = (JSONObject) fileDetails.get(diffFileName);
                                if (!componentType.isHeavy()) {
                                    diffContent = diffContent.getJSONObject(compID.toString());
                                }
                                jObj.put("diffContent", diffContent);
                            }
                            versionList.put(jObj);
                        }
                    }
                    // Drops the references to this file's parsed content before the next fetch and
                    // pauses one millisecond between file reads.
                    fileDetails = null;
                    summaryFileChangesetJSON = null;
                    Thread.sleep(1);
                }
                toRet.put("versionList", versionList);
                toRet.put("diff_available", versionList.length() > 0);
                // Set only when at least one file was found. It holds the creation time of the
                // oldest package read, which the caller passes back for the next page.
                toRet.put("lastPkgCreationTime", lastPkgCreationTime);
            }
            toRet.put("status", "success");
            toRet.put("next", versionEntriesExists);
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, " Diff Viewer Exception :: ", exp);
            toRet.put("status", "failure");
            // The return still runs the finally block, so the failure status is written to the
            // response and nothing is thrown to the caller.
            return;
        } finally {
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(toRet.toString(3));
            response.getWriter().close();
        }
    }

    @Override
    public void getPublishStatusHelper(String productionAppLinkName, String environmentLinkName, HttpServletResponse response) throws Exception {
        JSONObject ret = new JSONObject();
        String req_status = "success";

        try {
            // Publish status of the production app in the named environment; any exception gives
            // req_status "failure" with no "publishStatus" key.
            ret.put("publishStatus", PublishStatusResponseUtil.getPublishStatusResponse(productionAppLinkName, environmentLinkName));
        } catch (Exception e) {
            req_status = "failure";
            LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
        }

        ret.put("req_status", req_status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(ret.toString(3));
        response.getWriter().close();
    }

    @Override
    public void getPkgAppVersions(String packageId, String applinkname, HttpServletResponse response) throws Exception {
        JSONObject ret = new JSONObject();
        String req_status = "success";
        try {
            // A non-numeric packageId fails in Long.parseLong inside the try and is reported as
            // "failure".
            ret.put("appVersion", SandboxAction.patchesFromZFS(applinkname, Long.parseLong(packageId)));

        } catch (Exception e) {
            req_status = "failure";
            LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
        }

        ret.put("req_status", req_status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(ret.toString(3));
        response.getWriter().close();
    }

    @Override
    public void adlmCompStatusHelper(String scopeId, String patchJson, String appName, HttpServletResponse response) throws Exception {
        java.util.function.Function<String, String[]> parseCompInfo = info -> {return info.split("#");};

        JSONObject ret = new JSONObject();
        String req_status = "success";
        try {
            ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean("" + scopeId);
            ZCApplication zcApp = zcBean.getApplication(appName);
            if (patchJson != null && !patchJson.isEmpty()) {
                HashMap<String, Patch> patchMap = new HashMap<String, Patch>();
                // Keeps the text between the first "[" and the last "]", for example
                // ["3#55#1","4#12"] becomes "3#55#1","4#12", and then splits on commas. An entry
                // that itself contains a comma would therefore be split apart.
                patchJson = patchJson.substring(patchJson.indexOf("[") + 1, patchJson.lastIndexOf("]"));
                String[] patchList = patchJson.split(",");
                ArrayList<Patch> pList = new ArrayList<Patch>();

                // Each entry has the form compType#compId[#status]
                for (String each : patchList) {
                    each = ValidateTree.removeQuotes(each);
                    String[] compInfo = parseCompInfo.apply(each);
                    Integer compType = Integer.valueOf(compInfo[0]);
                    Long compId = Long.valueOf(compInfo[1]);
                    // A missing status part means status 0; "4#12" gives status 0, while "3#55#1"
                    // gives 1.
                    int status = compInfo.length > 2 ? Integer.valueOf(compInfo[2]) : 0;

                    Patch patch = Patch.getInstance(compType, compId);
                    patch.setZCApplication(zcApp);
                    patch.setStatus(PackageConstants.PatchStatus.fromValue(status));
                    // The map key leaves out the status, so tree nodes named "3#55" still find the
                    // patch sent as "3#55#1".
                    patchMap.put(compType + "#" + compId, patch);
                    pList.add(patch);
                }

                // A single patch never goes through the hierarchy builder; parent fields appear
                // only when the patch reports a parent type.
                if (pList.size() == 1) {
                    Patch patch = pList.get(0);
                    ret.put("linkname", patch.getLinkName());
                    ret.put("dispname", patch.getDisplayName());
                    ret.put("status", patch.getStatus());
                    ret.put("compType", patch.getCreatorComponentType());

                    PackageConstants.CreatorComponentType parentType = patch.getParentType();

                    if (parentType != null) {
                        ret.put("parent_linkname", patch.getImmediateParentComponentLinkName());
                        ret.put("parent_dispname", patch.getImmediateParentComponentDisplayName());
                        ret.put("parent_type", parentType);
                    }

                } else {
                    HierarchicalView hView = HierarchicalView.getInstance(PackageConstants.ViewerType.HIERARCHIAL_OLD);
                    // createTree returns a new object, and the next call rewrites it in place,
                    // replacing compType#compId strings with readable labels.
                    ret = hView.createTree(zcApp.getApplicationId(), patchMap);
                    transformJObjToPatchInfo(ret, patchMap);
                }

            }
        } catch (Throwable ex) {
            req_status = "failure";

            LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", ex);
        }
        ret.put("req_status", req_status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(ret.toString(3));
        response.getWriter().close();
    }

    /**
     * Converts an array into an object keyed by position ("0", "1", ...). When a child object has
     * a string "id", the child is keyed by the relabelled id instead, and that "id" is removed.
     * Strings found in patchMap become "linkName(displayName)#status"; for example ["3#55"] with a
     * patch linked "form1" shown as "Form 1" gives {"0":"form1(Form 1)#" plus its status}.
     */
    private static JSONObject transformJArrToPatchInfo(JSONArray jsonArr, HashMap<String, Patch> patchMap) throws Exception {
        JSONObject ret = new JSONObject();

        for (int index = 0; index < jsonArr.length(); index++) {
            Object obj = jsonArr.get(index);
            String indexStr = "" + index;
            if (obj instanceof JSONObject) {
                String tempIndex = transformJObjToPatchInfo((JSONObject) obj, patchMap);
                if (tempIndex != null) {
                    indexStr = tempIndex;
                    ((JSONObject) obj).remove("id");
                }
            } else if (obj instanceof JSONArray) {

                // A nested array is first turned into an object and then relabelled like any
                // object, so arrays at every depth become objects.
                JSONObject jsonObj = transformJArrToPatchInfo((JSONArray) obj, patchMap);
                String in1 = transformJObjToPatchInfo(jsonObj, patchMap);
                if (in1 != null) {
                    indexStr = in1;
                    jsonObj.remove("id");
                }
                obj = jsonObj;
            } else if (obj instanceof String) {
                String pString = obj.toString();
                if (patchMap.containsKey(pString)) {
                    Patch patch = patchMap.get(obj.toString());
                    pString = patch.getLinkName() + "(" + patch.getDisplayName() + ")" + "#" + patch.getStatus();
                }
                obj = pString;
            }
            ret.put(indexStr, obj);
        }
        return ret;
    }

    /**
     * Relabels the object in place, recursing into child objects and arrays and replacing strings
     * that match patch keys. It returns the new label of this object's own string "id" key, or
     * null when there is none.
     */
    public static String transformJObjToPatchInfo(JSONObject jsonObj, HashMap<String, Patch> patchMap) throws Exception {
        String index = null; 

        // Loops over a copy of the key set because the body puts new keys into jsonObj, which
        // would disturb an iterator over the live key set.
        for (String eachKeys : new ArrayList<String>(jsonObj.keySet())) {
            Object obj = jsonObj.get(eachKeys);
            if (obj instanceof JSONObject) {
                String in = transformJObjToPatchInfo((JSONObject) obj, patchMap);
                if (in != null) {
                    // The child is also stored under its relabelled id, and the original key
                    // stays, so the same child is reachable under both keys.
                    jsonObj.put(in, obj);
                }
            } else if (obj instanceof JSONArray) {

                JSONObject cc = transformJArrToPatchInfo((JSONArray) obj, patchMap);
                // Arrays are replaced with objects built by transformJArrToPatchInfo, under the
                // same key.
                jsonObj.put(eachKeys, cc);
            } else if (obj instanceof String) {

                String pString = obj.toString();
                if (patchMap.containsKey(pString)) {
                    Patch patch = patchMap.get(obj.toString());
                    pString = patch.getLinkName() + "(" + patch.getDisplayName() + ")" + "#" + patch.getStatus();
                }
                jsonObj.put(eachKeys, pString);
                // Only a string-valued "id" sets the returned label; keys are visited in the
                // object's key-set order.
                if ("id".equals(eachKeys)) {
                    index = pString;
                }
            }
        }
        return index;
    }

    @Override
    public void delAppEditModeLock(String scopeId, String appIds, String[] appIdsArray, boolean allDevApps,
            boolean alsoDependentApps, HttpServletResponse response) throws Exception {

        if (allDevApps) {
            EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), EnvironmentUtil.getAllDevelopmentAppIds(), false,
                    null);
            LOGGER.log(Level.SEVERE, "[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: All Dev Apps", scopeId);
        } else {
            for (String appId : appIdsArray) {
                EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), Long.valueOf(appId),
                        alsoDependentApps, null);
            }
            LOGGER.log(Level.SEVERE, "[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: App IDs - {1}",
                    new Object[] { scopeId, appIdsArray });
        }

        // Writes the plain text "Success" with no content type set, unlike the JSON responses of
        // the other helpers.
        response.getWriter().print("Success");
    }
}
