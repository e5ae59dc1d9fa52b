/*
 * Handles admin tool requests that publish packages between environments, list deployable apps and
 * packages, validate and pre-validate packages, list an app's published components and change
 * workflow status. Most servlet-facing methods follow one pattern: the work runs inside a try
 * block, and any exception is logged and turns req_status from "success" to "failure". A JSON
 * object carrying req_status is then written to the response with an indent of 3, and the writer
 * is closed. doPublish reads a JSON body and branches on pubType: "pts" validates each app
 * version, takes locks and publishes, while "ptp" validates and pre-validates the selected
 * packages, then locks production and installs. getPublishedCompList passes its result through a
 * request attribute instead of the response, and workflowStatusMigration returns a result array
 * with one entry per workflow.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.security.AppCreatorAuthUtil;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.WorkflowAdminMigrations;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.authorization.util.CreatorIAMUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.functionbean.util.FunctionBeanConfig;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;
import com.zoho.creator.packages.v2.action.PreValidatorAction;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.ADLMPublishUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.PackageConstants;
import com.zoho.creator.packages.v2.util.PackageUtil;
import com.zoho.creator.scheduler.workflow.ScheduleJobProcessor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;

	@Override
	public void doPublish(String scopIdStr,String pubType,HttpServletRequest request,HttpServletResponse response) throws Exception {
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopIdStr);
			// The super admin's zuid, made a String by concatenation, owns the locks in both
			// branches. It is parsed back to Long for edit-mode locking and for the install call.
			String zuid = zcBean.getSuperAdminZuid()+"";
			AppCreatorAuthUtil.getUserID(zuid);
			// A non-numeric scope id makes parseLong throw NumberFormatException, which the catch
			// below reports as failure.
			Long scopeId = Long.parseLong(scopIdStr);
			String superAdminEmail = ZCAccountUsers.getInstance().getSuperAdminEmail();
			MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			if ("pts".equals(pubType)) {
				// Rejects an app version that has no patches to publish
				Consumer<JSONObject> validateAppVersion = (eachVersion) -> {
					String currentSelctedpatchlistcode = eachVersion.optString("patchlistcode");
					String patchlistcode = eachVersion.optString("selectedpatchlistcode");
					JSONArray patchlist = eachVersion.optJSONArray("patchlist");
					if (patchlist == null || patchlist.length() == 0) {
						throw new RuntimeException("No changes available");
					}
				};              
				// This check runs before the body is read, so on a server that fails
				// validateForSchedule nothing is read or locked.
				if(!ADLMPublishUtil.validateForSchedule(request.getServerName()))
				{
					throw new RuntimeException("Operation cannot be performed in this server.Try in some other.");
				}
				// new String(byte[]) decodes the body with the platform default charset.
				byte[] ip =  AppCreatorUtil.readStream(request.getInputStream());
				String packageDetailsStr = new String(ip);
				JSONObject packageDetails= new JSONObject(packageDetailsStr);
				// The body must hold a "packages" object with an "appversions" array.
				// getJSONObject and getJSONArray throw JSONException when either is missing, and
				// that ends as failure.
				packageDetails =  packageDetails.getJSONObject("packages");
				JSONArray appVersions = packageDetails.getJSONArray("appversions");
				List<String> appsSelectedForPublish= new ArrayList<String>();
				// Each version's applinkname is collected and then the version is validated. A
				// version with an empty patchlist aborts the loop before any lock is taken.
				for(int i=0; i < appVersions.length(); i++) {
					JSONObject eachVersion = (JSONObject) appVersions.get(i);
					String prodAppLinkName = eachVersion.getString("applinkname");
					appsSelectedForPublish.add(prodAppLinkName);
					validateAppVersion.accept(eachVersion);
				}
				
				// Locks are taken only after every version passes. The deployable environment lock
				// covers the dev apps mapped from the production link names, and edit mode is then
				// locked on the same apps. Both calls use 3*60*60, that is 10800.
				Environment environment = envMeta.getDeployableEnvironment();
				Set<Long> devAppIds = EnvironmentUtil.getDevAppIdsFromProdAppLinkNames(appsSelectedForPublish);
				EnvironmentLockAPI.getInstance(zuid, scopeId, environment).validateAndObtainEnvironmentLock(false, devAppIds, 3*60*60); 
				EnvironmentLockAPI.lockAppEditMode(scopeId, devAppIds, Long.valueOf(zuid), 3*60*60, true);
				
				// "maillist" must be present and must be a JSON array. The HashSet keeps each
				// address once, so a listed address equal to the super admin email is stored only
				// once.
				JSONArray mailArrayList = (JSONArray) packageDetails.get("maillist");
				Set<String> mailList = new HashSet<String>();
				mailList.add(superAdminEmail);                                                     
				if(mailArrayList.length()>0)
				{
					for(int arrayIndex=0;arrayIndex<mailArrayList.length();arrayIndex++)
					{
						mailList.add((String) mailArrayList.get(arrayIndex));
					}
				}
				// The publish is run as the current user's zuid, not the super admin zuid used for
				// the locks. A false return becomes the message "failed".
				boolean isSuccess = ADLMPublishUtil.sandboxPublish(packageDetails,scopIdStr,CreatorIAMUtil.getCurrentUser().getZuid(),SecurityUtil.getCurrentRequest(),mailList);
				if(!isSuccess) {

					throw new Exception("failed");
				}

			}
			else if ("ptp".equals(pubType)) {
				byte[] ip =  AppCreatorUtil.readStream(request.getInputStream());
				String installDetails = new String(ip);
				JSONObject install= new JSONObject(installDetails);
				// optJSONObject returns null when "install" is missing, so the next call then
				// throws NullPointerException, which is caught as failure.
				install = install.optJSONObject("install");
				JSONArray selectedpackagelist = install.optJSONArray("selectedpackagelist");
				ArrayList<Long> deploymentPackageIds = new ArrayList<>();
				// Each entry must be a String holding a number: ["101","102"] becomes [101, 102].
				// A numeric JSON entry throws ClassCastException, and a non-numeric string throws
				// NumberFormatException.
				selectedpackagelist.forEach(each -> deploymentPackageIds.add(Long.valueOf( (String)each )));
				Environment prodEnv = envMeta.getProductionEnvironment();
				JSONObject validationJson = PackageUtil.validation(deploymentPackageIds, prodEnv.getEnvironmnetID());
				// Validation runs against the production environment, and a "failure" status stops
				// the install before pre-validation.
				if("failure".equals(validationJson.getString("status"))) {
					throw new Exception("Exception occiured in PTP - Validation");
				}
				validationJson = validationJson.getJSONObject("result");
				PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
				JSONObject preValJson = preValidatorAction.installPreValidationAction(deploymentPackageIds);
				// When pre-validation returns a "noduplicates" key, its value is copied into the
				// reply and nothing is installed, with req_status still "success".
				if(preValJson.has("noduplicates")) {
					ret.put("noduplicates", preValJson.opt("noduplicates"));
				}
				else {
					JSONArray mailArrayList = install.getJSONArray("maillist");
					Set<String> mailList = new HashSet<String>();
					mailList.add(superAdminEmail);                                                     
					if(mailArrayList.length()>0)
					{
						for(int arrayIndex=0;arrayIndex<mailArrayList.length();arrayIndex++)
						{
							mailList.add((String) mailArrayList.get(arrayIndex));
						}
					}
					// Production must pass validate with LockStatus.OPEN. It is then locked for
					// 10800 before the install starts.
					EnvironmentLockAPI.getInstance(zuid, scopeId, prodEnv).validate(false,EnvironmentLockAPI.LockStatus.OPEN).blindlyLockEnvironment(3*60*60);
					boolean isSuccess = ADLMPublishUtil.sandboxInstall(deploymentPackageIds, prodEnv, scopeId, Long.valueOf(zuid), SecurityUtil.getCurrentRequest(),mailList);
					if(!isSuccess) {
						throw new Exception("Install Error.Try Again...");
					}
				}
			}
		} catch (Exception e) {
			req_status = "failure";
			ret.put("message", e.getMessage());
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// toString(3) indents the JSON by three spaces, and closing the writer closes the response
		// body.
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}

	
	@Override
	public void getModifiedAppsHelper(String scopeID, HttpServletResponse response) throws Exception {
		
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
			ret.put("modifiedapps", EnvironmentUtil.getAppsForDeployment());
		} catch (Exception e) {
			req_status = "failure";
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
		
	}
	
	@Override
	public void getPubPackages(String scopeID, HttpServletResponse response) throws Exception {
		
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try {
			MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
			Long environmentId = environment.getEnvironmnetID();
			ret.put("publishPackages", PackageUtil.getPackageDeployableResources(environmentId, false));
		} catch (Exception e) {
			req_status = "failure";
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
		
	}
	
	@Override
	public void pkgValidation(List<Long> deploymentPackageIds, HttpServletResponse response) throws Exception {
		
		String req_status = "success";
		JSONObject ret = new JSONObject();
		try {			
			MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
			Long environmentId = environment.getEnvironmnetID();
			ret.put("valiadationResult", PackageUtil.validation(deploymentPackageIds, environmentId));
		}
		catch (Exception e) {
			req_status = "failure";
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
		
	}
	
	@Override
	public void installPrevalHelper(List<Long> packageIDs, HttpServletResponse response) throws Exception {
		
		String req_status = "success";
		JSONObject ret = new JSONObject();
		try
		{
			PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
			ret.put("prevalidationResult", preValidatorAction.installPreValidationAction(packageIDs));
		}
		catch (Exception e) 
		{
			req_status = "failure";
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
		
	}

	@Override
	public String getPublishedCompList(HttpServletRequest request, String state_info, String scopeID, String query,
			String appLName) {
		PrintWriter out = null;
		try
		{
			// The given app link name is mapped to its development-environment counterpart before
			// the application is looked up.
			appLName = EnvironmentUtil.getEnvironmentAppLinkName(appLName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
			ZCApplication zcApp = zcBean.getApplication(appLName);
			String queryType = query;
			switch(queryType)
			{
			case "getPublishedComp":
				// compType and compSubType are optional, and a missing or empty value becomes
				// null. A non-numeric value throws NumberFormatException, which ends the method
				// without setting the attribute.
				Integer pkgCompType = request.getParameter("compType")!=null && !request.getParameter("compType").isEmpty() ? Integer.parseInt(request.getParameter("compType")) : null;
				Integer pkgCompSubType =  request.getParameter("compSubType")!=null && !request.getParameter("compSubType").isEmpty() ? Integer.parseInt(request.getParameter("compSubType")) : null;
				
				SelectQueryImpl sql = new SelectQueryImpl( Table.getTable("Published_Component"));
				sql.addSelectColumns(Arrays.asList(
						Column.getColumn("Published_Component", "PUBLISHED_COMPONENT_ID"), 
						Column.getColumn("Published_Component", "COMPONENT_ID"),
						Column.getColumn("Published_Component", "COMPONENT_TYPE"),
						Column.getColumn("Published_Component", "SUB_TYPE"),
						Column.getColumn("Published_Component", "DISPLAY_NAME"),
						Column.getColumn("Published_Component", "LINK_NAME"),
						Column.getColumn("Published_Component", "PUBLISHED_TIME")
						));
				Criteria cri = ZCCriteria.get(Column.getColumn("Published_Component", "APPLICATION_ID"), zcApp.getApplicationId(), 0);
				// The sub type filter is added only under a type filter, so compSubType is ignored
				// when compType is absent.
				if(pkgCompType!=null) {
					cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "COMPONENT_TYPE"), pkgCompType, 0));
					if(pkgCompSubType!=null)
						cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "SUB_TYPE"), pkgCompSubType, 0));
				}
				sql.setRange(new Range(0, 300 ));
				sql.setCriteria(cri);
				DataObject dObj = DataAccess.get(sql);
				JSONObject jObj = new JSONObject();
				// Rows are grouped by component type, then by sub type, both keyed as strings. For
				// example, rows of type 3 with sub types 1 and 2 give {"3":{"1":[...],"2":[...]}}.
				if(dObj.containsTable("Published_Component")) {
					Iterator<Row> rows = dObj.getRows("Published_Component");
					while(rows.hasNext()) {
						Row each = rows.next();
						Long compID = (Long) each.getLong("COMPONENT_ID");
						Long pubTime = (Long)each.getLong("PUBLISHED_TIME");
						Integer compType = (Integer) each.getInt("COMPONENT_TYPE");
						Integer compSubType = (Integer) each.getInt("SUB_TYPE");
						String displayName = (String) each.getString("DISPLAY_NAME");
						String linkName = (String) each.getString("LINK_NAME");
						String compSubTypeStr = null;
						String curDisplayName = null ;
						String curLinkName = null;
						String pkgComptypeStr = null;
						// Enum and patch lookups have their own Throwable catch. A row that fails
						// them is still listed, with null current names and type strings.
						try {

							PackageConstants.CreatorComponentType enumPkgCompType = PackageConstants.CreatorComponentType.fromValue(compType);
							pkgComptypeStr = enumPkgCompType.getStringValue();
							PackageConstants.CompSubTypes compSubTypeEnum = PackageConstants.getSubCompType(enumPkgCompType);
							if(compSubTypeEnum !=null) {
								// The enum found for the component type's sub-type group is
								// replaced by the constant matching this row's SUB_TYPE.
								compSubTypeEnum = compSubTypeEnum.getEnumFromValue(compSubType);
								compSubTypeStr = compSubTypeEnum.getStringValue();
							}
							// The patch reads the component's current display and link names,
							// which sit next to the names stored when it was published.
							Patch patch = Patch.getInstance(compType, compID);
							patch.setZCApplication(zcApp);
							curDisplayName = patch.getDisplayName();
							curLinkName = patch.getLinkName();
						}
						catch(Throwable e)
						{
							LOGGER.log(Level.SEVERE,"Error while getting patch info::{0}::{1}::{2}",new String[] {String.valueOf(compID), linkName, displayName});
							LOGGER.log(Level.SEVERE,e.getMessage(),e);
						}
						JSONObject compTypeJSON = null;
						if(jObj.has(String.valueOf(compType)))
						{
							compTypeJSON = jObj.getJSONObject(String.valueOf(compType));
						}
						else
						{
							compTypeJSON = new JSONObject();
							jObj.put(String.valueOf(compType), compTypeJSON);
						}
						JSONArray compSubTypeJArr = null;
						if(compTypeJSON.has(String.valueOf(compSubType)))
						{
							compSubTypeJArr = compTypeJSON.getJSONArray(String.valueOf(compSubType));
						}
						else
						{
							compSubTypeJArr = new JSONArray();
							compTypeJSON.put(String.valueOf(compSubType), compSubTypeJArr);
						}
						compSubTypeJArr.put(new JSONObject().put("dispName", displayName).put("curDispName", curDisplayName).put("linkName", linkName).put("curLinkName", curLinkName).put("compID",compID).put("pubTime", new Date(pubTime)).put("typeStr",pkgComptypeStr).put("subTypeStr", compSubTypeStr));
					}
				}
				request.setAttribute("pubCompDetails", jObj);
			
			}
		}
		catch(Throwable e)
		{
			LOGGER.log(Level.SEVERE,e.getMessage(),e);
			state_info="error";
		}
		finally {
			if(out!=null)
			{
				out.close();
			}
		}
		return query;
	}
	
	@Override	
	public JSONArray workflowStatusMigration(Object workflowIds[], String status) throws Exception {
		JSONArray resultArray = new JSONArray();
		// disable -> 0, forcefuldisable -> 4, anything else -> 1
		int workflowStatus = status.equals("disable") ? 0 : status.equals("forcefuldisable") ? 4 : 1;
		
		SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows"));
		wfQuery.addSelectColumn(new Column(null,"*"));
		Criteria cri = new Criteria(Column.getColumn("App_Workflows", "WORKFLOW_ID"),workflowIds,8);
		wfQuery.setCriteria(cri); 
		DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
		Iterator<Row> wfRows = workflowDo.getRows("App_Workflows");
		MetaManagerBean	metaBeanObj = MetaManagerBeanImpl.getInstance();
		while(wfRows.hasNext()) {
		Row each = wfRows.next();
		ZCWorkflows workflow = metaBeanObj.getWorkflow((Long)each.get("WORKFLOW_ID"));
		JSONObject responseObj = new JSONObject();
		try {
			String applinkname = workflow.getApplication().getApplicationLinkName();
			if(applinkname != null ) {
				// The app link name is stored only when it is non-null, and it is set before the
				// update and the scheduler call of that iteration.
				FunctionBeanConfig.CURRENT_APP_LINK_NAME.set(applinkname);
			}
			each.set("STATUS", workflowStatus);
			// The row is marked updated in the shared DataObject, and the whole DataObject is
			// persisted again on every iteration.
			workflowDo.updateRow(each);
			ZohoCreatorUtil.getPersistence().update(workflowDo);
			// The scheduler change runs after the database update. If it throws, the entry reads
			// ERROR even though the new STATUS is already persisted.
			ScheduleJobProcessor schedJobProcessor = new ScheduleJobProcessor(workflow);
			schedJobProcessor.changeScheduleWFStatus(workflowStatus);					
			responseObj.put("STATUS","SUCCESS");
			responseObj.put("MESSAGE","Migration Successfull");
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,e.getMessage(),e);
			responseObj.put("STATUS","ERROR");
			responseObj.put("MESSAGE",e.getMessage());
		}
		// WORKFLOW_ID is added as a String to both success and error entries, so each result can
		// be matched to its workflow.
		responseObj.put("WORKFLOW_ID", String.valueOf(each.get("WORKFLOW_ID")));
		resultArray.put(responseObj);
		}
		
		// Pauses for one second after all workflows are handled, then returns the array.
		Thread.sleep(1000L);
		return resultArray;
	}
	

	/**
	 * This method and the next two pass straight through to WorkflowAdminMigrations and return its
	 * String result unchanged.
	 */
	@Override
	public String dltWFWithoutEventEntry() throws Exception {
		return WorkflowAdminMigrations.dltWFWithoutEventEntry();
	}

	@Override
	public String dltWFWithoutViewFunctionEntry() throws Exception {
		return WorkflowAdminMigrations.dltWFWithoutViewFunctionEntry();
	}

	@Override
	public String dltAction(Long actionId) throws Exception {
		return WorkflowAdminMigrations.dltAction(actionId);
	}


}
