/*
 * Provides admin-tool helpers that resolve a package component's display name from its numeric
 * type and id, load an application into a request, restart a failed publish schedule chain, and
 * turn install-progress query rows into maps. getDisplayName is static and switches on
 * PackageComponentType, taking each name from application metadata, persistence tables or a fixed
 * label. triggerADLMScheduleHelper first sets flags in AppScriptUtil, then collects application
 * ids from the linked publish schedule. It then updates the failed schedule's status and hands the
 * ids to a post-installation processor chosen by module type, and it writes a result string to the
 * response in every case. installAppProgressHelper builds one map per dataset row and picks the
 * status description by environment type.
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
import com.zoho.creator.edit.util.WidgetsUtil;
import com.zoho.creator.entitymodel.appcreator.Service_Handler_Functions;
import com.zoho.creator.entitymodel.appcreator.Service_Live;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCRecordTemplate;
import com.zoho.creator.metaobject.impl.ZCRecordTemplateImpl;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.packages.util.PackageConstants.PackageComponentType;
import com.zoho.creator.packages.v2.installation.postProcess.PostInstallationProcessor;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.NewPackageModelConstants;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServicePlan;
import com.zoho.creator.scheduler.system.SystemScheduler;
import com.zoho.creator.service.deluge.util.ZCPScriptConstants.ServiceHandlerType;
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
 * Implements AdminTools without instance state; the only field is the static logger, so the
 * methods share nothing and can be called in any order.
 */
public class AdminToolsImpl implements AdminTools
{
	private static final Logger LOGGER = AdminToolsImpl.out;

