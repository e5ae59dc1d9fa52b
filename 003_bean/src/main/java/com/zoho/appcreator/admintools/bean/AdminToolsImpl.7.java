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
	public void doPublish(String scopIdStr, String pubType, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		boolean allSelected = true;
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try
		{
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopIdStr);
			String zuid = zcBean.getSuperAdminZuid()+"";
			AppCreatorAuthUtil.getUserID(zuid);
			Long scopeId = Long.parseLong(scopIdStr);
			String superAdminEmail = ZCAccountUsers.getInstance().getSuperAdminEmail();
			MetaManagerBean MMB = MetaManagerBeanImpl.getInstance();
			EnvironmentsMeta envMeta = MMB.getEnvironments();
			// Only "pts" and "ptp" do anything; any other pubType writes a success response
			// without acting.
			if("pts".equals(pubType)) {
				// Rejects a version whose patchlist is missing or empty. The two optString results
				// are not used.
				Consumer<JSONObject> validateAppVersion = (versionJson) ->{
					versionJson.optString("patchlistcode");
					versionJson.optString("selectedpatchlistcode");
					JSONArray patchlist = versionJson.optJSONArray("patchlist");
					if(patchlist != null && patchlist.length() != 0) {
						return;
					}
					throw new RuntimeException("No changes available");
				}
;
				
			if(!ADLMPublishUtil.validateForSchedule(request.getServerName()))
			{
				throw new RuntimeException("Operation cannot be performed in this server.Try in some other.");
			}
			byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
			String packageDetailsStr = new String(ip);
			JSONObject packageDetails = new JSONObject(packageDetailsStr);
			packageDetails = packageDetails.getJSONObject("packages");
			JSONArray appVersions = packageDetails.getJSONArray("appversions");
			List<String> appsSelectedForPublish = new ArrayList<>();
			// Every version is checked before any lock is taken, so one app without changes fails
			// the whole request and leaves nothing locked.
			for(int i=0;i<appVersions.length();i++) {
				JSONObject eachVersion = (JSONObject) appVersions.get(i);
				String prodAppLinkName = eachVersion.getString("applinkname");
				appsSelectedForPublish.add(prodAppLinkName);
				validateAppVersion.accept(eachVersion);
			}
			Environment environment = envMeta.getDeployableEnvironment();
			Set<Long> devAppIds = EnvironmentUtil.getDevAppIdsFromProdAppLinkNames(appsSelectedForPublish);
			// The environment lock comes before the app edit-mode lock, so if it throws, no app is
			// put in edit lock. Both use the same 10800 duration.
			EnvironmentLockAPI.getInstance(zuid, scopeId, environment).validateAndObtainEnvironmentLock(false, devAppIds, 10800);
			EnvironmentLockAPI.lockAppEditMode(scopeId, devAppIds, Long.valueOf(zuid), 10800, true);
			// "maillist" is required here and each entry must be a string. The set drops a repeat
			// of the super admin's address.
			JSONArray mailArrayList =  (JSONArray) packageDetails.get("maillist");
			Set<String> mailList = new HashSet<>();
			mailList.add(superAdminEmail);
			if(mailArrayList.length()>0)
			{
				for(int arrayIndex=0;arrayIndex<mailArrayList.length();arrayIndex++)
				{
					mailList.add((String) mailArrayList.get(arrayIndex));
				}
			}
			// Publish runs as the current user, while the locks above use the super admin's zuid.
			boolean isSuccess = ADLMPublishUtil.sandboxPublish(packageDetails, scopIdStr, CreatorIAMUtil.getCurrentUser().getZuid(), SecurityUtil.getCurrentRequest(),mailList);

			// A false result is turned into an exception so the response reports failure with this
			// message.
			if(!isSuccess)
			{
				throw new Exception("failed");
			}
		}
		else if("ptp".equals(pubType)){
			
			byte[] ip = AppCreatorUtil.readStream(request.getInputStream());
			String installDetails = new String(ip);
			JSONObject install = new JSONObject(installDetails);
			install = install.optJSONObject("install");
			JSONArray selectedpackagelist = install.optJSONArray("selectedpackagelist");
			ArrayList<Long> deploymentPackageIds = new ArrayList<>();
			// Each selected package id must be a JSON string. A numeric entry throws
			// ClassCastException and fails the request.
			selectedpackagelist.forEach(each -> deploymentPackageIds.add(Long.valueOf((String)each)));
			Environment prodEnv = envMeta.getProductionEnvironment();
			JSONObject validationJson = PackageUtil.validation(deploymentPackageIds, prodEnv.getEnvironmnetID());
			// A "failure" status stops the install before pre-validation and before the production
			// lock.
			if("failure".equals(validationJson.getString("status"))) {
				throw new Exception("Exception occiured in PTP - Validation");
			}
			validationJson = validationJson.getJSONObject("result");
			
			PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
			JSONObject preValJson = preValidatorAction.installPreValidationAction(deploymentPackageIds);
			// When pre-validation returns "noduplicates", nothing is locked or installed. That
			// value goes back with req_status still "success".
			if(preValJson.has("noduplicates")) {
				ret.put("noduplicates", preValJson.opt("noduplicates"));
			}
			else {
				JSONArray mailArrayList = install.getJSONArray("maillist");
				Set<String> mailList = new HashSet<>();
				mailList.add(superAdminEmail);
				if(mailArrayList.length()>0)
				{
					for(int arrayIndex=0;arrayIndex<mailArrayList.length();arrayIndex++)
					{
						mailList.add((String) mailArrayList.get(arrayIndex));
					}
				}
				// The lock status must be OPEN before it is locked, and the install starts only
				// after the lock is held.
				EnvironmentLockAPI.getInstance(zuid, scopeId, prodEnv).validate(false,EnvironmentLockAPI.LockStatus.OPEN).blindlyLockEnvironment(10800);
				boolean isSuccess = ADLMPublishUtil.sandboxInstall(deploymentPackageIds, prodEnv, scopeId, Long.valueOf(zuid), SecurityUtil.getCurrentRequest(),mailList);
				if(!isSuccess)
				{
					throw new Exception("Install Error.Try Again...");
				}
			}
			
		}
		}
		catch(Exception e)
		{
			// A null exception message leaves "message" out of the response, because org.json
			// removes a key put with null.
			req_status = "failure";
			ret.put("message", e.getMessage());
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		// The response is written whether or not an exception occurred.
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@Override
	public void getModifiedAppsHelper(String scopeID,HttpServletResponse response) throws Exception{
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try{
			AppCreatorUtil.getZohoCreatorBean(scopeID);
			ret.put("modifiedapps", EnvironmentUtil.getAppsForDeployment());
		}
		catch(Exception e){
			req_status = "failure";
			LOGGER.log( Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@Override
	public void getPubPackages(String scopeID,HttpServletResponse response) throws Exception{
		JSONObject ret = new JSONObject();
		String req_status = "success";
		try{
			EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
			Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
			Long environmentId = environment.getEnvironmnetID();
			ret.put("publishPackages", PackageUtil.getPackageDeployableResources(environmentId,false));
		}
		catch(Exception e){
			req_status = "failure";
			LOGGER.log( Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@Override
	public void pkgValidation(List<Long> deploymentPackageIds,HttpServletResponse response) throws Exception{
		String req_status = "success";
		JSONObject ret = new JSONObject();
		try{
			EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
			Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
			Long environmentId = environment.getEnvironmnetID();
			// The key keeps its spelling as it stands, since renaming it changes the response
			// clients receive.
			ret.put("valiadationResult",PackageUtil.validation(deploymentPackageIds,environmentId));
		}
		catch(Exception e){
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
	public void installPrevalHelper(List<Long> packageIDs,HttpServletResponse response) throws Exception{
		String req_status = "success";
		JSONObject ret = new JSONObject();
		try {
			PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
			ret.put("prevalidationResult",preValidatorAction.installPreValidationAction(packageIDs));
		}
		catch(Exception e){
			req_status = "failure";
			LOGGER.log(Level.SEVERE,"Error While Performing the Admin tool action",e);
		}
		ret.put("req_status", req_status);
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(ret.toString(3));
		response.getWriter().close();
	}
	@SuppressWarnings("unchecked")
	@Override
	public String getPublishedCompList(HttpServletRequest request, String state_info, String scopeID, String query, String appLName) {
		PrintWriter out = null;
		try
		{
			// The link name given is mapped to its development-environment app before the lookup.
			appLName=EnvironmentUtil.getEnvironmentAppLinkName(appLName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());
			ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
			ZCApplication zcApp = zcBean.getApplication(appLName);
			// Only "getPublishedComp" is handled. Other queries set no attribute.
			switch(query)
			{
				case "getPublishedComp":
					// A missing or blank compType means no type filter. A non-numeric value throws
					// and is logged by the outer catch.
					Integer pkgCompType = request.getParameter("compType") != null && !request.getParameter("compType").isEmpty() ? Integer.parseInt(request.getParameter("compType")) : null;
					Integer pkgCompSubType = request.getParameter("compSubType") != null && !request.getParameter("compSubType").isEmpty() ? Integer.parseInt(request.getParameter("compSubType")) : null;		
					SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("Published_Component"));
					sql.addSelectColumns(Arrays.asList(new Column[] {Column.getColumn("Published_Component",  "PUBLISHED_COMPONENT_ID"),Column.getColumn("Published_Component",  "COMPONENT_ID"), Column.getColumn("Published_Component", "COMPONENT_TYPE"),Column.getColumn("Published_Component",  "SUB_TYPE"),Column.getColumn("Published_Component", "DISPLAY_NAME"),Column.getColumn("Published_Component", "LINK_NAME"), Column.getColumn("Published_Component", "PUBLISHED_TIME")}));
					Criteria cri = ZCCriteria.get(Column.getColumn("Published_Component", "APPLICATION_ID"), zcApp.getApplicationId(),0);
					if(pkgCompType != null) {
						cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "COMPONENT_TYPE"), pkgCompType,0));
						// The sub type is applied only together with a component type.
						if(pkgCompSubType != null) {
							cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "SUB_TYPE"), pkgCompSubType,0));
						}
					}
					// At most 300 rows are read, so older or extra components beyond that are not
					// listed.
					sql.setRange(new Range(0, 300));
					sql.setCriteria(cri);
					DataObject dObj = DataAccess.get(sql);
					JSONObject jObj = new JSONObject();
					if(dObj.containsTable("Published_Component")) {
						Iterator<Row> rows = dObj.getRows("Published_Component");
						while(rows.hasNext()) {
							Row each = rows.next();
							Long compID = each.getLong("COMPONENT_ID");
							Long pubTime = each.getLong("PUBLISHED_TIME");
							Integer compType = each.getInt("COMPONENT_TYPE");
							Integer compSubType = each.getInt("SUB_TYPE");
							String displayName = each.getString("DISPLAY_NAME");
							String linkName = each.getString("LINK_NAME");
							String compSubTypeStr = null;
							String curDisplayName = null;
							String curLinkName = null;
							String pkgComptypeStr = null; 
							// A failed lookup for one row is logged and the row is still listed,
							// with null type strings and current names.
							try {
								PackageConstants.CreatorComponentType enumPkgCompType = PackageConstants.CreatorComponentType.fromValue(compType);
								pkgComptypeStr = enumPkgCompType.getStringValue();
								PackageConstants.CompSubTypes compSubTypeEnum = PackageConstants.getSubCompType(enumPkgCompType);
								if(compSubTypeEnum != null) {
									compSubTypeEnum = compSubTypeEnum.getEnumFromValue(compSubType);
									compSubTypeStr = compSubTypeEnum.getStringValue();
								}
								Patch patch = Patch.getInstance(compType, compID);
								patch.setZCApplication(zcApp);
								curDisplayName = patch.getDisplayName();
								curLinkName = patch.getLinkName();
							}
							catch(Throwable e) {
								LOGGER.log(Level.SEVERE, "Error while getting patch info::{0}::{1}::{2}", new String[] {String.valueOf(compID), linkName, displayName});
								LOGGER.log(Level.SEVERE, e.getMessage(), e);
							}
							
							// Rows are grouped by type, then sub type. For example, type 5 with
							// sub type 1 lands in jObj["5"]["1"].
							JSONObject compTypeJSON = null;
							if(jObj.has(String.valueOf(compType))) {
								compTypeJSON = jObj.getJSONObject(String.valueOf(compType));
							}
							else {
								compTypeJSON = new JSONObject();
								jObj.put(String.valueOf(compType), compTypeJSON);
							}
							
							JSONArray compSubTypeJArr = null;
							if(compTypeJSON.has(String.valueOf(compSubType))) {
								compSubTypeJArr = compTypeJSON.getJSONArray(String.valueOf(compSubType));
							}
							else {
								compSubTypeJArr = new JSONArray();
								compTypeJSON.put(String.valueOf(compSubType), compSubTypeJArr);
							}
							compSubTypeJArr.put(new JSONObject().put("dispName", displayName).put("curDispName", curDisplayName).put("linkName", linkName).put("curLinkName", curLinkName).put("compID", compID).put("pubTime", new Date(pubTime)).put("typeStr", pkgComptypeStr).put("subTypeStr", compSubTypeStr));
						}
					}
					request.setAttribute("pubCompDetails", jObj);
					break;
			}
		}
		catch(Throwable e)
		{
			LOGGER.log(Level.SEVERE,e.getMessage(), e);
			state_info = "error";
		}
		finally {
			if(out != null) {
			out.close();
			}
		}
		return query;
	}
	@Override
	public JSONArray workflowStatusMigration(Object[] workflowIds, String status) throws Exception {
		JSONArray resultArray = new JSONArray();
		int workflowStatus = 0;
		if(status.equals("disable")) {
			workflowStatus = 0;
		}
		else if(status.equals("forcefuldisable")) {
			workflowStatus = 4;
		}
		else {
			workflowStatus = 1;
		}
		SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows"));
		wfQuery.addSelectColumn(new Column(null,"*"));
		Criteria cri = new Criteria(Column.getColumn("App_Workflows", "WORKFLOW_ID"),workflowIds,8);
		wfQuery.setCriteria(cri);
		DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
		Iterator<Row> wfRows = workflowDo.getRows("App_Workflows");
		MetaManagerBean metaBeanObj = MetaManagerBeanImpl.getInstance();
		// Only the first matching row is handled, so the result array always holds one entry.
		Row wfRow =  wfRows.next();
		ZCWorkflows workflow = metaBeanObj.getWorkflow((Long)wfRow.get("WORKFLOW_ID"));
		JSONObject responseObj = new JSONObject();
		try {
			String applinkname = workflow.getApplication().getApplicationLinkName();
			if(applinkname != null) {
				// The app link name is set before the update so the persistence and scheduler
				// calls below see it.
				FunctionBeanConfig.CURRENT_APP_LINK_NAME.set(applinkname);
			}
			// The row is saved before the scheduler change. If the scheduler step throws, the
			// stored status is already changed and the response says ERROR.
			wfRow.set("STATUS",workflowStatus);
			workflowDo.updateRow(wfRow);
			ZohoCreatorUtil.getPersistence().update(workflowDo);
			ScheduleJobProcessor schedJobProcessor = new ScheduleJobProcessor(workflow);
			schedJobProcessor.changeScheduleWFStatus(workflowStatus);
			responseObj.put("STATUS","SUCCESS");
			responseObj.put("MESSAGE","Migration Successfull");
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(),e);
			responseObj.put("STATUS","ERROR");
			responseObj.put("MESSAGE",e.getMessage());
		}		
		responseObj.put("WORKFLOW_ID",String.valueOf(wfRow.get("WORKFLOW_ID")));
		resultArray.put(responseObj);
		// Every call waits one second before returning.
		Thread.sleep(1000); 
		return resultArray;
	}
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
