/*
 * Backs admin-tool pages and endpoints for applications. It copies an app's production and sandbox
 * pairing and its installed package versions into request attributes, and turns a package
 * component type and id into a readable name. It also re-triggers a publish schedule chain from a
 * failed schedule and writes the outcome to the response. Finally, it converts an install-progress
 * query into a list of row maps with a status label. The static setAppDetails is reached through
 * appQueryPageHelper, which first looks up the creator bean for the scope and resolves the app by
 * link name.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.AppScriptUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.wel.util.CommonUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cda.CreatorDataAccess;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.edit.util.SandboxUtil;
import com.zoho.creator.edit.util.WidgetsUtil;
import com.zoho.creator.entitymodel.appcreator.Service_Handler_Functions;
import com.zoho.creator.entitymodel.appcreator.Service_Live;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCRecordTemplate;
import com.zoho.creator.metaobject.impl.ZCRecordTemplateImpl;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.packages.v2.installation.postProcess.PostInstallationProcessor;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.NewPackageModelConstants;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServicePlan;
import com.zoho.creator.scheduler.system.SystemScheduler;
import com.zoho.creator.service.deluge.util.ZCPScriptConstants;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements AdminTools; each method serves one request by itself, and the only field shared
 * between them is the logger.
 */
public class AdminToolsImpl implements AdminTools{
	private static final Logger LOGGER = AdminToolsImpl.out;

	/**
	 * Normalizes to the production app first, so every later lookup keys on production ids whether
	 * a sandbox or a production app was passed; logs and rethrows any failure.
	 */
	public static void setAppDetails(HttpServletRequest request, String scopeId, ZCApplication zcApp, ZohoCreatorBean zohoCreatorBean) throws Exception {
		try{
			ZCApplication zcApp_sbox = null;
			// After this branch zcApp holds the production app, and zcApp_sbox holds the sandbox
			// or null when a production app has no Sandbox row.
			if(zcApp.isSandboxApp()){
				zcApp_sbox = zcApp;
				Long appId_prod = SandboxUtil.getProductionAppId(zcApp_sbox.getApplicationId()); 
				zcApp = zohoCreatorBean.getApplication(appId_prod);
				request.setAttribute("givenAppIsSandbox", true);
			}
			else{
				// Sandbox rows link a production APPLICATION_ID to its SANDBOX_APPLICATION_ID;
				// only the row that getRow returns is used, so at most one sandbox is shown.
				DataObject sandboxDO = DataAccess.get("Sandbox",ZCCriteria.get(new Column("Sandbox", "APPLICATION_ID"), zcApp.getApplicationId(),0));
				Row sandboxRow = sandboxDO.getRow("Sandbox");
				if(sandboxRow!=null){
					Long appId_sbox = (Long) sandboxRow.get("SANDBOX_APPLICATION_ID");
					zcApp_sbox = zohoCreatorBean.getApplication(appId_sbox);
				}
				request.setAttribute("givenAppIsSandbox", false);
			}
			
			//Prod App details
			request.setAttribute("appId_prod", zcApp.getApplicationId());
			request.setAttribute("dispName_prod", zcApp.getApplicationDisplayName());
			request.setAttribute("createdDate_prod", zcApp.getCreationDate());
			request.setAttribute("linkName_prod", zcApp.getApplicationLinkName());
			
			//Sbox App details
			if(zcApp_sbox != null){
				request.setAttribute("appId_sbox", zcApp_sbox.getApplicationId());
				request.setAttribute("dispName_sbox", zcApp_sbox.getApplicationDisplayName());
				request.setAttribute("createdDate_sbox", zcApp_sbox.getCreationDate());
				request.setAttribute("linkName_sbox", zcApp_sbox.getApplicationLinkName());
			}
			
			//Package details
			SelectQuery pkgQuery = new SelectQueryImpl(new Table("Installed_Packages"));
			pkgQuery.setCriteria(ZCCriteria.get(new Column("Installed_Packages", "APPLICATION_ID"), zcApp.getApplicationId(),0));
			pkgQuery.addSelectColumn(new Column("Installed_Packages", "PACKAGE_ID"));
			pkgQuery.addSelectColumn(new Column("Installed_Packages", "INSTALLED_PACKAGE_ID"));
			
			DataObject d = DataAccess.get(pkgQuery);
			Row row = d.getRow("Installed_Packages");
			// With no Installed_Packages row, pkgId, versionsCount and versionDetails stay unset.
			if(row!=null){
			
				Long pkgId = (Long)row.get("PACKAGE_ID");
				request.setAttribute("pkgId", pkgId);
				
				SelectQuery verQuery = new SelectQueryImpl(new Table("Package_Versions"));
				verQuery.setCriteria(ZCCriteria.get(new Column("Package_Versions", "PACKAGE_ID"),pkgId,0));
				verQuery.addSelectColumn(new Column("Package_Versions", "PACKAGE_VERSION_ID"));
				verQuery.addSelectColumn(new Column("Package_Versions", "VERSION"));
				verQuery.addSelectColumn(new Column("Package_Versions", "NAME"));
				verQuery.addSelectColumn(new Column("Package_Versions", "CREATION_DATE"));
				
				DataObject do1 = DataAccess.get (verQuery);
				// Each Package_Versions row of the package becomes one map with keys vId, vNo,
				// vName and vCreationDate. For example, three rows give a three-map list and
				// versionsCount 3, since versions is bumped once per added map.
				Iterator<Row> it = do1.getRows("Package_Versions");
				HashMap versionDetMap;
				int versions = 0;
				ArrayList<HashMap> vDetails = new ArrayList<HashMap>();
				
				while(it.hasNext()){ 
					Row r = it.next();
					versionDetMap = new HashMap();
					versionDetMap.put("vId", (Long)r.get("PACKAGE_VERSION_ID"));
					versionDetMap.put("vNo", (String)r.get("VERSION"));
					versionDetMap.put("vName", (String)r.get("NAME"));
					versionDetMap.put("vCreationDate", (Timestamp)r.get("CREATION_DATE"));
					vDetails.add(versionDetMap);
					versions++;
				}
				request.setAttribute("versionsCount", versions);
				request.setAttribute("versionDetails",vDetails);
			}
		}catch(Exception e){
			// The exception itself is not passed to the logger, so its detail reaches only the
			// caller through the rethrow.
			LOGGER.log(Level.SEVERE,"ERROR WHILE SETTING APP DETAILS");
			throw e;
		}
	}
	
