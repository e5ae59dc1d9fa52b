/*
 * Backs an admin tool for the environment-based publish flow: it compares the generated scripts of
 * two applications, sets the STATUS column of App_Environment and WebApplication rows, builds a
 * dependency tree for one component, fetches change sets with optional pre-validation, and starts
 * mock or scheduled publishes. getEnvAppDiff, fetchChangesHelper and doMockPublish each build one
 * JSON object, write it as UTF-8 JSON to the response and close the writer.
 * getCompRelationshipsHelper writes nothing to the response; it pushes its results onto the
 * current ActionContext value stack and returns a "SUCCESS" or "ERROR" result string. The two
 * status updaters log failures and do not rethrow them.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.GenerateApplicationException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.opensymphony.xwork2.ActionContext;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.bean.SandboxBean;
import com.zoho.creator.packages.v2.util.ADLMPublishUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.PackageUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class AdminToolsImpl implements AdminTools
{
	/**
	 * Every method in the class logs to this logger, always at SEVERE, including the routine
	 * response dump in fetchChangesHelper.
	 */
	private static final Logger LOGGER = AdminToolsImpl.out;
	
	/*
	* Writes the generated application scripts of the two compared applications as JSON.
	*/
	@Override
	public void getEnvAppDiff(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		JSONObject toRet = new JSONObject();
		try
		{
			String scopeId = request.getParameter("scopeId");
			String prodAppName = request.getParameter("appName");
			String diff_between = request.getParameter("diff_between");
			// Both sides start as the given app name, so an unrecognised diff_between compares the
			// app with itself under the labels Development and Stage.
			String sourceAppname = prodAppName, destAppName = prodAppName;
			String source_ds_name = "Development";
			String dest_ds_name = "Stage";
			List<String> appLinkNamesEditAccessCheck = new ArrayList<String>();
			// For "development" the source is the development-environment link name and the
			// destination is the stage-environment link name derived from the same app.
			if ("development".equals(diff_between))
			{
				sourceAppname = EnvironmentUtil.getEnvironmentAppLinkName(prodAppName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());
				destAppName = EnvironmentUtil.getEnvironmentAppLinkName(prodAppName, EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName());
				appLinkNamesEditAccessCheck.add(prodAppName);
			}
			else if ("stage".equals(diff_between))
			{
				// For "stage" only the source is remapped; the destination stays the production
				// link name itself, labelled Production.
				sourceAppname = EnvironmentUtil.getEnvironmentAppLinkName(prodAppName, EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName());
				source_ds_name = "Stage";
				dest_ds_name = "Production";
				appLinkNamesEditAccessCheck.add(prodAppName);
			}
			else if ("app_diff".equals(diff_between))
			{
				// Here appName carries two comma-separated link names, for example "appA,appB"
				// gives source appA and destination appB, and those names become the labels. With
				// fewer than two names, appLinkNames[1] throws, and the outer catch turns that
				// into a failure response.
				String[] appLinkNames = prodAppName.split(",");
				sourceAppname = source_ds_name = appLinkNames[0];
				destAppName = dest_ds_name = appLinkNames[1];
				appLinkNamesEditAccessCheck.add(sourceAppname);
				appLinkNamesEditAccessCheck.add(destAppName);
			}
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeId);
			// If a link name resolves to no ID, the error can surface in getApplicationString, and
			// the per-side catch below records it as that side's text.
			Long souceAppID = zcBean.getApplicationId(sourceAppname);
			Long destAppID = zcBean.getApplicationId(destAppName);
			HashMap hmap = null;
			// Each side has its own try, so a failure to generate one script still returns the
			// other; the failing side gets a stack trace string instead of script text.
			try
			{
				hmap = zcBean.getApplicationString(souceAppID, false, scopeId, false);
				String source_ds = (String) hmap.get("genAppScript");
				toRet.put("source_ds", source_ds);
			}
			catch(GenerateApplicationException genExcep)
			{
				// For generation errors the trace of the root exception is used, which points at
				// the underlying cause rather than the wrapper.
				toRet.put("source_ds", AppScriptUtil.getDeepStackTraceString(genExcep.GetRootException()));
			}
			catch(Exception e)
			{
				toRet.put("source_ds", AppScriptUtil.getDeepStackTraceString(e));
			}
			try
			{
				hmap = zcBean.getApplicationString(destAppID, false, scopeId, false);
				String dest_ds = (String) hmap.get("genAppScript");
				toRet.put("dest_ds", dest_ds);
			}
			catch(GenerateApplicationException genExcep)
			{
				toRet.put("dest_ds", AppScriptUtil.getDeepStackTraceString(genExcep.GetRootException()));
			}
			catch(Exception e)
			{
				toRet.put("dest_ds", AppScriptUtil.getDeepStackTraceString(e));
			}
			toRet.put("source_ds_name", source_ds_name);
			toRet.put("dest_ds_name", dest_ds_name);
			// "success" means both sides were attempted, even if one or both hold stack traces
			// rather than scripts.
			toRet.put("status", "success");
		}
		catch(Exception exp)
		{
			// Only failures outside the per-side blocks reach here, such as bean lookup or name
			// resolution.
			LOGGER.log(Level.SEVERE, " Diff Viewer Exception :: ", exp);
			toRet.put("status", "failure");
			toRet.put("failure_msg", exp.getMessage());
		}
		// The response is written on both the success and failure paths, and the writer is closed
		// afterwards.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(toRet.toString());
		response.getWriter().close();
	}
	
	@Override
	public void updateEnvAppStatus(String scopeId, long appId, int newStatus) {
		try
        {
            UpdateQuery updateQuery = new UpdateQueryImpl("App_Environment");
            // Filters on the APPLICATION_ID column of App_Environment equal to appId; scopeId
            // plays no part in the query.
            updateQuery.setCriteria(ZCCriteria.get(new com.adventnet.ds.query.Column("App_Environment", "APPLICATION_ID"), appId, 0));
            updateQuery.setUpdateColumn("STATUS", newStatus);
            AppCreatorUtil.getPersistence().update(updateQuery);
        }
        catch(Exception e)
        {
            // Failures are logged and swallowed, so callers cannot tell whether the status
            // changed.
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
	}
	
	@Override
	public  void updateWebAppStatusHelper(String scopeId, long appId, int newStatus) {
		try
        {
            UpdateQuery updateQuery = new UpdateQueryImpl("WebApplication");
            // Same pattern as updateEnvAppStatus, applied to the WebApplication table.
            updateQuery.setCriteria(ZCCriteria.get(new com.adventnet.ds.query.Column("WebApplication", "APPLICATION_ID"), appId, 0));
            updateQuery.setUpdateColumn("STATUS", newStatus);
            AppCreatorUtil.getPersistence().update(updateQuery);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
	}
	
	@Override
	public  String getCompRelationshipsHelper(String spaceId, HttpServletRequest request,String appLinkName,String componentId,String componentEnum) throws Exception{
		
		org.json.simple.JSONObject allComponentDetails=new org.json.simple.JSONObject();
		org.json.simple.JSONObject patchList=new  org.json.simple.JSONObject();
		String result;
		try{
			
			// Relationship data is gathered for every deployable app, not just appLinkName, so
			// dependencies that cross apps can be followed.
			JSONArray modifiedApps=EnvironmentUtil.getAppsForDeployment().getJSONArray("deployableslist");
			for (Object app: modifiedApps) {
				JSONObject inputJSON=new JSONObject();
				inputJSON.put("applinkname", app);
				inputJSON.put("modifiedapps", modifiedApps);
					
				JSONObject appDetails=SandboxAction.componentRelationshiptracker(inputJSON);
				
				JSONParser parser=new JSONParser();
				// The org.json result is serialised and re-parsed into json-simple, because the
				// merging and PackageUtil calls below work on json-simple maps.
				Object appDetailsObj=parser.parse(String.valueOf(appDetails));
				
				org.json.simple.JSONObject appDetailsJSON=(org.json.simple.JSONObject)appDetailsObj;
				
				org.json.simple.JSONObject appComponentDetails=(org.json.simple.JSONObject)appDetailsJSON.get("data");
				
				// Component maps from all apps are merged into one; if two apps report the same
				// key, the app processed later overwrites the earlier entry.
				allComponentDetails.putAll(appComponentDetails);
			
				org.json.simple.JSONObject appPatchList=(org.json.simple.JSONObject)appDetailsJSON.get("patchlist");
				patchList.putAll(appPatchList);
			}
			
			HashMap<String,List<String>> dependencyMap=new HashMap<String, List<String>>();
			
			org.json.simple.JSONObject appNameMap=new  org.json.simple.JSONObject(); //contains componentId --> appName, to print the appName info
			
			// Turns each component's dependents, which are grouped by app link name, into one flat
			// adjacency list keyed by the component key.
			for(Object keyStr : allComponentDetails.keySet()){
				
				org.json.simple.JSONObject keyStrObj= (org.json.simple.JSONObject) allComponentDetails.get(keyStr);
				
				org.json.simple.JSONObject dependents= (org.json.simple.JSONObject)keyStrObj.get("dependents");
				
				List <String> dependencies=new ArrayList<String>();
				if(dependents!=null){
					
					for(Object key : dependents.keySet())
					{
						dependencies.addAll((ArrayList)dependents.get(key));
						
						// Components owned by apps other than appLinkName are mapped to their
						// owning app so the rendered tree can show where they come from.
						if(!appLinkName.equals(key)){ //if component belongs to other apps except currently published app
							for (Object i:(ArrayList<String>)dependents.get(key) ){
								appNameMap.put(i,key);
							}
						}
					}
					dependencyMap.put((String) keyStr, dependencies);
				}else{
					// Components without dependents still get an empty list, so the lookup below
					// treats them as known components with no children.
					ArrayList<String> emptyArr=new ArrayList<String>();
					dependencyMap.put((String)keyStr, emptyArr);
				}
				
			}
			
			// Component keys have the form enum#id; for example, componentEnum "FORM" and
			// componentId "12" give "FORM#12".
			String searchComponent=componentEnum+"#"+componentId;
			
			Map ctx=new HashMap();
			
			List<String> firstLevelDependencies=dependencyMap.get(searchComponent);
	  		if (dependencyMap.containsKey(searchComponent)) {
	  			
	  		  // The tree is grown from the seed through the adjacency map; visitedList is handed
	  		  // to getDependencies along with the seed's direct dependents.
	  		  PackageUtil.componentNode seed = new PackageUtil.componentNode(searchComponent);
	  		  ArrayList<String> visitedList = new ArrayList<String>();
	  		  PackageUtil.getDependencies(seed, dependencyMap, visitedList,firstLevelDependencies,seed);
	  		
	  		  String resultStringTree= seed.toString(allComponentDetails,patchList,appNameMap);
	  		  
	  		  ctx.put("resultString", resultStringTree);
	  		  
	  		  String ans = PackageUtil.convertNodeToJson(seed,allComponentDetails,firstLevelDependencies);
	  		  
	  		  ctx.put("resultJSON", ans);
	  		  ctx.put("linknameMap", patchList);
	  		  ctx.put("appLinkName", appLinkName);
	  		 
	  		  ctx.put("appNameMap", appNameMap);	  		
	  		  
	  		  // Results go onto the Struts value stack for the view to read; nothing is written to
	  		  // the response here.
	  		  ActionContext.getContext().getValueStack().push(ctx);

	  		  result="SUCCESS";
	          return result;
	  		}
	  		else {
	  			
	  			// An unknown component key still returns SUCCESS, with only a "NO DEPENDENCIES"
	  			// marker on the stack.
	  			ctx.put("resultMap", "NO DEPENDENCIES");
	  			ActionContext.getContext().getValueStack().push(ctx);
	  			result="SUCCESS";
	  			return result;
	  		}
			  
		}catch (Exception e) {
			// Any failure, including parse or cast errors on the tracker output, yields the ERROR
			// result and a request attribute instead of an exception.
			request.setAttribute("msg", "ERROR");
			
			result="ERROR";
			return result;
		}
		
	}
	/*
	* Writes the change set of the given application as JSON.
	*/
	@Override
	public void fetchChangesHelper(String scopeID, String appLinkName, String pubType, HttpServletResponse response) throws Exception
	{
		// allSelected is never changed, so pre-validation always runs as if every patch were
		// selected.
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try
		{
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
			// For "pts" the change set comes from the sandbox tracker over all deployable apps,
			// and for "ptp" it comes from the production environment's deployable resources.
			if("pts".equals(pubType))
			{
				JSONArray modifiedApps=EnvironmentUtil.getAppsForDeployment().optJSONArray("deployableslist");
				JSONObject changeSetInputs = new JSONObject();
				changeSetInputs.put("applinkname", appLinkName);
				changeSetInputs.put("modifiedapps", modifiedApps);
				JSONObject changeSetResult = SandboxAction.tracker(changeSetInputs);
				ret.put("changeset", changeSetResult);
				//For Pre-Validation
				JSONObject dataJson = changeSetResult.getJSONObject("data");
				JSONArray patchList = changeSetResult.getJSONArray("patchlist");
				HashMap<String,  String> dependentAppList = new HashMap();
				Set<String> deps_appName = new HashSet();
				// Scans every patch's dependents for apps other than appLinkName; dependentAppList
				// keeps only the last such app per patch key, while deps_appName gathers every
				// distinct app.
				for(String eachPatchKey : dataJson.keySet())
				{
					JSONObject eachPatchJson = dataJson.getJSONObject(eachPatchKey), dependentsJson = eachPatchJson.optJSONObject("dependents");
					if(dependentsJson != null)
					{
						dependentsJson.keySet().forEach((String each) -> {
						   if(!appLinkName.equals(each))
					       {
							   dependentAppList.put(eachPatchKey, each);
					           deps_appName.add(each);
					       }
						});
					}
				}
				// Server pre-validation runs only when no patch depends on another app; otherwise
				// the client receives dependent_apps and no preval_result.
				if(deps_appName.isEmpty())
				{
					// The patch list hash is passed both inside the validation input and as a
					// separate argument to serverValidation.
					String patchListHash = changeSetResult.getString("patchlistcode");
					JSONArray validationInput = new JSONArray().put(
															new JSONObject().put("allselected", allSelected)
																	        .put("applinkname", appLinkName)
																	        .put("patchlist", patchList)
																	        .put("patchlistcode", patchListHash));
					JSONObject resultJSON = SandboxAction.serverValidation(validationInput, modifiedApps, patchListHash);
					ret.put("preval_result", resultJSON);
				}
				ret.put("dependent_apps", dependentAppList);
			}
			else if("ptp".equals(pubType))
			{
            	EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
				JSONObject responseJson = PackageUtil.getPackageDeployableResources(envMeta.getProductionEnvironment().getEnvironmnetID(), false);
				ret.put("changeset", responseJson);
			}
			// The admin mail is added for any pubType, including values matching neither branch,
			// which then return no changeset.
			ret.put("admin_mailid", zcBean.getSuperAdminEmail());
		}
		catch(Exception e)
		{
			req_status = "failure";
			LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
		}
	    // Logged before req_status is added, so the log omits it; fields added before a failure
	    // remain in ret.
	    LOGGER.log(Level.SEVERE, "Fetch Changes Response::{0}", new Object[]{ret.toString()});
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The output is pretty-printed with an indent of 3 spaces.
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
    
	/*
	* Validates the posted publish info and triggers a mock deploy or a scheduled publish.
	*/
	@Override
	public void doMockPublish(String sharedBy, HttpServletRequest request, HttpServletResponse response) throws Exception{
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
    	try{
    		// The validator rejects a version when a patch list code is null or its patchlist is
    		// missing or empty; the RuntimeException ends the whole request.
    		Consumer<JSONObject> validateAppVersion = (JSONObject eachVersion) -> {
    			String patchlistcode = eachVersion.optString("patchlistcode"), selctedpatchlistcode = eachVersion.optString("selectedpatchlistcode");
    			if((patchlistcode == null) || (selctedpatchlistcode == null))
    			{
    				throw new RuntimeException("Patch input is tampered.Please Retry...");
    			}
    			else
    			{
    				JSONArray patchlist = eachVersion.optJSONArray("patchlist");
    				if((patchlist == null) || (patchlist.length()==0))
				 	{
				 		throw new RuntimeException("No changes available");
				 	}
    			}
    		};
    		// The request body must be a JSON object; it is decoded with the platform default
    		// charset.
    		byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
    		String publishInfoStr = new String(ip);
    		JSONObject publishInfo = new JSONObject(publishInfoStr);
    		String exeType = publishInfo.getString("exeType");
    		// These attributes are set before any validation, so they are present on the request
    		// even when the publish is later rejected.
    		request.setAttribute("isMockPublsih", true);
    		request.setAttribute("exeType", exeType);
    		// A scheduled publish is refused up front on servers that ADLMPublishUtil does not
    		// accept.
    		if(exeType.equals("schedule") && !ADLMPublishUtil.validateForSchedule(request.getServerName())) {
    			throw new RuntimeException("Scheduled Publish cannot be performed in this server.Try in some other.");
    		}
    		JSONObject packageDetails = publishInfo.getJSONObject("packages");
    		JSONArray appVersions = packageDetails.getJSONArray("appversions");
    		List<String> appsSelectedForPublish = new ArrayList<>();
    		// Every app version is validated before anything is deployed, so one bad version
    		// rejects the whole batch.
    		for(int i=0;i<appVersions.length();i++) {
    			JSONObject eachVersion = (JSONObject) appVersions.get(i);
    			String prodAppLinkName = eachVersion.getString("applinkname");
    			appsSelectedForPublish.add(prodAppLinkName);
    			validateAppVersion.accept(eachVersion);
    		}
    		ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean();
    		String zuid =""+zcBean.getSuperAdminZuid();
    		// sharedBy must be a decimal number; otherwise parseLong throws and the catch block
    		// reports the message.
    		Long scopeId = Long.parseLong(sharedBy);
            MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
    		EnvironmentsMeta envMeta = MMB.getEnvironments();
	    	Environment environment = envMeta.getDeployableEnvironment();
	    	// The environment lock for the deployable environment is checked before any deploy
	    	// starts.
	    	EnvironmentLockAPI.getInstance(zuid, scopeId, environment).validatePublishStatus(false);
    		// maillist is required; a missing key or non-array value fails the cast or the length
    		// call, and the set drops duplicate addresses.
    		JSONArray mailArrayList = (JSONArray)packageDetails.get("maillist");
    		Set<String> mailList = new HashSet<>();
    		if( mailArrayList.length() > 0 ){
    	    	for(int arrayIndex=0; arrayIndex<mailArrayList.length(); arrayIndex++) {
    	    		mailList.add((String) mailArrayList.get(arrayIndex));
    	    	}
    	    }
    		// For "userThread" the mock deploy runs through SandboxBean, and ret gets no
    		// req_status on this path; other exeType values besides "schedule" do nothing.
    		if(exeType.equals("userThread")) {
	    		SandboxBean sandboxBean=(SandboxBean) BeanUtil.lookup("SandboxBean");
	    		sandboxBean.mockDeploy(packageDetails, sharedBy, CreatorIAMUtil.getCurrentUser().getZuid(), request, mailList);
    		}
    		else if (exeType.equals("schedule")) {
    			ADLMPublishUtil.sandboxPublish(packageDetails, sharedBy, CreatorIAMUtil.getCurrentUser().getZuid(), SecurityUtil.getCurrentRequest(), mailList);
    			ret.put("req_status", "success");
    		}
    	}
    	catch(Exception e) {
    		ret.put("message", e.getMessage());
    		LOGGER.log(Level.SEVERE, "Exception captured in triggerMockPublish", e);
    		throw e;
    	}
    	finally {
			// Runs on success and failure alike, so the client always receives ret even while the
			// exception propagates.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(ret.toString(3));
			response.getWriter().close();
    	}
    }
}
