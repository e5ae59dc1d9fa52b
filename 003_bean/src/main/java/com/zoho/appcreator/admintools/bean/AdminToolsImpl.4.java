package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.BusinessUtil;
import com.adventnet.appcreator.wel.util.CommonUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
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
import com.zoho.creator.packages.v2.installation.postProcess.PostInstallationProcessor;
import com.zoho.creator.packages.v2.installation.schedule.ADLMScheduleTask;
import com.zoho.creator.packages.v2.util.ADLMScheduleUtil;
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.packages.v2.util.NewPackageModelConstants;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServicePlan;
import com.zoho.creator.scheduler.AppPublishSystemSchedule;
import com.zoho.creator.service.deluge.util.ZCPScriptConstants;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminToolsImpl implements AdminTools {

    private static final Logger LOGGER = AdminToolsImpl.out;

    /**
     * Maps a package component type and id to a name for display. Each branch reads a different
     * store, and a missing entity there surfaces as an exception to the caller.
     */
    public static String getDisplayName(int componentType, Long componentId, ZCApplication zcapp) throws Exception {
        String dispName = null;
        com.zoho.creator.packages.util.PackageConstants.PackageComponentType packageComponentType = com.zoho.creator.packages.util.PackageConstants.PackageComponentType.fromValue(componentType);
        switch (packageComponentType) {
            case SECTION:
                dispName = zcapp.getApplicationPageEntity(componentId).getPageName();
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
                ZCFormField zcformField = MetaManagerBeanImpl.getInstance().getFormField(componentId);
                dispName = zcformField.getDisplayName();
                break;

            case FORMBUTTON:
            case FORMBUTTONONCLICK:
                Criteria criteria = ZCCriteria.get(new Column("Form_Button", "BUTTON_ID"), componentId, 0);//No I18N
                // A button has no display name of its own here. The name of the form that owns the
                // button is returned.
                Row row = AppCreatorUtil.getCachedPer().get("Form_Button", criteria).getRow("Form_Button");//No I18N
                Long formID = (Long) row.get("FORM_ID");//No I18N
                ZCForm zcForm = MetaManagerBeanImpl.getInstance().getForm(formID);
                dispName = zcForm.getDisplayName();
                break;

            case SCHEDULEC5:
            case FORMWORKFLOWC5:
                dispName = MetaManagerBeanImpl.getInstance().getWorkflow(componentId).getDisplayName();
                break;

            case SCHEDULECUSTOM:
            case SCHEDULEFORM:
                Criteria cr = ZCCriteria.get(new Column("ZC_Event", "EVENT_ID"), componentId, 0);//No I18N
                DataObject dataObject = DataAccess.get("ZC_Event", cr);//No I18N
                Row rw = dataObject.getRow("ZC_Event");//No I18N
                dispName = (String) rw.get("EVENT_NAME");//No I18N
                break;

            // Feature, plan and limit ids are resolved through the app's service and its service
            // plan, so the app must have a service.
            case FEATURE:
                ZCService zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                ZCServicePlan zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServiceFeature(componentId).getName();
                break;

            case PLAN:
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServicePlan(componentId).getName();
                break;

            case LIMIT:
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
                zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
                dispName = zcservicePlan.getServiceLimit(componentId).getName();
                break;

            case EMAILTEMPLATE:
                dispName = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId()).getZCServiceTemplates().getServiceTemplate(componentId).getTemplateName();
                break;

            // These types apply to the whole app, so the app's display name stands in for a
            // component name.
            case SECTIONORDER:
            case FORMFIELDORDERPATCH:
            case CUSTOMIZE:
                dispName = zcapp.getApplicationDisplayName();
                break;

            case API:
                Criteria cri = ZCCriteria.get(new Column("Service_API", "SERVICE_API_ID"), componentId, 0);//No I18N
                row = DataAccess.get("Service_API", cri).getRow("Service_API");//No I18N
                dispName = (String) row.get("END_POINT");//No I18N
                break;

            case CUSTOMACTION:
                DataObject dobj = DataAccess.get("View_Function", ZCCriteria.get(new Column("View_Function", "FUNCTION_ID"), componentId, 0));
                Row functionRow = dobj.getFirstRow("View_Function");
                dispName = (String) functionRow.get("DISPLAY_NAME");
                break;
            case FORMRECORDSUMMARY:
                ZCRecordTemplate zctemplate = ZCRecordTemplateImpl.getInstance(componentId);
                dispName = zctemplate.getDisplayName();
                break;
            case FUNCTION:
                if (BusinessUtil.isNewPopulation()) {
                    dispName = zcapp.getCompleteFunctionName(componentId);
                } else {
                    dispName = CommonUtil.getAppWorkflowName(zcapp.getApplicationId(), componentId);
                }
                // Both lookups may return the workflow name with the "thisapp." prefix. It is
                // dropped so "thisapp.notify" is shown as "notify".
                if (dispName.startsWith("thisapp.")) {
                    dispName = dispName.replace("thisapp.", "");
                }
                break;

            // Settings that exist once per app get fixed labels instead of a lookup.
            case THEME:
                dispName = "theme";
                break;

            case ICON:
                dispName = "icon";
                break;

            case PROFILE:
                dispName = zcapp.getResource().getProfileEntity(componentId).getName();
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
                // Handler components are named by the handler type's string value, not by the
                // function they point to.
                zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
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

            case SECTIONC5:
            case MOBILE_SECTION:
            case TABLET_SECTION:
                dispName = zcapp.getApplicationSectionEntity(componentId).getSectionName();
                break;

            // Types with no case here return null, so callers must accept a null name.
            default:
                break;
        }
        return dispName;
    }

    /**
     * Gets app details
     */
    @Override
    public void appQueryPageHelper(HttpServletRequest request, String scopeId, String appLinkName) {

        try {
            // Any failure, including a null scopeId, is only logged with a fixed message. The
            // request is then left without app details and the caller gets no signal.
            ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", scopeId.toString());
            ZCApplication zcApp = zohoCreatorBean.getApplication(appLinkName);
            setAppDetails(request, scopeId, zcApp, zohoCreatorBean);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "ERROR WHILE QUERYING APP DETAILS");
        }
    }

    /**
     * Re-runs a failed data-migration schedule chain for the apps behind the given schedule id.
     */
    @Override
    public void triggerADLMScheduleHelper(Long failureScheduleId, HttpServletResponse response) throws Exception {
        // Stays "Error" unless every step succeeds. A missing schedule row, a failed lookup or a
        // failed trigger all end in the catch and leave this value.
        String toreturn = "Error";
        try {
            SelectQuery query = new SelectQueryImpl(new Table("App_Publish_System_Schedule"));//No I18N
            query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"));//No I18N
            query.addSelectColumn(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"));//No I18N
            query.addSelectColumn(new Column("App_Publish_System_Schedule", "MODULE_TYPE"));//No I18N
            query.setCriteria(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"), failureScheduleId, 0));//No I18N
            DataObject appPublishSchedDObj = AppCreatorUtil.getPersistence().get(query);
            Row appPublishSchedRow = appPublishSchedDObj.getRow("App_Publish_System_Schedule");

            ADLMScheduleTask.ADLMTaskInput adlmTaskInput;
            // MODULE_TYPE decides how the task input is read: ADLM schedules use their own reader,
            // every other module type uses the generic one.
            if(appPublishSchedRow.getInt("MODULE_TYPE") == AppPublishSystemSchedule.ModuleType.ADLM.getValue()){//No I18N
                adlmTaskInput = ADLMScheduleTask.getADLMTaskInputFromADLMSchedule(failureScheduleId);
            }
            else{
                adlmTaskInput = ADLMScheduleTask.getADLMTaskInput(failureScheduleId);
            }
            LOGGER.log(Level.SEVERE, "DM Schedule Inputs : App_IDs = {0} - Is_New_Data_Model = {1}", new Object[]{adlmTaskInput.getAppIds(), adlmTaskInput.isNewDMScheduleModel()});

            // The schedule row is set back to YET_TO_START before any chain is triggered, and only
            // written when its status differs, so an already pending row costs no update.
            if (appPublishSchedRow.getInt("SCHEDULE_STATUS") != AppPublishSystemSchedule.Status.YET_TO_START.getValue()) {
                appPublishSchedRow.set("SCHEDULE_STATUS", AppPublishSystemSchedule.Status.YET_TO_START.getValue());
                appPublishSchedDObj.updateRow(appPublishSchedRow);
                AppCreatorUtil.getPersistence().update(appPublishSchedDObj);
            }

            if (adlmTaskInput.isNewDMScheduleModel()) {
                // The new data model restarts the chain from one less than the current sequence
                // number, e.g. 2 when the stored sequence is 3, and then locks live mode for the
                // same apps.
                ADLMScheduleUtil.triggerNextSchedule(adlmTaskInput.getAppIds(), (adlmTaskInput.getCurrentSequenceNo() - 1));
                EnvironmentLockAPI.lockAppLiveMode(adlmTaskInput.getAppIds());
            } else {
                // Old-model schedules hand off to the post-install processor for their module
                // type. Live mode is locked only when that processor reports schedules for the
                // apps.
                NewPackageModelConstants.ADLMPostProcessModules ppModule = NewPackageModelConstants.ADLMPostProcessModules.fromScheduleModuleConstantsValue(appPublishSchedRow.getInt("MODULE_TYPE"));
                PostInstallationProcessor modObj = ppModule.getPostInsProcessor();
                if (modObj.hasSchedules(adlmTaskInput.getAppIds())) {
                    LOGGER.log(Level.SEVERE, "ADLM Schedule Chain Triggered");
                    modObj.triggerSchedule(adlmTaskInput.getAppIds(), 20000L);
                    EnvironmentLockAPI.lockAppLiveMode(adlmTaskInput.getAppIds());
                }
            }
            toreturn = "Success";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        // The body is written outside the try, so the caller gets "Success" or "Error" whatever
        // happens above. Only a failure while writing propagates.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(toreturn);
        response.getWriter().close();
    }

    /**
     * Deletes migration schedules of the given apps. appIds must not be null. A null or empty
     * scheduleIds list removes every matching schedule of those apps. deleteSuccessOnly further
     * limits deletion to SUCCESS rows.
     */
    @Override
    public void deleteDataMigrationSchedules(HttpServletResponse response,List<Long> appIds, List<Long> scheduleIds, boolean deleteSuccessOnly) throws Exception {
        DeleteQuery deleteQuery = new DeleteQueryImpl("App_Publish_System_Schedule");
        Criteria criteria = ZCCriteria.get(new Column("App_Publish_System_Schedule", "APPLICATION_ID"), appIds.toArray(), 8);
        if(scheduleIds != null && !scheduleIds.isEmpty()) {
            criteria = criteria.and(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"), scheduleIds.toArray(), 8));
        }
        if(deleteSuccessOnly) {
            criteria = criteria.and(ZCCriteria.get(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"), AppPublishSystemSchedule.Status.SUCCESS.getValue(), 0));
        }
        deleteQuery.setCriteria(criteria);
        // The reported count is whatever the delete removed, so zero means no row matched all
        // conditions.
        int deletedSchedulesCount = DataAccess.delete(deleteQuery);
        PrintWriter writer = response.getWriter();
        writer.print(String.format("Deleted %d schedule entries", deletedSchedulesCount));
        writer.close();
    }

    /**
     * Turns each row of the caller's query into a map. The query must select LINK_NAME,
     * APPLICATION_ID, VERSION_NO, STATUS, BLOCKING_APPLICATION_ID and TYPE, and the
     * try-with-resources closes the data set even when reading fails.
     */
    @Override
    public List<Map<String, Object>> installAppProgressHelper(SelectQuery selectQuery) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(selectQuery)) {
            while (dataSet.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("appLinkName", dataSet.getValue("LINK_NAME"));
                row.put("appId", dataSet.getValue("APPLICATION_ID"));
                row.put("version", dataSet.getValue("VERSION_NO"));
                row.put("status", dataSet.getValue("STATUS"));
                row.put("blockingAppId", dataSet.getValue("BLOCKING_APPLICATION_ID"));
                // statusDef is added only when TYPE is present. TYPE and STATUS must hold Integer
                // values for these casts.
                if (dataSet.getValue("TYPE") != null) {
                    EnvironmentUtil.EnvironmentType environmentType = EnvironmentUtil.EnvironmentType.getEnvironmentType((Integer) dataSet.getValue("TYPE"));
                    // The same STATUS number means different things per environment: development
                    // apps use DevAppStatus, all others use ProgressInfo.
                    if (environmentType == EnvironmentUtil.EnvironmentType.DEVELOPMENT) {
                        row.put("statusDef", EnvironmentUtil.DevAppStatus.getDevAppStatus((Integer) dataSet.getValue("STATUS")).toString());
                    } else {
                        row.put("statusDef", EnvironmentUtil.ProgressInfo.getProgressInfo((Integer) dataSet.getValue("STATUS")).toString());
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

}