	/**
	 * Converts the numeric type to PackageComponentType, then picks where the name lives: section,
	 * page or field metadata, database rows, service plan or handler data, or a fixed label for
	 * settings that exist once per app. Types not listed return null.
	 */
	public static String getDisplayName(int componentType, Long componentId, ZCApplication zcapp) throws Exception {
        String dispName = null;
        com.zoho.creator.packages.util.PackageConstants.PackageComponentType packageComponentType = com.zoho.creator.packages.util.PackageConstants.PackageComponentType.fromValue(componentType);
        switch (packageComponentType) {
            case SECTIONC5:
            case MOBILE_SECTION:
            case TABLET_SECTION:
                // All three section variants read the name from the app's section entity for the
                // id.
                dispName = zcapp.getApplicationSectionEntity(componentId).getSectionName();
                break;
            case FORM:
            case FORMSUCCESS:
            case FORMAUTOMATION:
            case FORMADDONLOAD:
            case FORMADDONVALIDATE:
            case FORMADDONSUCCESS:
            case FORMEDITONLOAD:
            case FORMEDITONVALIDATE:
            case FORMEDITONSUCCESS:
            case FORMDELETEONVALIDATE:
            case FORMDELETEONSUCCESS:
            case FORMPAYMENT:
            case PAGE:
            case PAGEC5:
            case REPORT:
            case PHONE_REPORT:
            case TABLET_REPORT:
                // Forms, their add, edit, delete and payment hooks, pages and reports all resolve
                // through the page-component display name of the same id.
                dispName = zcapp.getPageComponentDisplayName(componentId);
                break;
            case FORMFIELD:
            case FORMFORMULAFIELD:
            case FORMLOOKUPFIELD:
            case FORMBIDIRECTIONALLOOKUPFIELD:
            case FORMSUBFORMFIELD:
            case FORMSUBFORMLOOKUPFIELD:
            case FORMFIELDONCHANGE:
            case FORMFIELDONUPDATE:
            case FORMSUBFORMFIELDONADDROW:
            case FORMSUBFORMFIELDONDELETEROW:
            case FORMZIAFIELD:
                // Field and field-event ids resolve to the field's own display name through the
                // metadata manager.
                ZCFormField zcformField = (ZCFormField) MetaManagerBeanImpl.getInstance().getFormField(componentId);
                dispName = zcformField.getDisplayName();
                break;
            case FORMBUTTON:
            case FORMBUTTONONCLICK:
                // A button id yields the owning form's name, not the button's: FORM_ID is read
                // from the cached Form_Button row, then that form's display name is returned.
                Criteria criteria = ZCCriteria.get(new Column("Form_Button", "BUTTON_ID"), componentId,0);
                Row row = AppCreatorUtil.getCachedPer().get("Form_Button", criteria).getRow("Form_Button");
                Long formID= (Long)row.get("FORM_ID");
                ZCForm zcForm = (ZCForm) MetaManagerBeanImpl.getInstance().getForm(formID);
                dispName = zcForm.getDisplayName();
                break;
            case SCHEDULECUSTOM:
            case SCHEDULEFORM:
                // Schedule names come from EVENT_NAME of the ZC_Event row read directly through
                // DataAccess.
                Criteria cr = ZCCriteria.get(new Column("ZC_Event", "EVENT_ID"), componentId,0);
                DataObject dataObject = DataAccess.get("ZC_Event", cr);
                row = dataObject.getRow("ZC_Event");
                dispName = (String) row.get("EVENT_NAME");
                break;
            case PLAN:
                // Plan, feature and limit share one path: the service is found by application id,
                // its plan container by service id, then the item by component id.
                ZCService zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                ZCServicePlan zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServicePlan(componentId).getName();
                break;
            case FEATURE:
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServiceFeature(componentId).getName();
                break;
            case LIMIT:
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServiceLimit(componentId).getName();
                break;
            case EMAILTEMPLATE:
                dispName = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId()).getZCServiceTemplates().getServiceTemplate(componentId).getTemplateName();
                break;
            case SECTIONORDER:
            case FORMFIELDORDERPATCH:
            case CUSTOMIZE:
                // These changes apply to the whole app, so the app display name stands in for
                // them.
                dispName = zcapp.getApplicationDisplayName();
                break;
            case SECTION:
                dispName = zcapp.getApplicationPageEntity(componentId).getPageName();
                break;
            case API:
                // An API component is named by its END_POINT value.
                criteria = ZCCriteria.get(new Column("Service_API", "SERVICE_API_ID"), componentId,0);
                row = DataAccess.get("Service_API", criteria).getRow("Service_API");
                dispName =(String) row.get("END_POINT");
                break;
            case CUSTOMACTION:
                    DataObject dobj = DataAccess.get("View_Function",ZCCriteria.get(new Column("View_Function", "FUNCTION_ID"),componentId,0));
                    Row functionRow = dobj.getFirstRow("View_Function");
                    dispName =(String) functionRow.get("DISPLAY_NAME");
                break;
            case FORMRECORDSUMMARY:
                ZCRecordTemplate zctemplate = ZCRecordTemplateImpl.getInstance(componentId);
                dispName= zctemplate.getDisplayName();
                break;
            case FORMWORKFLOWC5:
            case SCHEDULEC5:
                dispName = MetaManagerBeanImpl.getInstance().getWorkflow(componentId).getDisplayName();
                break;
            case FUNCTION:
            	// The function name source depends on BusinessUtil.isNewPopulation: the app's
            	// complete function name, or the workflow name from CommonUtil.
            	if(BusinessUtil.isNewPopulation()){
            		dispName = zcapp.getCompleteFunctionName(componentId);
            	}else{
            		dispName = CommonUtil.getAppWorkflowName(zcapp.getApplicationId(), componentId);
            	}
            	// Drops the thisapp. prefix, e.g. thisapp.sendMail becomes sendMail; replace
            	// removes every occurrence of the text, not only a leading one.
            	if(dispName.startsWith("thisapp.")){
                    dispName = dispName.replace("thisapp.", "");
            	}
                break;
            case THEME:
                // Settings that exist once per app get a fixed lowercase label instead of a
                // looked-up name.
                dispName = "theme";
                break;
            case ICON:
                dispName = "icon";
                break;
            case PROFILE:
                dispName = MetaManagerBeanImpl.getInstance().getResource(zcapp.getApplicationId()).getProfileEntity(componentId).getName();
                break;
            case CONTACTINFO:
                dispName = "contact_info";
                break;
            case LOGO:
                dispName = "logo";
                break;
            case PREFERENCES:
                dispName = "preferences";
                break;
            case BASICSETTINGS:
                dispName = "basic_settings";
                break;
            case SIGNUP_HANDLER:
            case PAYMENT_HANDLER:
            case PLAN_HANDLER:
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                // Handler components report the type label of the service handler whose function
                // id matches, not the function's own name.
                Service_Handler_Functions handler = zcservice.getZCServiceHandlers().getServiceHandlerFunctionByFunctionId(componentId);
                ZCPScriptConstants.ServiceHandlerType handlerType = ZCPScriptConstants.ServiceHandlerType.fromValue(handler.getType());
                dispName = handlerType.getStringValue();
                break;
            case CUSTOMDOMAIN:
                dispName = "custom_domain";
                break;
            case CUSTOMLAYOUTSETTINGS:
                ZCService zcService = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                Service_Live serviceLive = zcService.getZCServiceLive().getServiceLiveEntity();
                dispName = serviceLive.getLiveAppName();
                break;
            case PLANORDER:
                dispName = "plan_order";
                break;
            case WIDGET:
            	dispName = WidgetsUtil.getWidgetInfo(componentId).getAppName();
                break;
            // Unlisted types leave dispName null, and null is returned.
            default:
                break;
        }
        return dispName;
    }
	
	
	
	/**
	 * Looks up ZohoCreatorBeanST for the scope, resolves the app by link name and fills the
	 * request. Failures are only logged, so the page renders with whatever attributes were set
	 * before the error.
	 */
	@Override
	public void appQueryPageHelper(HttpServletRequest request,
			String scopeId,String appLinkName) {
		try{
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST",(String)scopeId.toString());
			ZCApplication zcApp = zohoCreatorBean.getApplication(appLinkName);
			setAppDetails(request,scopeId,zcApp,zohoCreatorBean);
		}catch(Exception e){
			LOGGER.log(Level.SEVERE,"ERROR WHILE QUERYING APP DETAILS");
		}		
	}

	

	/**
	 * Reads the failed schedule's task inputs to find the publish schedule and its app ids. It
	 * marks the App_Publish_System_Schedule row with status 1, picks a post-install processor by
	 * MODULE_TYPE, and triggers and locks the apps when schedules exist.
	 */
	@Override
	public void triggerADLMScheduleHelper(Long failureScheduleId, HttpServletResponse response) throws Exception {
		// Becomes Success only if every step in the try block completes.
		String toreturn = "Error";
		try{
			Set<Long> appIds = new HashSet<Long>();
			SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
			// setJobDetail binds the scheduler to a job id before getTaskInput reads that job's
			// input rows, each a map with KEY and VALUE.
			zcSystemSchedule.setJobDetail(failureScheduleId);
			Iterator<Map<String, String>> taskInputItr = zcSystemSchedule.getTaskInput();
			while (taskInputItr.hasNext()) {
				Map<String, String> inputRow = taskInputItr.next();
				if(inputRow.get("KEY").equals("ADLMPUBLISHID")){
					AppScriptUtil.isADLMPublish.set(true);
					AppScriptUtil.adlmPublishScheduleId.set(Long.valueOf(inputRow.get("VALUE")));
					// The ADLMPUBLISHID value is itself a schedule id. Its inputs whose KEY starts
					// with APP_ carry app ids; e.g. KEY APP_1 with VALUE 1001 adds 1001 to appIds.
					SystemScheduler adlmSchedule = SystemScheduler.getInstance();
					adlmSchedule.setJobDetail(Long.valueOf(inputRow.get("VALUE")));
					Iterator<Map<String, String>> adlmSchInputItr = adlmSchedule.getTaskInput();
					while(adlmSchInputItr.hasNext()){
						Map<String, String> ipRow = adlmSchInputItr.next();
						if(ipRow.get("KEY").startsWith("APP_")){
							appIds.add(Long.valueOf(ipRow.get("VALUE")));
						}
					}
					// Only the first ADLMPUBLISHID entry is used; later entries are not read.
					break;
					
				}
			}
			LOGGER.log(Level.SEVERE, "ADLM Schedule Chain APPIDS:::{0}::::",new Object[]{appIds});
			
			
			SelectQuery query = new SelectQueryImpl(new Table("App_Publish_System_Schedule"));
			query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"));
			query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"));
			query.addSelectColumn(new Column("App_Publish_System_Schedule", "MODULE_TYPE"));
			query.setCriteria(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"), failureScheduleId,0));
			DataObject appPublishSchedDObj = AppCreatorUtil.getPersistence().get(query);
			Row appPublishSchedRow = appPublishSchedDObj.getRow("App_Publish_System_Schedule");
			if(appPublishSchedRow != null){
				// The update is written only when the stored status is not already 1, so repeated
				// calls on the same schedule do not rewrite the row.
				if (!(1 == (int)appPublishSchedRow.get("SCHEDULE_STATUS"))) {
					appPublishSchedRow.set("SCHEDULE_STATUS", 1);
					appPublishSchedDObj.updateRow(appPublishSchedRow);
					AppCreatorUtil.getPersistence().update(appPublishSchedDObj);
				}
			}

			// MODULE_TYPE of the schedule row chooses which post-installation processor handles
			// the chain.
			NewPackageModelConstants.ADLMPostProcessModules ppModule = NewPackageModelConstants.ADLMPostProcessModules.fromScheduleModuleConstantsValue((Integer)appPublishSchedRow.get("MODULE_TYPE"));
			PostInstallationProcessor modObj = ppModule.getPostInsProcessor();
			// Triggering and EnvironmentLockAPI.lockAppLiveMode run only when hasSchedules reports
			// schedules for the collected apps, and the lock follows the trigger.
			if(modObj.hasSchedules(appIds)){
				LOGGER.log(Level.SEVERE, "ADLM Schedule Chain Triggered");
				modObj.triggerSchedule(appIds, 20000L);
				EnvironmentLockAPI.lockAppLiveMode(appIds);
			}
			toreturn = "Success";
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, e.getMessage(),e);
		}
		
		// Reached whether or not the try block failed, because its exceptions are logged rather
		// than rethrown; the body is the bare word Success or Error.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(toreturn);
		response.getWriter().close();
	}



	/**
	 * Runs the caller's query, which must supply LINK_NAME, APPLICATION_ID, VERSION_NO, STATUS,
	 * BLOCKING_APPLICATION_ID and TYPE. Each result row becomes one map in result order; an empty
	 * result gives an empty list. Try-with-resources closes the data set, and errors propagate.
	 */
	@Override
	public List<Map<String, Object>> installAppProgressHelper(SelectQuery selectQuery) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
			while (dataSet.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("appLinkName", dataSet.getValue("LINK_NAME"));
				row.put("appId", dataSet.getValue("APPLICATION_ID"));
				row.put("version", dataSet.getValue("VERSION_NO"));
				row.put("status", dataSet.getValue("STATUS"));
				row.put("blockingAppId", dataSet.getValue("BLOCKING_APPLICATION_ID"));

				// statusDef is added only when TYPE is present. The same STATUS number is read as
				// a DevAppStatus for development environments and as a ProgressInfo for every
				// other type.
				if ( dataSet.getValue("TYPE") != null ) {
					EnvironmentUtil.EnvironmentType environmentType = EnvironmentUtil.EnvironmentType.getEnvironmentType((Integer)dataSet.getValue("TYPE"));
					if ( environmentType == EnvironmentUtil.EnvironmentType.DEVELOPMENT ) {
						row.put("statusDef",EnvironmentUtil.DevAppStatus.getDevAppStatus((Integer)dataSet.getValue("STATUS")).toString());
					}
					else {
						row.put("statusDef", EnvironmentUtil.ProgressInfo.getProgressInfo((Integer)dataSet.getValue("STATUS")).toString());
					}
				}
				rows.add(row);
			}
		}
		return rows;
	}

}