	/**
	 * dispName starts as null and the switch has no default branch, so any component type not
	 * listed below returns null. Failed lookups propagate as exceptions to the caller.
	 */
	public static String getDisplayName(int componentType, Long componentId, ZCApplication zcapp) throws Exception
	{
		String dispName						= null;
		// Converting the raw int to the enum lets the switch group related types, such as a form
		// and all of its event handlers, under one lookup.
		PackageComponentType packageComponentType			= PackageComponentType.fromValue(componentType);
		switch(packageComponentType)
		{
			case SECTIONC5:
			case MOBILE_SECTION:
			case TABLET_SECTION:
				// All three section variants read the name from the application's section entity
				// for this id.
				dispName 	= (zcapp.getApplicationSectionEntity(componentId)).getSectionName();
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
				// Forms, their add, edit, delete and payment handlers, pages and reports all share
				// the application's page-component name lookup.
				dispName				= zcapp.getPageComponentDisplayName(componentId);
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
				// Field types and field events are named after the field itself, which is fetched
				// through the global metadata manager rather than through zcapp.
				ZCFormField zcformField	= (ZCFormField) MetaManagerBeanImpl.getInstance().getFormField(componentId);
				dispName				= zcformField.getDisplayName();
				break;
			case FORMBUTTON:
			case FORMBUTTONONCLICK:
				// A button has no name of its own here. Its id is matched in the cached
				// Form_Button table to get FORM_ID, and the owning form's display name is
				// returned.
				Criteria criteria			= ZCCriteria.get(new Column("Form_Button", "BUTTON_ID"), componentId, 0);
				Row row						= AppCreatorUtil.getCachedPer().get("Form_Button", criteria).getRow("Form_Button");
				Long formID					= (Long)row.get("FORM_ID");
				ZCForm zcForm				= (ZCForm)MetaManagerBeanImpl.getInstance().getForm(formID);
				dispName					= zcForm.getDisplayName();
				break;
			case SCHEDULECUSTOM:
			case SCHEDULEFORM:
				// Schedule events read EVENT_NAME from ZC_Event through DataAccess, not from the
				// cache used for buttons.
				criteria 					= ZCCriteria.get(new Column("ZC_Event", "EVENT_ID"), componentId, 0);
				DataObject dataObject		= DataAccess.get("ZC_Event", criteria);
				row	 						= dataObject.getRow("ZC_Event");
				dispName					= (String) row.get("EVENT_NAME");
				break;
			case PLAN:
				// Plan, feature and limit all resolve the application's service and then its plan
				// model. They differ only in which member is fetched by componentId.
				ZCService zcservice			= MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
				ZCServicePlan zcservicePlan	= MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
				dispName					= zcservicePlan.getServicePlan(componentId).getName();
				break;
			case FEATURE:
				zcservice					= MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
				zcservicePlan				= MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
				dispName					= zcservicePlan.getServiceFeature(componentId).getName();
				break;
			case LIMIT:
				zcservice					= MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
				zcservicePlan				= MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
				dispName					= zcservicePlan.getServiceLimit(componentId).getName();
				break;
			case EMAILTEMPLATE:
				dispName					= MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId()).getZCServiceTemplates().getServiceTemplate(componentId).getTemplateName();
				break;
			case SECTIONORDER:
			case FORMFIELDORDERPATCH:
			case CUSTOMIZE:
				// Ordering, field-order patch and customize changes apply to the whole
				// application, so the application's display name is used.
				dispName					= zcapp.getApplicationDisplayName();
				break;
			case SECTION:
				dispName					= zcapp.getApplicationPageEntity(componentId).getPageName();
				break;
			case API:
				// An API component is named by the END_POINT value of its Service_API row.
				Column end_point			= new Column("Service_API","SERVICE_API_ID");
				criteria					= ZCCriteria.get(end_point, componentId, 0);
				row							= DataAccess.get("Service_API",criteria).getRow("Service_API");
				dispName					= (String) row.get("END_POINT");
				break;
			case CUSTOMACTION:
				Criteria fcr = ZCCriteria.get(new Column("View_Function","FUNCTION_ID"), componentId, 0);
				DataObject dobj				= DataAccess.get("View_Function", fcr);
				// getFirstRow takes only the first matching View_Function row.
				row							= dobj.getFirstRow("View_Function");
				dispName					= (String) row.get("DISPLAY_NAME");
				break;
			case FORMRECORDSUMMARY:
				ZCRecordTemplate zctemplate	= ZCRecordTemplateImpl.getInstance(componentId);
				dispName					= zctemplate.getDisplayName();
				break;
			case FORMWORKFLOWC5:
			case SCHEDULEC5:
				dispName = MetaManagerBeanImpl.getInstance().getWorkflow(componentId).getDisplayName();
				break;
			case FUNCTION:
				// The source of the function name depends on isNewPopulation. Either source may
				// prefix the name with "thisapp.", which is then removed, so "thisapp.calc"
				// becomes "calc".
				if(BusinessUtil.isNewPopulation()){
					dispName = zcapp.getCompleteFunctionName(componentId);
				}else{
					dispName = CommonUtil.getAppWorkflowName(zcapp.getApplicationId(), componentId);
				}
				if(dispName.startsWith("thisapp.")){
					dispName = dispName.replace("thisapp.", "");
				}
				break;
			case THEME:
				// Application-level settings such as theme, icon, logo and preferences have no
				// stored name, so fixed labels are returned.
				dispName					= "theme";
				break;
			case ICON:
				dispName					= "icon";
				break;
			case PROFILE:
				dispName					= zcapp.getResource().getProfileEntity(componentId).getName();
				break;
			case CONTACTINFO:
				dispName					= "contact_info";
				break;
			case LOGO:
				dispName					= "logo";
				break;
			case PREFERENCES:
				dispName					= "preferences";
				break;
			case BASICSETTINGS:
				dispName					= "basic_settings";
				break;
			case SIGNUP_HANDLER:
			case PAYMENT_HANDLER:
			case PLAN_HANDLER:
				zcservice					= MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
				// Handlers are named by their handler type's string value rather than by the
				// function's name.
				Service_Handler_Functions handler = zcservice.getZCServiceHandlers().getServiceHandlerFunctionByFunctionId(componentId);
				ServiceHandlerType handlerType = ServiceHandlerType.fromValue(handler.getType());
				dispName = handlerType.getStringValue();
				break;
			case CUSTOMDOMAIN:
				dispName					= "custom_domain";
				break;
			case CUSTOMLAYOUTSETTINGS:
				ZCService zcService = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
				Service_Live serviceLive = zcService.getZCServiceLive().getServiceLiveEntity();
				dispName					= serviceLive.getLiveAppName();
				break;
			case PLANORDER:
				dispName					= "plan_order";
				break;
			case WIDGET:
				dispName					= WidgetsUtil.getWidgetInfo(componentId).getAppName();
				break;
		}
		return dispName;
	}

	@Override
	public void appQueryPageHelper(HttpServletRequest request, String scopeId, String appLinkName) {
		try {
			// The bean is looked up per scope id, and the application is found by its link name.
			// Any failure is logged and swallowed, so the request may be left without application
			// details.
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) (BeanUtil.lookup("ZohoCreatorBeanST", scopeId.toString()));
			ZCApplication zcApp				= zohoCreatorBean.getApplication(appLinkName);
			setAppDetails(request, scopeId, zcApp, zohoCreatorBean);
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "ERROR WHILE QUERYING APP DETAILS");
		}
	}
	@Override
	public void triggerADLMScheduleHelper(Long failureScheduleId,HttpServletResponse response) throws Exception{
		// toreturn stays "Error" unless every step finishes. A caught exception is logged, and the
		// response is still written below.
		String toreturn = "Error";
		try {
			Set<Long> appIds = new HashSet<Long>();
			SystemScheduler zcSystemSchedule = SystemScheduler.getInstance();
			zcSystemSchedule.setJobDetail(failureScheduleId);
			Iterator<Map<String, String>> taskInputItr = zcSystemSchedule.getTaskInput();
		
			while (taskInputItr.hasNext()) {
				Map<String, String> inputRow = taskInputItr.next();
				// The failed schedule's task input is scanned for the ADLMPUBLISHID key, whose
				// VALUE is the id of the linked publish schedule.
				if (inputRow.get("KEY").equals("ADLMPUBLISHID")) {
					// These flags are set before the publish schedule is read and the processor
					// runs, so later code can see that an ADLM publish is in progress.
					AppScriptUtil.isADLMPublish.set(true);
					AppScriptUtil.adlmPublishScheduleId.set(Long.valueOf(inputRow.get("VALUE")));
					// A second scheduler instance is loaded with the publish schedule. Each of its
					// keys that starts with APP_ holds an application id; for example, APP_1 with
					// value "123" adds 123, and the set drops duplicates.
					SystemScheduler adlmSchedule = SystemScheduler.getInstance();
					adlmSchedule.setJobDetail(Long.valueOf(inputRow.get("VALUE")));
					Iterator<Map<String, String>> adlmSchInputItr = adlmSchedule.getTaskInput();
					while (adlmSchInputItr.hasNext()) {
						Map<String, String> ipRow = adlmSchInputItr.next();
						if (ipRow.get("KEY").startsWith("APP_")) {
							appIds.add(Long.valueOf(ipRow.get("VALUE")));
						}
					}
					// Only the first ADLMPUBLISHID entry is used.
					break;
				}
			}
			LOGGER.log(Level.SEVERE, "ADLM Schedule Chain APPIDS:::{0}::::",appIds);
			// Reads the failed schedule's own row to get its status and module type.
			SelectQuery query = new SelectQueryImpl(new Table("App_Publish_System_Schedule"));
			query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"));
			query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"));
			query.addSelectColumn(new Column("App_Publish_System_Schedule", "MODULE_TYPE"));
			query.setCriteria(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"),failureScheduleId, 0));
			DataObject appPublishSchedDObj = AppCreatorUtil.getPersistence().get(query);
			Row appPublishSchedRow = appPublishSchedDObj.getRow("App_Publish_System_Schedule");
			// SCHEDULE_STATUS is written as 1 only when it is not already 1, which avoids a
			// needless update.
			if(appPublishSchedRow != null && 1 != (int)appPublishSchedRow.get("SCHEDULE_STATUS")) {
				appPublishSchedRow.set("SCHEDULE_STATUS", 1);
				appPublishSchedDObj.updateRow(appPublishSchedRow);
				AppCreatorUtil.getPersistence().update(appPublishSchedDObj);
			}
			// MODULE_TYPE selects the post-processing module whose processor handles the collected
			// application ids.
			NewPackageModelConstants.ADLMPostProcessModules ppModule = NewPackageModelConstants.ADLMPostProcessModules.fromScheduleModuleConstantsValue((int)appPublishSchedRow.get("MODULE_TYPE"));
			PostInstallationProcessor modObj = ppModule.getPostInsProcessor();
			// The chain is triggered only when the processor reports schedules for these
			// applications. After triggering, live mode is locked for the same application ids.
			if(modObj.hasSchedules(appIds)) {
				LOGGER.log(Level.SEVERE,"ADLM Schedule Chain Triggered");
				modObj.triggerSchedule(appIds, 20000L);	
				EnvironmentLockAPI.lockAppLiveMode(appIds);
			}
			toreturn = "Success";
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		// The writer is closed after the single "Success" or "Error" string is written.
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(toreturn);
		response.getWriter().close();
	}
	
	@Override
	public List<Map<String, Object>> installAppProgressHelper(SelectQuery selectQuery) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<>();
		// Try-with-resources closes the dataset even on failure. With no catch here, query errors
		// propagate to the caller.
		try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery);) {
			while (dataSet.next()) {
				Map<String, Object> row = new HashMap<>();
				row.put("appLinkName", dataSet.getValue("LINK_NAME"));
				row.put("appId", dataSet.getValue("APPLICATION_ID"));
				row.put("version", dataSet.getValue("VERSION_NO"));
				row.put("status", dataSet.getValue("STATUS"));
				row.put("blockingAppId", dataSet.getValue("BLOCKING_APPLICATION_ID"));
				// statusDef is added only when TYPE is present. Development environments decode
				// STATUS through DevAppStatus, and every other type decodes the same integer
				// through ProgressInfo.
				if(dataSet.getValue("TYPE") != null) {
					EnvironmentUtil.EnvironmentType environmentType = EnvironmentUtil.EnvironmentType.getEnvironmentType((int)dataSet.getValue("TYPE"));
					if(environmentType == EnvironmentUtil.EnvironmentType.DEVELOPMENT) {
						row.put("statusDef", EnvironmentUtil.DevAppStatus.getDevAppStatus((int)dataSet.getValue("STATUS")).toString());
					} else {
						row.put("statusDef", EnvironmentUtil.ProgressInfo.getProgressInfo((int)dataSet.getValue("STATUS")).toString());
					}
				}
				// Maps are appended in dataset order, and an empty result yields an empty list.
				rows.add(row);
			}
		}
		return rows;
	}
}
