package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.security.AppCreatorAuthUtil;
import com.adventnet.appcreator.util.AppCreatorUtil;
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
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.deluge.validate.ValidateTree;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.entitymodel.appcreator.Deployment_App_Version;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.bean.SandboxBean;
import com.zoho.creator.packages.v2.packageOperations.HierarchicalListing;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.ADLMFileStorageUtil;
import com.zoho.creator.packages.v2.util.ADLMPublishUtil;
import com.zoho.creator.packages.v2.util.CreateEnvAppUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.PackageConstants;
import com.zoho.creator.packages.v2.util.PackageUtil;
import com.zoho.creator.packages.v2.util.PublishStatusResponseUtil;
import com.zoho.creator.packages.v2.util.ScheduleData;
import com.zoho.creator.packages.v2.util.ScheduleSequencerTool;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.BidiMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
  private static final Logger LOGGER = AdminToolsImpl.out;

  private static void scheduleEnvironmentCreation(
      List<Long> prodAppIdsInImportOrder, Set<EnvironmentUtil.EnvironmentType> envToBeCreated, int txnTimeout)
      throws Exception {
    // Keys are development app IDs and values are production app IDs. getKey does the reverse
    // lookup, so each production app must map to exactly one development app. The map is read
    // once, before any creation is scheduled.
    BidiMap<Long, Long> devAppIdVsProdAppId =
        EnvironmentUtil.getDevAppId_Vs_BaseAppId(prodAppIdsInImportOrder);
    // Development entries for all apps are added before any stage entry, each in import order.
    // createJobs receives them in that sequence.
    LinkedList<ScheduleData> orderedScheduleData = new LinkedList<>();
    if (envToBeCreated.contains(EnvironmentUtil.EnvironmentType.DEVELOPMENT)) {
      for (Long prodAppId : prodAppIdsInImportOrder) {
        ScheduleData devCreationScheduleData =
            CreateEnvAppUtil.getDevelopmentCreationScheduleData(prodAppId, txnTimeout);
        orderedScheduleData.add(devCreationScheduleData);
        SandboxBean sandboxBean = (SandboxBean) BeanUtil.lookup("SandboxBean");
        // Notifications are sent on behalf of the super admin, not the requesting user.
        Long loginUserZuid = MetaManagerBeanImpl.getInstance().getSuperAdminZuid();
        Long loginuserid = AppCreatorUtil.getCurrentUserId(loginUserZuid);
        sandboxBean.sendIntialNotification(prodAppId, String.valueOf(AppCreatorUtil.getZohoSpaceId()), loginuserid, loginUserZuid, devAppIdVsProdAppId.getKey(prodAppId));
      }
    }
    if (envToBeCreated.contains(EnvironmentUtil.EnvironmentType.STAGE)) {
      Long devEnvId =
          MetaManagerBeanImpl.getInstance()
              .getEnvironments()
              .getDevelopmentEnvironment()
              .getEnvironmnetID();
      Map<Long, String> devAppIDsVsDevAppLinkNames = EnvironmentUtil.getDevAppIDs_Vs_EnvAppLinkNames(devEnvId, prodAppIdsInImportOrder);
      for (Long prodAppId : prodAppIdsInImportOrder) {
        Long devAppId = devAppIdVsProdAppId.getKey(prodAppId);
        String devAppLinkName = devAppIDsVsDevAppLinkNames.get(devAppId);
        ScheduleData stageCreationScheduleData = ADLMPublishUtil.getStageCreationScheduleData(devAppLinkName, txnTimeout);
        orderedScheduleData.add(stageCreationScheduleData);
      }
    }
    ScheduleSequencerTool.createJobs(orderedScheduleData);
  }
  
  @Override
  public void getVersionHist(String scopeID, String currentPageNo, String perPageCnt, String filterType, String searchPackName, List<String> filterApps, HttpServletResponse response) throws Exception {
    JSONObject ret = new JSONObject();
    String req_status = "success";
    try {
      ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
      Long loginUserID = AppCreatorAuthUtil.getUserID(String.valueOf(zcBean.getSuperAdminZuid()));
      // The page arguments are parsed here. A non-numeric value is reported as req_status
      // "failure" with no "packages" key.
      ret.put("packages", PackageUtil.getVersionHistory(Integer.parseInt(currentPageNo), Integer.parseInt(perPageCnt), filterApps, filterType, searchPackName, loginUserID));
    } catch (Exception e) {
      req_status = "failure";
      LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
    }
    ret.put("req_status", req_status);
    response.setContentType("application/json");
    response.setCharacterEncoding("UTF-8");
    // The JSON is indented by 3 spaces. The response is written whether or not the action failed.
    response.getWriter().write(ret.toString(3));
    response.getWriter().close();
  }
  
  @Override
  public void changesetVal(String modifiedAppCode, JSONArray modifiedAppName, JSONArray changeSet, HttpServletResponse response) throws Exception {
    String req_status = "success";
    JSONObject ret = new JSONObject();
    try {
      JSONObject resultJSON = SandboxAction.serverValidation(changeSet, modifiedAppName, modifiedAppCode);
      ret.put("changesetvalidation", resultJSON);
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
  public void adlmCompHist(Long scopeID,String appLinkName,Long compID,Integer compType,int rowsPerQuery, Long lastPkgCreationTime,HttpServletResponse response) throws Throwable{
    JSONObject toRet = new JSONObject();
    try {
      PackageConstants.CreatorComponentType componentType = PackageConstants.CreatorComponentType.fromValue(compType);
      String devAppName = EnvironmentUtil.getEnvironmentAppLinkName(appLinkName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());
      ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID+"");
      Long souceAppID = zcBean.getApplicationId(devAppName);
      // Fetches one page of the app's package versions, newest first, bounded by the given creation time
      Function<Long,DataObject> getDataObj = (Long pkgCreationTime)->{
        try{
          SelectQuery sq = new SelectQueryImpl(Table.getTable("Deployment_App_Version"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "VERSION_NO"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "ZFS_FILE_PATH"));
          sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"));
          sq.addSelectColumn(Column.getColumn("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
          sq.addSelectColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"));
          sq.addSortColumn(new SortColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"),false));
          Criteria cri = ZCCriteria.get(Column.getColumn("Deployment_App_Version", "APPLICATION_ID"), souceAppID, 0);
          cri = cri.and(ZCCriteria.get(Column.getColumn("Deployment_Package", "CREATED_DATETIME"), pkgCreationTime, 7));
          sq.setCriteria(cri);
          sq.addJoin(Deployment_App_Version.getReversedDeploymentPackageIdJoin(2));
          sq.setRange(new Range(0, rowsPerQuery));
          DataObject dObj1 = DataAccess.get(sq);
          return dObj1;
        }catch(Exception e){
          throw new RuntimeException(e);
        }
      };
      LinkedHashMap<String,String> fileList =new LinkedHashMap<>();
      DataObject dObj = null;
      int numOfversions = 10;
      boolean versionEntriesExists = false;
      // Pages backwards until 10 distinct file paths are collected or a page returns no version
      // rows. Because of short-circuiting, versionEntriesExists keeps its last value, true, when
      // the loop stops at 10, and becomes false only when the data runs out. So "next" means more
      // rows may exist, not that they do.
      while(fileList.size() < numOfversions && (versionEntriesExists = (dObj=getDataObj.apply(lastPkgCreationTime)).containsTable("Deployment_App_Version"))){
        Iterator rows = dObj.getRows("Deployment_App_Version");
        while ((rows.hasNext()) && (fileList.size() < numOfversions))
        {
          Row each = (Row)rows.next();
          String filepath = (String)each.get("ZFS_FILE_PATH");
          String versionNo = (String)each.get("VERSION_NO");
          Row deployPkgVersion = dObj.getRow("Deployment_Package", each);
          if(deployPkgVersion != null)
            lastPkgCreationTime = (Long)deployPkgVersion.get("CREATED_DATETIME");
          // Keyed by file path, so repeated paths collapse into one entry. LinkedHashMap keeps the
          // first insertion position, so results stay newest first.
          fileList.put(filepath, versionNo);
        }
      }
      LOGGER.log(Level.SEVERE, "adlmCompHistory vars {0} {1} {2}", new Object[]{souceAppID, dObj, fileList});
      if (!fileList.isEmpty()) {
          JSONArray versionList = new JSONArray();
          for (Map.Entry<String, String> entry : fileList.entrySet()) 
          {
            String eachFile = entry.getKey();
            String version = entry.getValue();
            // Heavy components have their own diff file per type and ID; others share one file per
            // type. For example, compType 3 and compID 42 give "Diff_File_3_42" when heavy and
            // "Diff_File_Group_3" otherwise.
            String diffFileName = componentType.isHeavy() ? String.format("Diff_File_%d_%d",compType,compID) : String.format("Diff_File_Group_%d",compType);
            HashMap<String,Object> fileDetails = ADLMFileStorageUtil.fetchVersionFileContentFromZFS(eachFile, new String[]{"Summary_File_Changeset",diffFileName});
            JSONObject summaryFileChangesetJSON = (JSONObject)fileDetails.get("Summary_File_Changeset");
            if(summaryFileChangesetJSON.has("patchData"))
            {
              summaryFileChangesetJSON = summaryFileChangesetJSON.getJSONObject("patchData");
              // Changeset entries are keyed "type#id", for example "3#42".
              if(summaryFileChangesetJSON.has(compType+"#"+compID))
              {
                JSONObject sumaryFileJSON = (JSONObject)summaryFileChangesetJSON.get(compType+"#"+compID);
                // A version whose entry has no status is left out of versionList.
                if(!sumaryFileJSON.has("status"))
                {
                  continue;
                }
                JSONObject jObj = new JSONObject();
                jObj.put("versionInfo",sumaryFileJSON);
                jObj.put("version",version);
                if(fileDetails.containsKey(diffFileName))
                {
                  JSONObject diffContent = (JSONObject)fileDetails.get(diffFileName);
                  if(!componentType.isHeavy())
                  {
                    // A shared group file holds each component's diff under its ID as a string.
                    diffContent = diffContent.getJSONObject(compID.toString());
                  }
                  jObj.put("diffContent",diffContent);
                }
                versionList.put(jObj);
              }
            }
            fileDetails=null;
            summaryFileChangesetJSON=null;
            Thread.sleep(1);
          }
          // versionList, diff_available and lastPkgCreationTime are written only when at least one
          // file path was found. "status" and "next" are always written on success.
          toRet.put("versionList",versionList);
          toRet.put("diff_available",versionList.length() > 0);
          toRet.put("lastPkgCreationTime",lastPkgCreationTime);
        }
        toRet.put("status","success");
        toRet.put("next",versionEntriesExists);
      }catch(Exception exp){
        LOGGER.log(Level.SEVERE, " Diff Viewer Exception :: ", exp);
        toRet.put("status","failure");
      }finally{
          response.setContentType("application/json");
          response.setCharacterEncoding("UTF-8");
          response.getWriter().write(toRet.toString(3));
          response.getWriter().close();
      }
  }
  
  @Override
  public void getPublishStatusHelper(String productionAppLinkName, String environmentLinkName, HttpServletResponse response)
      throws Exception {
    JSONObject ret = new JSONObject();
    String req_status = "success";
    try {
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
      ret.put("appVersion", SandboxAction.patchesFromZFS(applinkname, Long.valueOf(Long.parseLong(packageId))));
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
    public void adlmCompStatusHelper(String scopeId, String patchJson, String appName,HttpServletResponse response) throws Exception {
    Function<String,String[]> parseCompInfo = info->info.split("#");
      JSONObject ret = new JSONObject();
      String req_status = "success";
      try {
          ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeId+"");
          ZCApplication zcApp = zcBean.getApplication(appName);
          if(patchJson != null && !patchJson.isEmpty())
          {
            HashMap<String,Patch> patchMap = new HashMap<String,Patch>();
            // Expects a bracketed, comma-separated list such as ["3#42","5#7#1"]. Entries must not
            // contain commas. Input with no "]" makes substring throw, and the request is reported
            // as a failure.
            patchJson = patchJson.substring(patchJson.indexOf("[") + 1, patchJson.lastIndexOf("]"));
            String[] patchList = patchJson.split(",");
            ArrayList<Patch> pList = new ArrayList<Patch>();
            for(String each : patchList)
            {
              each = ValidateTree.removeQuotes(each);
              String[] compInfo = parseCompInfo.apply(each);
              Integer compType = Integer.valueOf(compInfo[0]);
              Long compId = Long.valueOf(compInfo[1]);
              // The optional third part is the status. It defaults to 0 for entries like "3#42".
              Integer status = ((compInfo.length > 2)?Integer.valueOf(compInfo[2]):0);
              Patch patch = Patch.getInstance(compType, compId);
              patch.setZCApplication(zcApp);
              patch.setStatus(PackageConstants.PatchStatus.fromValue(status));
              // A repeated entry replaces the earlier one in patchMap but is added to pList again.
              // Two copies of one patch therefore take the tree branch.
              patchMap.put(compType+"#"+compId, patch);
              pList.add(patch);
            }
            // A single patch is returned as flat fields. Several patches are returned as a tree
            // whose IDs are rewritten by transformJObjToPatchInfo.
            if(pList.size() == 1)
            {
              Patch patch = pList.get(0);
              ret.put("linkname", patch.getLinkName());
              ret.put("dispname", patch.getDisplayName());
              ret.put("status", patch.getStatus());
              ret.put("compType", patch.getCreatorComponentType());
              PackageConstants.CreatorComponentType parentType = patch.getParentType();
              if(parentType != null)
              {
                ret.put("parent_linkname", patch.getImmediateParentComponentLinkName());
                ret.put("parent_dispname", patch.getImmediateParentComponentDisplayName());
                ret.put("parent_type", parentType);
              }
            }
            else
            {
              HierarchicalListing hView = HierarchicalListing.getInstance(PackageConstants.ViewerType.HIERARCHIAL);
              // Replaces ret, so req_status is added to the tree object itself.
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
     * Turns an array into an object keyed by position ("0", "1", ...). When a child object carries
     * an "id", its resolved value becomes the key and the "id" field is dropped. If two children
     * resolve to the same key, the later one wins.
     */
    private static JSONObject transformJArrToPatchInfo(JSONArray jsonArr, HashMap<String,Patch> patchMap) throws Exception
    {
      JSONObject ret = new JSONObject();
      for(int index=0 ; index<jsonArr.length() ; index++)
      {
        Object obj = jsonArr.get(index);
        String indexStr = index+"";
        if(obj instanceof JSONObject)
        {
          String tempIndex = transformJObjToPatchInfo((JSONObject)obj, patchMap);
          if(tempIndex != null)
          {
            indexStr = tempIndex;
            ((JSONObject)obj).remove("id");
          }
        }
        else if(obj instanceof JSONArray)
        {
          JSONObject jsonObj = transformJArrToPatchInfo((JSONArray)obj, patchMap);
          String in1 = transformJObjToPatchInfo(jsonObj,patchMap);
          if(in1 != null)
          {
              indexStr = in1;
              jsonObj.remove("id");
          }
          obj = jsonObj;
        }
        else if(obj instanceof String)
        {
          String pString = obj.toString();
          if(patchMap.containsKey(pString))
          {
            Patch patch = patchMap.get(obj.toString());
            // Patch keys become "linkName(displayName)#status". Strings that match no patch are
            // kept as they are.
            pString = patch.getLinkName()+"("+patch.getDisplayName()+")#"+patch.getStatus();
          }
          obj = pString;
        }
        ret.put(indexStr, obj);
      }
      return ret;
    }
    
    /**
     * Rewrites jsonObj in place. Nested arrays become objects, and patch-key strings become
     * readable labels. It returns the rewritten value of an "id" string key, or null when there is
     * none.
     */
    public static String transformJObjToPatchInfo(JSONObject jsonObj,HashMap<String,Patch> patchMap) throws Exception
    {
      String index = null;
      for(String eachKeys : jsonObj.keySet())
      {
        Object obj = jsonObj.get(eachKeys);
        if(obj instanceof JSONObject)
        {
          String in = transformJObjToPatchInfo((JSONObject)obj, patchMap);
          if(in != null)
          {
            // A child object that has an "id" is also stored under that resolved id, alongside its
            // original key.
            jsonObj.put(in, obj);
          }
        }
        else if(obj instanceof JSONArray)
        {
          JSONObject cc = transformJArrToPatchInfo((JSONArray)obj, patchMap);
          jsonObj.put(eachKeys, cc);
        }
        else if(obj instanceof String)
        {
          String pString = obj.toString();
          if(patchMap.containsKey(pString))
          {
            Patch patch = patchMap.get(obj.toString());
            pString = patch.getLinkName()+"("+patch.getDisplayName()+")#"+patch.getStatus();
          }
          jsonObj.put(eachKeys, pString);
          if("id".equals(eachKeys))
            index = pString;
        }
      }
      return index;
    }

 @Override
 public void delAppEditModeLock(String scopeId, String appIds, String[] appIdsArray, boolean allDevApps, boolean alsoDependentApps, HttpServletResponse response) throws Exception {
   // allDevApps takes precedence: appIdsArray is ignored and dependent apps are not unlocked.
   if(allDevApps)
   {
     EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), EnvironmentUtil.getAllDevelopmentAppIds(), false, null);
     LOGGER.log(Level.SEVERE, "[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: All Dev Apps", scopeId);
   }
   else {
     // Each app is unlocked separately. An exception here stops the remaining unlocks, and
     // "Success" is not written.
     for(String appId:appIdsArray)
       EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), Long.valueOf(appId), alsoDependentApps, null);
     LOGGER.log(Level.SEVERE, "[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: App IDs - {1}", new Object[] {scopeId, appIdsArray});
   }
   response.getWriter().print("Success");
 }
}
