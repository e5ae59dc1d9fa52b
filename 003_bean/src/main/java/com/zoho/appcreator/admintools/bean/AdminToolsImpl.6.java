package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.GenerateApplicationException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.opensymphony.xwork2.ActionContext;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.entitymodel.appcreator.App_Publish_System_Schedule;
import com.zoho.creator.entitymodel.appcreator.Form_System_Schedule_Sequence;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.bean.SandboxBean;
import com.zoho.creator.packages.v2.util.ADLMPublishUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.PackageUtil;
import com.zoho.creator.scheduler.AppPublishSystemSchedule;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;

    /**
	 * Writes the generated scripts of two app versions as JSON for diffing.
	 *
	 * @param request
	 * httpservlet request
	 *
	 * @param response
	 * httpservlet response
     */
    @Override
	public void getEnvAppDiff( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		JSONObject toRet                         = new JSONObject();

		try {
			String scopeId                       = request.getParameter( "scopeId"      );
			String prodAppName                   = request.getParameter( "appName"      );
			String diff_between                  = request.getParameter( "diff_between" );

			String sourceAppname                 = prodAppName;
			String destAppName                   = prodAppName;
			String source_ds_name                = "Development"; // Default Diff cases.
			String dest_ds_name                  = "Stage";

			List<String> appLinkNamesEditAccessCheck = new ArrayList<>();

			if ( "development".equals( diff_between ) ) {
				sourceAppname                    = EnvironmentUtil.getEnvironmentAppLinkName( prodAppName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName() );
				destAppName                      = EnvironmentUtil.getEnvironmentAppLinkName( prodAppName, EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName() );
				appLinkNamesEditAccessCheck.add( prodAppName );
			} else if ( "stage".equals( diff_between ) ) {  // stage_diff
				sourceAppname                    = EnvironmentUtil.getEnvironmentAppLinkName( prodAppName, EnvironmentUtil.EnvironmentType.STAGE.getEnvLinkName() );
				source_ds_name                   = "Stage";
				dest_ds_name                     = "Production";
				appLinkNamesEditAccessCheck.add( prodAppName );
			} else if ( "app_diff".equals( diff_between ) ) { // app_diff
				String[] appLinkNames            = prodAppName.split( "," );
				sourceAppname                    = source_ds_name = appLinkNames[ 0 ];
				destAppName                      = dest_ds_name = appLinkNames[ 1 ];
				appLinkNamesEditAccessCheck.add( sourceAppname );
				appLinkNamesEditAccessCheck.add( destAppName );
			}

			ZohoCreatorBean zcBean               = AppCreatorUtil.getZohoCreatorBean( scopeId );
			Long souceAppID                      = zcBean.getApplicationId( sourceAppname     );
			Long destAppID                       = zcBean.getApplicationId( destAppName       );

			HashMap hmap                        = null;
			try {
				hmap                             = zcBean.getApplicationString( souceAppID, false, scopeId, false );
				String source_ds                 = ( String ) hmap.get( "genAppScript" );
				toRet.put( "source_ds", source_ds );
			} catch ( GenerateApplicationException genExcep ) {
				toRet.put( "source_ds", AppScriptUtil.getDeepStackTraceString( genExcep.GetRootException() ) );
			} catch( Exception e ) {
				toRet.put( "source_ds", AppScriptUtil.getDeepStackTraceString( e ) );
			}

			try {
				hmap                             = zcBean.getApplicationString( destAppID, false, scopeId, false );
				String dest_ds                   = ( String ) hmap.get( "genAppScript" );
				toRet.put( "dest_ds", dest_ds );
			} catch ( GenerateApplicationException genExcep ) {
				toRet.put( "dest_ds", AppScriptUtil.getDeepStackTraceString( genExcep.GetRootException() ) );
			} catch( Exception e ) {
				toRet.put( "dest_ds", AppScriptUtil.getDeepStackTraceString( e ) );
			}

			toRet.put( "source_ds_name", source_ds_name );
			toRet.put( "dest_ds_name", dest_ds_name );
			toRet.put( "status", "success" );
		} catch ( Exception exp ) {
			LOGGER.log( Level.SEVERE, " Diff Viewer Exception :: ", exp );
			toRet.put( "status", "failure" ).put( "failure_msg", exp.getMessage() );
		}

		response.setContentType( "application/json" );
		response.setCharacterEncoding( "UTF-8" );
		response.getWriter().write( toRet.toString() );
		response.getWriter().close();
	}

    /**
	 * Updates the status of an environment app.
	 *
	 * @param scopeId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param appId id of the Deployable app.
	 *
	 * @param newStatus new status update of the Deployable.
	 */

    @Override
	public void updateEnvAppStatus( String scopeId, long appId, int newStatus ) {
		try {
            UpdateQuery updateQuery = new UpdateQueryImpl( "App_Environment" );
			updateQuery.setCriteria(ZCCriteria.get(new Column("App_Environment", "APPLICATION_ID"), appId, 0));
			updateQuery.setUpdateColumn( "STATUS", newStatus );
			AppCreatorUtil.getPersistence().update( updateQuery );
		} catch( Exception e ) {
			LOGGER.log( Level.SEVERE, e.getMessage(), e );
		}
	}

    /**
	 * Updates the status of a web application.
	 *
	 * @param scopeId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param appId id of the Deployable app.
	 *
	 * @param newStatus new status update of the Deployable.
	 */

    @Override
	public void updateWebAppStatusHelper( String scopeId, long appId, int newStatus ) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl( "WebApplication" );
			updateQuery.setCriteria(ZCCriteria.get(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
			updateQuery.setUpdateColumn( "STATUS", newStatus );
			AppCreatorUtil.getPersistence().update( updateQuery );
		} catch( Exception e ) {
			LOGGER.log( Level.SEVERE,  e.getMessage(), e );
		}
	}

    /**
	 * Builds the dependency tree of a component and pushes it onto the value stack.
	 *
	 * @param spaceId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param request The HTTP request object; receives the error message on failure.
	 *
	 * @return returns "SUCCESS" or "ERROR".
	 */

    @Override
	public String getCompRelationshipsHelper( String spaceId, HttpServletRequest request, String appLinkName, String componentId, String componentEnum ) throws Exception {
		//Suppose A depends on B and C then these values are updated in different maps as:
			//Dependency Map = {A={B, C}, B={}, C={}};
			//AppNameMap = {B=AppKey, C=AppKey}
			//ALl COmponent Details = {A={JSON}, B={JSON}, C={JSON}}
		org.json.simple.JSONObject allComponentDetails   = new org.json.simple.JSONObject();
		org.json.simple.JSONObject patchList    = new org.json.simple.JSONObject(); // This is a map that stores component id to its display name ( linkname )
		PackageUtil.componentNode seed;
		try {
			JSONArray modifiedApps = EnvironmentUtil.getAppsForDeployment().getJSONArray("deployableslist");
			for (Object app: modifiedApps) {
				JSONObject inputJSON = new JSONObject();
				inputJSON.put("applinkname", app);
				inputJSON.put("modifiedapps", modifiedApps);
				JSONObject messJSON = SandboxAction.componentRelationshiptracker(inputJSON);
				JSONParser parser = new JSONParser();
				Object appDetails = parser.parse(String.valueOf(messJSON));
				org.json.simple.JSONObject appDetailsJSON = (org.json.simple.JSONObject) appDetails;
				org.json.simple.JSONObject appComponentDetails = (org.json.simple.JSONObject) appDetailsJSON.get("data");
				allComponentDetails.putAll(appComponentDetails);
				org.json.simple.JSONObject appPatchList = (org.json.simple.JSONObject) appDetailsJSON.get("patchlist");
				patchList.putAll(appPatchList);
			}

			HashMap<String, List<String>> dependencyMap2 = new HashMap<>();
			org.json.simple.JSONObject appNameMap = new org.json.simple.JSONObject(); // This is a map to store the dependents from other apps
			for (Object keyStr: allComponentDetails.keySet()) {
				org.json.simple.JSONObject valStr = (org.json.simple.JSONObject) allComponentDetails.get(keyStr);
				org.json.simple.JSONObject componentData = (org.json.simple.JSONObject) valStr;
				org.json.simple.JSONObject dependents = (org.json.simple.JSONObject) componentData.get("dependents");
				ArrayList<String> dependencies = new ArrayList<>();
				if (dependents != null) {
					for (Object key: dependents.keySet()) {
						dependencies.addAll((ArrayList<String>)dependents.get(key));
						if (!appLinkName.equals(key)) {
							for (Object i: (ArrayList<String>)dependents.get(key)) {
								appNameMap.put(i, key);
							}
						}
					}
					dependencyMap2.put((String)keyStr, dependencies);
				} else {
					ArrayList<String> emptyArr = new ArrayList<>();
					dependencyMap2.put((String)keyStr, emptyArr);
				}
			}
			String searchComponent = componentEnum + "#" + componentId;
			Map<String, Object> context = new HashMap<>();
			List<String> firstLevelDependencies = dependencyMap2.get(searchComponent);
			if (dependencyMap2.containsKey(searchComponent)) { // The component is known, so its dependency tree is built.
				seed = new PackageUtil.componentNode(searchComponent);
				ArrayList<String> visitedList = new ArrayList<String>();
				PackageUtil.getDependencies(seed, dependencyMap2, visitedList, firstLevelDependencies, seed);
				String resultStringTree = seed.toString(allComponentDetails, patchList, appNameMap);
				context.put("resultString", resultStringTree);
				String ans = PackageUtil.convertNodeToJson(seed, allComponentDetails, firstLevelDependencies);
				context.put("resultJSON", ans);
				context.put("linknameMap", patchList);
				context.put("appLinkName", appLinkName);
				context.put("appNameMap", appNameMap);
				ActionContext.getContext().getValueStack().push(context);
				return "SUCCESS";
			} else { // The component is not among the tracked components.
				context.put("resultMap", "NO DEPENDENCIES");
				ActionContext.getContext().getValueStack().push(context);
				return "SUCCESS";
			}
		}
		catch (Exception e) {
			request.setAttribute("msg", "ERROR");
			return "ERROR";
		}
	}

    /**
	 * Sets the data migration schedules of the given apps as request attribute "schedulesData".
	 *
	 * @param spaceId current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param request The HTTP request object that receives the schedules.
	 *
	 * @param appIds List Of AppIds.
	 */

    @Override
	public void getDataMigrationSchedules( String spaceId, HttpServletRequest request, List<Long> appIds ) throws Exception {
		JSONArray response = new JSONArray();
		SelectQuery selectQuery = new SelectQueryImpl( new Table( "App_Publish_System_Schedule" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "SCHEDULE_ID" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "APPLICATION_ID" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "SCHEDULE_STATUS" ) );
		selectQuery.addSelectColumn( new Column( "App_Publish_System_Schedule", "MODULE_TYPE" ) );
		selectQuery.addJoin( Form_System_Schedule_Sequence.getScheduleIdJoin( 2 ) );
		selectQuery.addSelectColumn( new Column( "Form_System_Schedule_Sequence", "SCHEDULE_ID" ) );
		selectQuery.addSelectColumn( new Column( "Form_System_Schedule_Sequence", "SEQUENCE_NUMBER" ) );
		selectQuery.addJoin( App_Publish_System_Schedule.getReversedScheduleIdJoin( 1 ) );
		selectQuery.addSelectColumn( new Column( "Scheduler_Task_Input", "SCHEDULE_ID" ) );
		selectQuery.addSelectColumn( new Column( "Scheduler_Task_Input", "TASK_NAME" ) );
		selectQuery.addSelectColumn( new Column( "Scheduler_Task_Input", "SCHEDULE_TIME" ) );
		selectQuery.addSortColumn( new SortColumn( "Form_System_Schedule_Sequence", "SEQUENCE_NUMBER", true ) );
		selectQuery.setCriteria(ZCCriteria.get(new Column("App_Publish_System_Schedule", "APPLICATION_ID"), appIds.toArray( new Long[0] ), 8));
		DataObject dataObject = DataAccess.get( selectQuery );
		if( dataObject.isEmpty() ) {
			request.setAttribute( "schedulesData", response );
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy MMM dd hh:mm a" );
		Iterator<Row> apssRows = dataObject.getRows( "App_Publish_System_Schedule" );
		while( apssRows.hasNext() ) {
			Row apssRow = apssRows.next();
			Row fsssRow = dataObject.getRow( "Form_System_Schedule_Sequence", apssRow );
			Row stiRow = dataObject.getRow( "Scheduler_Task_Input", apssRow );
			JSONObject scheduleData = new JSONObject();
			scheduleData.put( "scheduleId", apssRow.getLong( "SCHEDULE_ID" ) );
			scheduleData.put( "sequenceNo", fsssRow.getInt( "SEQUENCE_NUMBER" ) );
			scheduleData.put( "appId", apssRow.getLong( "APPLICATION_ID" ) );
			AppPublishSystemSchedule.Status status = AppPublishSystemSchedule.Status.getStatus( apssRow.getInt( "SCHEDULE_STATUS" ) );
			scheduleData.put( "scheduleStatus", status.name() );
			AppPublishSystemSchedule.ModuleType moduleType = AppPublishSystemSchedule.ModuleType.getModuleType( apssRow.getInt( "MODULE_TYPE" ) );
			scheduleData.put( "module", moduleType.name() );
			scheduleData.put( "taskName", stiRow.getString( "TASK_NAME" ) );
			Timestamp scheduledTimestamp = stiRow.getTimestamp( "SCHEDULE_TIME" );
			scheduleData.put( "scheduleTime", sdf.format( scheduledTimestamp ) );
			scheduleData.put( "scheduleTimeEpoch", scheduledTimestamp.getTime() );

			response.put( scheduleData );
		}
		request.setAttribute( "schedulesData", response );
		return;
	}

    /**
	 * Writes the changes to publish for the "ptp" and "pts" modules as JSON.
	 *
	 * @param scopeID current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param appLinkName Application Link Name
	 *
	 * @param pubType "ptp" or "pts"
	 *
	 * @param response response.
	 */

	@Override
	public void fetchChangesHelper( String scopeID, String appLinkName, String pubType, HttpServletResponse response ) throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean( scopeID );
			if( "pts".equals( pubType ) ){
                JSONArray modifiedApps = EnvironmentUtil.getAppsForDeployment().optJSONArray("deployableslist");
                JSONObject changeSetInputs = new JSONObject();
                changeSetInputs.put("applinkname", appLinkName);
                changeSetInputs.put("modifiedapps", modifiedApps);
                JSONObject changeSetResult = SandboxAction.tracker(changeSetInputs);
                ret.put("changeset", changeSetResult);

                JSONObject dataJson = changeSetResult.getJSONObject("data");
                JSONArray patchList = changeSetResult.getJSONArray("patchlist");
                HashMap<String, String> dependentAppList = new HashMap<String, String>();
                Set<String> deps_appName = new HashSet<String>();
                for(String eachPatchKey : dataJson.keySet()) {
                    JSONObject eachPatchJson = dataJson.getJSONObject(eachPatchKey);
                    JSONObject dependentsJson = eachPatchJson.optJSONObject("dependents");
                    if(dependentsJson != null){
                        dependentsJson.keySet().forEach((each) -> {
                            if(!appLinkName.equals(each)){
                                dependentAppList.put(eachPatchKey, each);
                                deps_appName.add(each);
                            }
                        });
                    }
                }
                if (deps_appName.isEmpty()) {
                    String patchListHash = changeSetResult.getString("patchlistcode");
                    JSONArray validationInput = new JSONArray().put(new JSONObject().put("allselected", allSelected).put("applinkname", appLinkName).put("patchlist", patchList).put("patchlistcode", patchListHash));
                    JSONObject resultJSON = SandboxAction.serverValidation(validationInput, modifiedApps, patchListHash);
					ret.put("preval_result", resultJSON);
                }
                ret.put("dependent_apps", dependentAppList);
            }else if( "ptp".equals( pubType ) ){
                EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
                JSONObject responseJson = PackageUtil.getPackageDeployableResources( envMeta.getProductionEnvironment().getEnvironmnetID(), false);
                ret.put("changeset", responseJson);
			}
			ret.put("admin_mailid", zcBean.getSuperAdminEmail());
		} catch ( Exception e ) {
			req_status = "failure";
			LOGGER.log( Level.SEVERE, "Error While Performing the Admin tool action", e );
		}
        LOGGER.log(Level.SEVERE, "Fetch Changes Response::{0}", new Object[]{ret.toString()});
		ret.put( "req_status", req_status );
		response.setContentType( "application/json" );
		response.setCharacterEncoding( "UTF-8" );
		response.getWriter().write( ret.toString( 3 ) );
		response.getWriter().close();
	}

    /**
	 * Runs a mock sandbox publish, in the user thread or as a schedule.
	 *
	 * @param sharedBy current UserScope ZUID/ZoLetter of Developer
	 *
	 * @param request request parameter.
	 *
	 * @param response response.
	 */

    @Override
	public void doMockPublish(String sharedBy, HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		try {
			Consumer<JSONObject> validateAppVersion = (eachVersion1) -> {
                String patchlistcode = eachVersion1.optString("patchlistcode");
				String selctedpatchlistcode = eachVersion1.optString("selectedpatchlistcode");
				if(patchlistcode == null || selctedpatchlistcode == null){
					throw new RuntimeException("Patch input is tampered.Please Retry...");
				}
				JSONArray patchlist = eachVersion1.optJSONArray("patchlist");
				if(patchlist == null || patchlist.length() == 0){
					throw new RuntimeException("No changes available");
				}
            };
			byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
			String publishInfoStr = new String(ip);
			JSONObject publishInfo = new JSONObject(publishInfoStr);
			String exeType = publishInfo.getString("exeType");
			request.setAttribute("isMockPublsih",true);
            request.setAttribute("exeType",exeType);
            if(exeType.equals("schedule") && !ADLMPublishUtil.validateForSchedule(request.getServerName())){
                throw new RuntimeException("Scheduled Publish cannot be performed in this server.Try in some other.");
            }
			JSONObject packageDetails = publishInfo.getJSONObject("packages");
			JSONArray appVersions = packageDetails.getJSONArray("appversions");
			List<String> appsSelectedForPublish = new ArrayList<>();
			for(int i =0;i<appVersions.length();i++){
                JSONObject eachVersion = (JSONObject) appVersions.get(i);
                String prodAppLinkName = eachVersion.getString("applinkname");
				appsSelectedForPublish.add(prodAppLinkName);
				validateAppVersion.accept(eachVersion);
            }

			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean();
        	String zuid = ""+zcBean.getSuperAdminZuid();
        	Long scopeId = Long.parseLong(sharedBy);
        	MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			Environment environment = envMeta.getDeployableEnvironment();
			EnvironmentLockAPI.getInstance(zuid, scopeId,environment).validatePublishStatus(false);

			JSONArray mailArrayList = (JSONArray) packageDetails.get("maillist");
			Set<String> mailList = new HashSet<>();
			if(mailArrayList.length() > 0){
				for (int arrayIndex = 0; arrayIndex < mailArrayList.length(); arrayIndex++) {
					mailList.add((String) mailArrayList.get(arrayIndex));
				}
			}
			if(exeType.equals("userThread")){
				SandboxBean sandboxBean = (SandboxBean) BeanUtil.lookup("SandboxBean");
            	sandboxBean.mockDeploy(packageDetails, sharedBy, CreatorIAMUtil.getCurrentUser().getZuid(), request,mailList);
			}else if(exeType.equals("schedule")){
                ADLMPublishUtil.sandboxPublish(packageDetails, sharedBy, CreatorIAMUtil.getCurrentUser().getZuid(), SecurityUtil.getCurrentRequest(),mailList);
                ret.put("req_status", "success");
            }
		} catch (Exception e) {
			ret.put("message", e.getMessage());
			LOGGER.log(Level.SEVERE, "Exception captured in triggerMockPublish", e);
			throw e;
		} finally {
			response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(ret.toString(3));
            response.getWriter().close();
		}
	}

}
