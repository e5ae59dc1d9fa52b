/*
 * Serves admin-tool requests about apps, environments and deployment packages. Apart from
 * enableApp and getEnvDetailsHelper, which return their results, each handler writes a JSON body
 * straight to the servlet response. Those handlers share one shape: a success flag, a try block
 * that fills the result, and a catch that logs and sets the flag to failure; the flag is then
 * added, the body is written and the writer is closed. adlmCompHist pages through stored versions
 * of an app's development copy and reads their version files to build one component's history.
 * adlmCompStatusHelper parses "type#id" keys into Patch objects and either reports one patch or
 * builds a tree, which the two transform methods rewrite recursively into readable labels.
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
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.packageOperations.HierarchicalView;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.ADLMFileStorageUtil;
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
	/**
	 * LOGGER refers to the same Logger instance as out, so either name writes to the one logger
	 * for this class.
	 */
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	private static final Logger LOGGER = out;

	/**
	 * No setup is done here; the only state the class holds is the static logger.
	 */
	public void initialize(DataObject dataobject) throws Exception {
	}

	/**
	 * Resolves the bean registered as "AdminTools" through BeanUtil instead of constructing this
	 * class, so callers get the instance the bean framework manages.
	 */
	public static AdminTools getInstance() throws Exception {
		return (AdminTools) BeanUtil.lookup("AdminTools");
	}

	/**
	 * Same lookup as above, but the bean is resolved for the given zuid.
	 */
	public static AdminTools getInstance(String zuid) throws Exception {
		return (AdminTools) BeanUtil.lookup("AdminTools", zuid);
	}
	
	@Override
	public String enableApp(String userName, String appLinkname, String status) throws Exception {
		// Passes the arguments to AppDao and returns its string result unchanged.
		return  AppDao.enableApp(userName, appLinkname, status);
	}
	
	@Override
	public JSONObject getEnvDetailsHelper(String scopeIDStr, HttpServletRequest request) throws Exception {
		// Builds one JSON entry per environment from the meta manager, then adds the environment
		// apps and URL prefixes derived from the current request.
		JSONObject respObj = new JSONObject();
		List<JSONObject> envObjList = new ArrayList<>();
		List<EnvironmentUtil.EnvironmentInfoKeys> envInfoKeysList = EnvironmentUtil.EnvironmentInfoKeys.getAllKeys();
		EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
		Iterator<Environment> envsIter = envMeta.getEnvironments();
		while(envsIter.hasNext()) {
			Environment environment = envsIter.next();
			JSONObject envJson = new JSONObject();
			envJson.put("name", environment.getDisplayName());
			envJson.put("linkname", environment.getLinkName());
			envJson.put("type", environment.getType().getValue());
			// Extra info and the userHasPerm flag are added only when info keys exist and the
			// environment is not a development one; development entries carry just name, linkname
			// and type.
			if(!envInfoKeysList.isEmpty() && !environment.isDevelopmentEnvironment()) {
				EnvironmentUtil.putInfo(envJson, environment, envInfoKeysList);
				envJson.put("userHasPerm", true);
			}
			envObjList.add(envJson);
		}
		respObj.put("environments", envObjList);
		List<EnvironmentUtil.EnvironmentKeys> keys = Arrays.asList(EnvironmentUtil.EnvironmentKeys.values());
		List<JSONObject> enivronmentApps = EnvironmentUtil.getEnvironmentApps(keys, false);
		respObj.put("environmentApps", enivronmentApps);
		String screenName = AppCreatorUtil.getScreenNameFromZuid(AppCreatorUtil.getZohoSpaceId());
		String publishLiveServerPrefix = request.getScheme() + "://" + DataModelConstants.CREATOR_NEW_PUBLIC_DOMAIN;  
		String liveServerPrefix = request.getScheme() + "://" + DataModelConstants.CREATOR_APP_LIVEDOMAIN;
		String creatorServerName = BusinessUtil.getRebrandValForKey("creatorservername");
		respObj.put("screenName", screenName);
		respObj.put("publicServerPrefix", publishLiveServerPrefix);
		respObj.put("liveServerPrefix", liveServerPrefix);
		respObj.put("creatorServerName", creatorServerName);
		return respObj;
	}
	
	@Override
	public void getVersionHist(String scopeID, String currentPageNo, String perPageCnt, String filterType, String searchPackName, List<String> filterApps, HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();
	    String req_status = "success";
	    try {
	    	ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
	    	// The user id passed to the version-history query belongs to the space's super admin,
	    	// not to the caller.
	    	Long loginUserID = AppCreatorAuthUtil.getUserID(String.valueOf(zcBean.getSuperAdminZuid()));
			// The page number and page size are parsed inside the try block, so non-numeric input
			// is logged and reported as req_status failure with no "packages" key.
			ret.put("packages", PackageUtil.getVersionHistory(Integer.parseInt(currentPageNo), Integer.parseInt(perPageCnt), filterApps, filterType, searchPackName, loginUserID));
	    } catch (Exception ex) {
	    	req_status = "failure";
	    	LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", ex);
	    }
	    ret.put("req_status", req_status);
      	response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
	    // toString(3) indents the JSON by three spaces; the writer is closed right after, so
	    // nothing can be appended to the response later.
	    response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	
	@Override
	public void changesetVal(String changesetAppname, JSONArray packDetails, JSONArray changeSetList, HttpServletResponse response) throws Exception {
		String req_status = "success";
		JSONObject ret =  new JSONObject();
		try {
			JSONObject resultJSON = SandboxAction.serverValidation(changeSetList, packDetails, changesetAppname);
			ret.put("changesetvalidation",resultJSON);
		} catch(Exception ex) {
			req_status = "failure";
	    	LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", ex);
		}
		ret.put("req_status", req_status);
      	response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
	    response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	
	@Override
	public void adlmCompHist(java.lang.Long spaceId, String applinkname, 
			java.lang.Long compid, java.lang.Integer comptype, int pageSize, Long creationTime, HttpServletResponse response) throws Throwable
	{
		JSONObject toRet = new JSONObject();
		try 
		{
			
			// The component type decides which diff file is read further on and whether the diff
			// is looked up per component.
			PackageConstants.CreatorComponentType componentType = PackageConstants.CreatorComponentType.fromValue(comptype);
			

			// History comes from the development copy of the app: the given link name is mapped to
			// its development-environment link name and resolved to that app's id.
			String devAppName = EnvironmentUtil.getEnvironmentAppLinkName(applinkname, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());

			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(""+spaceId);
			java.lang.Long souceAppID =  zcBean.getApplicationId(devAppName);
			
			// fetches the next page of versions created before the given package creation time
			Function<Long ,DataObject> getDataObj = (varLastPkgCreationTime)-> {
				// The query joins versions to their packages, sorts by package creation time in
				// descending order and caps each fetch at pageSize rows. A checked exception is
				// wrapped in a RuntimeException because Function cannot throw one; it still
				// reaches the outer catch and yields status failure.
				SelectQuery sq;
				try
				{
					sq = new SelectQueryImpl(Table.getTable("Deployment_App_Version"));
					sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_APP_VERSION_ID"));
					sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "VERSION_NO"));
					sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "ZFS_FILE_PATH"));
					sq.addSelectColumn(Column.getColumn("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"));
					sq.addSelectColumn(Column.getColumn("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"));
					sq.addSelectColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"));
					sq.addSortColumn(new SortColumn(Column.getColumn("Deployment_Package", "CREATED_DATETIME"), false));
					Criteria cri = ZCCriteria.get(Column.getColumn("Deployment_App_Version", "APPLICATION_ID"), souceAppID, 0);
					cri = cri.and(ZCCriteria.get(Column.getColumn("Deployment_Package", "CREATED_DATETIME"), varLastPkgCreationTime, 7));
					sq.setCriteria(cri);
					sq.addJoin(Deployment_App_Version.getReversedDeploymentPackageIdJoin(2));
					sq.setRange(new Range(0, pageSize));
					DataObject dObj1 = DataAccess.get(sq);		    	
					return dObj1;
				}
				catch(Exception e)
				{
					throw new RuntimeException(e);
				}
			};
			// Insertion order keeps files in query order, newest package first. Keys are file
			// paths, so a repeated path overwrites its version number but keeps its first
			// position.
			LinkedHashMap<String,String> fileList = new LinkedHashMap<>();
			DataObject dObj = null;
			// No more than ten files are collected per call, whatever pageSize is; several queries
			// run when pageSize is smaller.
			int numOfversions = 10;
			boolean versionEntriesExists= false;
			// The loop stops once ten files are held or a query returns no Deployment_App_Version
			// rows. versionEntriesExists keeps the outcome of the last query and is returned as
			// "next", so stopping on the count gives true and running out of rows gives false.
			while(fileList.size() < numOfversions && (versionEntriesExists = (dObj = getDataObj.apply(creationTime)).containsTable("Deployment_App_Version")))
			{
				Iterator rows = dObj.getRows("Deployment_App_Version");
				while(rows.hasNext() && fileList.size()<numOfversions)
				{
					Row each = (Row)rows.next();
					String filepath = (String) each.get("ZFS_FILE_PATH");
					String versionNo = (String) each.get("VERSION_NO");
					Row deployPkgVersion = dObj.getRow("Deployment_Package", each);
					if(deployPkgVersion != null)
					{
						// creationTime works as the cursor: it takes the package time of the last
						// row read, feeds the next query and is returned as lastPkgCreationTime.
						creationTime = (Long)deployPkgVersion.get("CREATED_DATETIME");
					}
					
					fileList.put(filepath, versionNo);
				}
			}
			LOGGER.log(Level.SEVERE, "adlmCompHistory vars {0} {1} {2}",new Object[]{souceAppID, dObj, fileList});
			if(!fileList.isEmpty())
			{
		    	JSONArray versionList = new JSONArray();
		    	for (Map.Entry<String, String> entry : fileList.entrySet()) 
		    	{
		    		String eachFile = entry.getKey();
		    		String version = entry.getValue();
		            // A heavy component has its own diff file named by type and id, while other
		            // components share one group file per type. For example, comptype 5 and compid
		            // 42 give "Diff_File_5_42" or "Diff_File_Group_5".
		            String diffFileName = componentType.isHeavy() ? String.format("Diff_File_%d_%d", comptype, compid) : String.format("Diff_File_Group_%d", comptype);
		            HashMap<String, Object> fileDetails = ADLMFileStorageUtil.fetchVersionFileContentFromZFS(eachFile, new String[] {"Summary_File_Changeset",  diffFileName});
			    	JSONObject summaryFileChangesetJSON =  (JSONObject) fileDetails.get("Summary_File_Changeset");
			    	// A version is skipped when its summary has no patchData, no "type#id" entry
			    	// for this component, or no status in that entry. versionList can therefore be
			    	// empty even when files were found, which sends diff_available as false.
			    	if(summaryFileChangesetJSON.has("patchData")){
			    		summaryFileChangesetJSON = summaryFileChangesetJSON.getJSONObject("patchData");
				    	if(summaryFileChangesetJSON.has(comptype + "#" +compid))
				    	{
				    		JSONObject sumaryFileJSON =  (JSONObject) summaryFileChangesetJSON.get(comptype + "#" +compid);
					    	if(!sumaryFileJSON.has("status")) {
					    		continue;
					    	}
					    	JSONObject jObj = new JSONObject();
				    		jObj.put("versionInfo", sumaryFileJSON);
				    		jObj.put("version", version);
				    		if(fileDetails.containsKey(diffFileName)) 
				    		{
				    			JSONObject diffContent = (JSONObject) fileDetails.get(diffFileName);
				    			if(!componentType.isHeavy()){
				    				// A group diff file holds entries for many components, keyed
				    				// by component id as a string, so only this component's entry
				    				// is kept.
				    				diffContent = diffContent.getJSONObject(compid.toString());
				    			}
				    			jObj.put("diffContent", diffContent);
				    		}
							versionList.put(jObj);
				    	}
			    	}
			    	/* release the file contents before the pause */
		    		fileDetails=null;
		    		summaryFileChangesetJSON=null;
		    		// A one-millisecond pause follows each file read, so a long history does not
		    		// read files back to back.
		    		Thread.sleep(1);
		    	}
		    	// versionList, diff_available and lastPkgCreationTime are sent only when at least
		    	// one file was found; status and next are sent on every successful run.
		    	toRet.put("versionList", versionList);
		    	toRet.put("diff_available", versionList.length()>0);
		    	toRet.put("lastPkgCreationTime", creationTime);
			}
			toRet.put("status", "success");
			toRet.put("next", versionEntriesExists);
		}
		catch(Exception exp)
		{
			LOGGER.log(Level.SEVERE, " Diff Viewer Exception :: ", exp);
			toRet.put("status","failure");
		}
		finally
		{
			// The finally block writes whatever toRet holds, even after a failure. A Throwable
			// that is not an Exception is not caught; it propagates after this body is written.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
		    response.getWriter().write(toRet.toString(3));
			response.getWriter().close();
		}
	}
		
	@Override
	public void getPublishStatusHelper(String liveApp, String env, HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			// Any exception from the publish-status lookup leaves only req_status failure in the
			// body.
			ret.put("publishStatus", PublishStatusResponseUtil.getPublishStatusResponse(liveApp, env));
		} catch (Exception ex) {
			req_status = "failure";
	    	LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", ex);
		}
		ret.put("req_status", req_status);
      	response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
	    response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	
	@Override
	public void getPkgAppVersions(String pkgid, String appname, HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			// The package id is parsed inside the try block, so a non-numeric value ends as
			// req_status failure.
			ret.put("appVersion", SandboxAction.patchesFromZFS(appname, Long.parseLong(pkgid)));
		} catch (Exception ex) {
			req_status = "failure";
	    	LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", ex);
		}
		ret.put("req_status", req_status);
      	response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
	    response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	
	@Override
	public void adlmCompStatusHelper(String spaceId, String patchJson, String srcAppName, HttpServletResponse response) throws Exception {
		// Splits a component key such as "3#101#1" into type, id and an optional status.
		java.util.function.Function<String,String []> parseCompInfo = info->{
			return info.split("#");
		};
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(""+spaceId);
			ZCApplication zcApp = zcBean.getApplication(srcAppName);
			// A null or empty patchJson produces a body that holds only req_status success.
			if(patchJson != null && !patchJson.isEmpty()) {
				HashMap<String, Patch> patchMap = new HashMap<> ();
				// The text between the first '[' and the last ']' is split on commas, so entries
				// must not contain commas. For example, ["3#101#1","7#205"] gives 3#101 with
				// status 1 and 7#205 with the default status 0. Missing brackets make substring
				// throw, which is caught as failure.
				patchJson = patchJson.substring(patchJson.indexOf("[")+1,patchJson.lastIndexOf("]"));
				String[] patchList = patchJson.split(",");
				ArrayList<Patch> pList = new ArrayList<>();
				for(String each : patchList) {
					each = ValidateTree.removeQuotes(each);
					String[] compInfo = parseCompInfo.apply(each);
					Integer compType = Integer.valueOf(compInfo[0]);
					Long compId = Long.valueOf(compInfo[1]);
					Integer status = compInfo.length > 2 ?  Integer.valueOf(compInfo[2]) : 0;
					Patch patch = Patch.getInstance(compType, compId);
					patch.setZCApplication(zcApp);
					patch.setStatus(PackageConstants.PatchStatus.fromValue(status));
					// Duplicate keys overwrite each other in patchMap, but every entry is still
					// added to pList.
					patchMap.put(compType+"#"+compId, patch);
					pList.add(patch);
				}
				// A single patch is described by flat fields; two or more are arranged into a tree
				// instead.
				if(pList.size() == 1) {
					Patch patch = pList.get(0);
					ret.put("linkname", patch.getLinkName());
					ret.put("dispname", patch.getDisplayName());
					ret.put("status", patch.getStatus());
					ret.put("compType", patch.creatorComponentType);
					PackageConstants.CreatorComponentType parentType = patch.getParentType();
					if(parentType != null) {
						ret.put("parent_linkname", patch.getParentComponentName());
						ret.put("parent_dispname", patch.getParentComponentDisplayName());
						ret.put("parent_type", parentType);
					}
				} else {
					HierarchicalView hView = HierarchicalView.getInstance(PackageConstants.ViewerType.HIERARCHIAL);
					// ret is replaced by the tree and rewritten in place, so req_status ends up on
					// the tree object.
					ret = hView.createTree(zcApp.getApplicationId(), pList);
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
	 * Turns an array into an object keyed by element position, unless an element resolves an "id".
	 * In that case the key becomes the id's label and the "id" field is dropped. For example,
	 * ["3#101"] becomes {"0": "link(Display)#1"} when 3#101 is known.
	 */
	private static JSONObject transformJArrToPatchInfo(JSONArray jsonArr, HashMap<String, Patch> patchMap) throws Exception {
		JSONObject ret = new JSONObject();
		for(int index = 0; index < jsonArr.length() ; index++) {
			Object obj = jsonArr.get(index);
			String indexStr = index+""; 
			if(obj instanceof JSONObject) {
				String tempIndex = transformJObjToPatchInfo((JSONObject)obj,patchMap);
				if(tempIndex != null) {
					indexStr = tempIndex;
					((JSONObject)obj).remove("id");
				}
			} else if(obj instanceof JSONArray) {
				// A nested array is first turned into an object, then processed as an object, so
				// its own "id" can supply its key.
				JSONObject jsonObj = transformJArrToPatchInfo((JSONArray)obj,patchMap);
				String in1 = transformJObjToPatchInfo(jsonObj,patchMap);
				if(in1 != null) {
					indexStr = in1;
					jsonObj.remove("id");
				}
				obj = jsonObj;
			} else if(obj instanceof String) {
				// Strings that match a known "type#id" key are replaced by
				// "linkname(displayname)#status"; any other string is kept as is.
				String pString = obj.toString();
				if(patchMap.containsKey(pString)) {
					Patch patch = patchMap.get(obj.toString());
					pString = patch.getLinkName()+"("+patch.getDisplayName()+")#"+patch.getStatus();
				}
				obj = pString;
			}
			ret.put(indexStr, obj);
		}
		return ret;
	}
	
	/**
	 * Rewrites the object in place and returns the label of its "id" string, or null if it has
	 * none. The loop runs over a copy of the keys because the puts below add keys while it runs.
	 */
	public static String transformJObjToPatchInfo(JSONObject jsonObj, HashMap<String, Patch> patchMap) throws Exception{
		String index = null;
		for(String eachKeys : new ArrayList<>(jsonObj.keySet())){
			Object obj = jsonObj.get(eachKeys);
			if(obj instanceof JSONObject) {
				String in = transformJObjToPatchInfo((JSONObject)obj,patchMap);
				if(in != null) {
					// A child object that has an id is also stored under that id's label; its
					// original key stays as well.
					jsonObj.put(in,obj);
				}
			} else if(obj instanceof JSONArray) {
				JSONObject cc = transformJArrToPatchInfo((JSONArray)obj, patchMap);
				jsonObj.put(eachKeys, cc);
			} else if(obj instanceof String) {
				String pString = obj.toString();
				if(patchMap.containsKey(pString)) {
					Patch patch = patchMap.get(obj.toString());
					pString = patch.getLinkName()+"("+patch.getDisplayName()+")#"+patch.getStatus();
				}
				jsonObj.put(eachKeys, pString);
				// The returned index is the id after rewriting, so parents key children by the
				// readable label rather than the raw "type#id".
				if("id".equals(eachKeys)) {
					index = pString;
				}
			}
		}
		return index;
	}
}
