/*
 * Backs a set of administrative operations: inspecting, validating and pre-validating deployment
 * packages against the production environment, listing an application's published components,
 * switching workflows and their scheduled jobs on or off, moving a scope's admin user to another
 * account, and reporting record counts per environment. The three package methods share one
 * pattern: they build a JSON object, turn any exception into a req_status of "failure", and write
 * the pretty-printed JSON straight to the HTTP response. The published-component listing instead
 * leaves its result on the request as an attribute and returns the query name. The workflow and
 * admin-change methods read and update persistence rows directly and hand their results back to
 * the caller. The map returned by externalAdminChange in lookup mode carries the keys fromZUID,
 * toZUID, toEmail and toName, the same keys its update mode reads.
 */
package com.zoho.appcreator.admintools.bean;
import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.appcreator.user.CreatorUser;
import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.appcreator.util.CreatorIAMUtil;
import com.adventnet.appcreator.util.SpaceUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.WorkflowAdminMigrations;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.functionbean.util.FunctionBeanConfig;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.packages.v2.action.PreValidatorAction;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.PackageConstants;
import com.zoho.creator.packages.v2.util.PackageUtil;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.usagelimit.RecordCountUtil;
import com.zoho.creator.pricing.usagelimit.UsageLimit;
import com.zoho.creator.scheduler.common.ZCScheduler;
import com.zoho.creator.scheduler.workflow.ScheduleJobProcessor;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {
    /**
     * Every failure path below logs through this one static logger, at SEVERE, or at INFO for an
     * already deleted scheduler job.
     */
    private static final Logger LOGGER = AdminToolsImpl.out;

    @Override
    public void getPubPackages(String scopeID, HttpServletResponse response) throws Exception {
        JSONObject ret = new JSONObject();
        String req_status = "success";
        try {
            EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
            Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
            Long environmentId = environment.getEnvironmnetID();
            // If the environment lookup or the package call throws, this key is never added, so a
            // failed response carries only req_status.
            ret.put("publishPackages", PackageUtil.getPackageDeployableResources(environmentId, false));
        } catch (Exception e) {
            req_status = "failure";
            LOGGER.log(Level.SEVERE, "Error While Performing the Admin tool action", e);
        }
        ret.put("req_status", req_status);
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        // toString(3) pretty-prints with an indent of three spaces; the writer is closed here, so
        // nothing more can be written to this response.
        response.getWriter().write(ret.toString(3));
        response.getWriter().close();
    }

    @Override
    public void pkgValidation(List<Long> deploymentPackageIds, HttpServletResponse response) throws Exception {
        String req_status = "success";
        JSONObject ret = new JSONObject();
        try {
            EnvironmentsMeta envMeta = MetaManagerBeanImpl.getInstance().getEnvironments();
            Environment environment = envMeta.getEnvironmentwithEnvironmentLinkName("production");
            Long environmentId = environment.getEnvironmnetID();
            ret.put("valiadationResult", PackageUtil.validation(deploymentPackageIds, environmentId));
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
    public void installPrevalHelper(List<Long> packageIDs, HttpServletResponse response) throws Exception {
        String req_status = "success";
        JSONObject ret = new JSONObject();
        try {
            PreValidatorAction preValidatorAction = PreValidatorAction.getInstance();
            ret.put("prevalidationResult", preValidatorAction.installPreValidationAction(packageIDs));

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
    public String getPublishedCompList(HttpServletRequest request, String state_info,
                                       String scopeID, String query,
                                       String appLName)
    {
        PrintWriter out = null;
        
        try 
        {
          // The incoming link name is mapped to the development environment's link name before the
          // application is looked up, so the listing always reads the development copy of the app.
          appLName = EnvironmentUtil.getEnvironmentAppLinkName(appLName, EnvironmentUtil.EnvironmentType.DEVELOPMENT.getEnvLinkName());
          ZohoCreatorBean zcBean = AppCreatorUtil.getZohoCreatorBean(scopeID);
          ZCApplication zcApp = zcBean.getApplication(appLName);
          
          switch (query) 
          {
            case "getPublishedComp":
              
              // Both filters are optional request parameters, and a missing or empty value means
              // no filter. A non-numeric value makes parseInt throw, which skips straight to the
              // outer catch, so pubCompDetails is never set.
              Integer pkgCompType = request.getParameter("compType") != null && !request.getParameter("compType").isEmpty() ? Integer.parseInt(request.getParameter("compType")) : null;
              Integer pkgCompSubType = request.getParameter("compSubType") != null && !request.getParameter("compSubType").isEmpty() ? Integer.parseInt(request.getParameter("compSubType")) : null;
              
              SelectQueryImpl sql = new SelectQueryImpl(Table.getTable("Published_Component"));
              sql.addSelectColumns(Arrays.asList(
                                                  Column.getColumn("Published_Component", "PUBLISHED_COMPONENT_ID"),
                                                  Column.getColumn("Published_Component", "COMPONENT_ID"),
                                                  Column.getColumn("Published_Component", "COMPONENT_TYPE"),
                                                  Column.getColumn("Published_Component", "SUB_TYPE"),
                                                  Column.getColumn("Published_Component", "DISPLAY_NAME"),
                                                  Column.getColumn("Published_Component", "LINK_NAME"),
                                                  Column.getColumn("Published_Component", "PUBLISHED_TIME")));
              
              // The application id match is always applied. The sub type filter is nested inside
              // the type check, so compSubType is ignored unless compType is also given.
              Criteria cri = ZCCriteria.get(Column.getColumn("Published_Component", "APPLICATION_ID"), zcApp.getApplicationId(), 0);
              if(pkgCompType != null)
              {
                cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "COMPONENT_TYPE"), pkgCompType, 0));
                if(pkgCompSubType != null)
                {
                  cri = cri.and(ZCCriteria.get(Column.getColumn("Published_Component", "SUB_TYPE"), pkgCompSubType, 0));
                }
              }
              // Caps the result at the first 300 matching rows; anything beyond that is silently
              // left out of the listing.
              sql.setRange(new Range(0, 300));
              sql.setCriteria(cri);
              DataObject dObj = DataAccess.get(sql);
              JSONObject jObj = new JSONObject();
              // When no rows match, the table is absent and an empty JSON object is still set as
              // pubCompDetails.
              if(dObj.containsTable("Published_Component"))
              {
                Iterator<Row> rows = dObj.getRows("Published_Component");
                while(rows.hasNext())
                {
                  Row each = rows.next();
                  Long compID = (Long) each.getLong("COMPONENT_ID");
                  Long pubTime = (Long) each.getLong("PUBLISHED_TIME");
                  Integer compType = each.getInt("COMPONENT_TYPE");
                  Integer compSubType = each.getInt("SUB_TYPE");
                  String displayName = each.getString("DISPLAY_NAME");
                  String linkName = each.getString("LINK_NAME");

                  String compSubTypeStr = null;
                  String curDisplayName = null;
                  String curLinkName = null;
                  String pkgComptypeStr = null;

                  // Resolves readable type and sub-type names plus the component's current display
                  // and link names through a Patch. Any failure, including errors and not just
                  // exceptions, is logged, and the fields left null, so the row is still listed
                  // with only its published names.
                  try
                  {
                    PackageConstants.CreatorComponentType enumPkgCompType = PackageConstants.CreatorComponentType.fromValue(compType);
                    pkgComptypeStr = enumPkgCompType.getStringValue();
                    PackageConstants.CompSubTypes compSubTypeEnum = PackageConstants.getSubCompType(enumPkgCompType);
                    // Some component types have no sub-type enum; for those, subTypeStr stays
                    // null.
                    if(compSubTypeEnum != null)
                    {
                        compSubTypeEnum = compSubTypeEnum.getEnumFromValue(compSubType);
                        compSubTypeStr = compSubTypeEnum.getStringValue();
                    }
                    Patch patch = Patch.getInstance(compType, compID);
                    patch.setZCApplication(zcApp);
                    curDisplayName = patch.getDisplayName();
                    curLinkName = patch.getLinkName();
                  }
                  catch(Throwable e)
                  {
                    LOGGER.log(Level.SEVERE, "Error while getting patch info::{0}::{1}::{2}", new String[]{String.valueOf(compID), linkName, displayName});
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
                  }

                  // Groups rows into a two-level map, first keyed by component type and then by
                  // sub type, both as strings. For example, rows of type T with sub types A, A and
                  // B produce {"T":{"A":[r1,r2],"B":[r3]}}.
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

                  // Each entry pairs the published names with the current ones, so a caller can
                  // see which components were renamed since publishing.
                  compSubTypeJArr.put(new JSONObject()
                          .put("dispName", displayName)
                          .put("curDispName", curDisplayName)
                          .put("linkName", linkName)
                          .put("curLinkName", curLinkName)
                          .put("compID", compID)
                          .put("pubTime", new Date(pubTime))
                          .put("typeStr", pkgComptypeStr)
                          .put("subTypeStr", compSubTypeStr));
                }
              }
              request.setAttribute("pubCompDetails", jObj);
              
              return query;
            default:
              return query;
          }
        } catch (Throwable e) 
        {
          LOGGER.log(Level.SEVERE, e.getMessage(), e);
          // Only the local parameter changes here; the caller still just receives the query
          // string.
          state_info = "error";
        } finally 
        {
          if (out != null) 
          {
            out.close();
          }
        }
        return query;
        
    }
    @Override
    public JSONArray workflowStatusMigration(Object[] workflowIds,String status)throws Exception{
        ZCScheduler userSchedObj = ZCScheduler.getInstance();
        JSONArray resultArray = new JSONArray();
        boolean scheduleStatus;
        int workflowStatus;
        if(status.equals("disable")){
            scheduleStatus = false;
            workflowStatus = 0;
        }
        else{
            scheduleStatus=true;
            workflowStatus = 1;
        }
        SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows"));
        wfQuery.addSelectColumn(new Column(null, "*"));
        // Loads all requested App_Workflows rows in one query; ids with no matching row produce no
        // entry in the result array at all.
        Criteria cri = new Criteria(Column.getColumn("App_Workflows", "WORKFLOW_ID"), workflowIds, 8);
        wfQuery.setCriteria(cri);
        DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
        Iterator<Row> wfRows = workflowDo.getRows("App_Workflows");
        DataObject wfFormEventDO = null;
        MetaManagerBean metaBeanObj = MetaManagerBeanImpl.getInstance();
        Long formEventId;
        int formEventType;
        int formEventRepeat;
        Long eventTime;
        // Each workflow is handled in its own try block, so one failure is recorded in that
        // workflow's result entry and the loop moves on to the next.
        while(wfRows.hasNext()){
            Row wfRow = wfRows.next();
            JSONObject responseObj = new JSONObject();
            try{
                SelectQuery wfFormEventQuery = new SelectQueryImpl(new Table("App_Workflow_Form_Events"));
                wfFormEventQuery.addSelectColumn(new Column(null, "*"));
                wfFormEventQuery.setCriteria(new Criteria(Column.getColumn("App_Workflow_Form_Events", "WORKFLOW_ID"), (Long)wfRow.get("WORKFLOW_ID"), 0));
                wfFormEventDO = ZohoCreatorUtil.getPersistence().get(wfFormEventQuery);
                // getRow returns a single form-event row for the workflow; if there is none, the
                // field reads below throw and the workflow is reported as an ERROR.
                Row wfFormEventRow = wfFormEventDO.getRow("App_Workflow_Form_Events");
                formEventId = (Long)wfFormEventRow.get("FORM_EVENT_ID");
                formEventType = (int)wfFormEventRow.get("TYPE");
                formEventRepeat = (int)wfFormEventRow.get("REPEAT");
                eventTime = (Long)wfFormEventRow.get("EVENT_TIME");
                ZCWorkflows workflow = metaBeanObj.getWorkflow((Long) wfRow.get("WORKFLOW_ID"));
                String applinkname = workflow.getApplication().getApplicationLinkName();
                // The application link name is stored in FunctionBeanConfig before any scheduling
                // call, and is left unchanged when the app has no link name.
                if(applinkname != null){
                    FunctionBeanConfig.CURRENT_APP_LINK_NAME.set(applinkname);
                }
                // A form event of TYPE 1 with REPEAT of at most 1 has its scheduler job created or
                // deleted directly by form event id. Every other workflow goes through
                // ScheduleJobProcessor, which receives the numeric status.
                if(formEventType==1 && formEventRepeat<=1){
                    if(scheduleStatus){
                        Calendar eventDateTimeCal = Calendar.getInstance();
                        eventDateTimeCal.setTimeInMillis(eventTime);
		        // Enabling rebuilds the executor from the stored EVENT_TIME with the current time
		        // as the reference point.
		        PopulationUtil.populateFormEventExecutor(workflow,Calendar.getInstance() , eventDateTimeCal, false, null,1);
                    }
                    else{
                        try{
                            // The job config is set with the repeat value and parent detail before
                            // delete. A failing delete is treated as the job already being gone,
                            // so disabling still counts as a success.
                            userSchedObj.getJobConfig().setRepeat(formEventRepeat);
                            userSchedObj.getJobConfig().setParentDetail(String.valueOf(formEventId));
                            userSchedObj.delete(formEventId);
                        }
                        catch(Exception ex){
                            LOGGER.log(Level.INFO,"JOB ALREADY DELETED");
                        }
                    }
                }
                else{
                    ScheduleJobProcessor schedJobProcessor = new ScheduleJobProcessor(workflow);
                    schedJobProcessor.changeScheduleWFStatus(workflowStatus);
                }
                // STATUS is only changed in the in-memory DataObject, and only after the scheduler
                // step succeeded; a failed workflow keeps its old STATUS.
                wfRow.set("STATUS", workflowStatus);
                workflowDo.updateRow(wfRow);
                responseObj.put("STATUS", "SUCCESS");
                responseObj.put("MESSAGE", "Migration Successfull");
            }
            catch(Exception e){
               LOGGER.log(Level.SEVERE,e.getMessage(),e);
               responseObj.put("STATUS", "ERROR");
               responseObj.put("MESSAGE", e.getMessage());
            }
            responseObj.put("WORKFLOW_ID", String.valueOf(wfRow.get("WORKFLOW_ID")));
            resultArray.put(responseObj);
            // Pauses one second per workflow, so a batch of 60 workflows takes at least a minute
            // before anything is written back.
            Thread.sleep(1000);
        }
        // All STATUS changes are persisted in one update after the loop. If this throws, the
        // scheduler changes made above stay in place while the rows keep their old status and no
        // result array is returned.
        ZohoCreatorUtil.getPersistence().update(workflowDo);
        return resultArray;
    }
    @Override
  public String dltWFWithoutEventEntry() throws Exception{
      return WorkflowAdminMigrations.dltWFWithoutEventEntry();
  }

  @Override
  public String dltWFWithoutViewFunctionEntry() throws Exception{
      return WorkflowAdminMigrations.dltWFWithoutViewFunctionEntry();
  }

  @Override
  public String dltAction(Long actionId) throws Exception{
      return WorkflowAdminMigrations.dltAction(actionId);
  }
  
  @Override
  public Map<String, String> externalAdminChange(Map<String, String> details, Boolean isUpdate) throws Exception {
    Map<String, String> result = new HashMap<>();
    String fromZUID, toZUID = "";
    String scopeId = details.get("scopeId");
    String toEmail = details.get("toEmail");
    // serviceId defaults to 0 when absent and throws NumberFormatException when present but not
    // numeric; it is only echoed back in lookup mode.
    int serviceId = details.get("serviceId") != null ? Integer.parseInt(details.get("serviceId")) : 0;
    Persistence pers = AppCreatorUtil.getPersistence(scopeId);
    SelectQuery myUsersQuery = new SelectQueryImpl(new Table("MyUsers"));
    myUsersQuery.addSelectColumn(new Column(null, "*"));
    Criteria cri1 = new Criteria(new Column("MyUsers", "ROLE"), "1", 0);
    if (isUpdate) {
      fromZUID = details.get("fromZUID");
      toZUID = details.get("toZUID");
      // In update mode, the row must match both ROLE "1" and the given fromZUID, so a stale
      // fromZUID changes nothing.
      cri1 = cri1.and(new Column("MyUsers", "ZUID"), fromZUID, 0);
      myUsersQuery.setCriteria(cri1);
      DataObject dObj = pers.get(myUsersQuery);
      Row updatedRow = dObj.getRow("MyUsers");
      if (updatedRow != null) {
        // Replaces the user's identity in place, keeping the row and its role, so the new account
        // inherits the admin row rather than a new one being added.
        updatedRow.set("ZUID", toZUID);
        updatedRow.set("EMAIL_ID", toEmail);
        updatedRow.set("USER_NAME", details.get("toName"));
        dObj.updateRow(updatedRow);
        pers.update(dObj);
        // Service org membership is synced only after the row is saved, using the ZUID and ROLE
        // just read back from the updated row.
        if (SpaceUtil.isServiceOrgExists(Long.parseLong(scopeId))) {
          SpaceUtil.addOrUpdateServiceOrgMember(Long.parseLong(scopeId), Long.parseLong(String.valueOf(updatedRow.get("ZUID"))), Integer.parseInt(String.valueOf(updatedRow.get("ROLE"))), null);
        }
      }
      // Reported as success even when no matching row was found and nothing was updated.
      result.put("MoveApp", "Success");
    } else {
      myUsersQuery.setCriteria(cri1);
      // Without a ZUID filter this takes a single ROLE "1" row; if there is none, the from keys
      // are left out of the result.
      Row row = pers.get(myUsersQuery).getRow("MyUsers");
      if (row != null) {
        result.put("fromZUID", row.get("ZUID").toString());
        result.put("fromEmail", row.get("EMAIL_ID").toString());
        result.put("fromName", row.get("USER_NAME").toString());
      }
      // If no user has toEmail, the to keys are omitted, so a caller can detect an unknown target
      // by their absence.
      CreatorUser user = CreatorUser.getUserByEmail(toEmail);
      if (user != null) {
        toZUID = String.valueOf(user.getZUID());
        String toName = SpaceUtil.getScreenNameFromZid(toZUID);
        // Falls back to a generated user name when the target has no screen name.
        if(toName == null){
          toName = CreatorIAMUtil.generateUserName(user);
        }
        result.put("toZUID", toZUID);
        result.put("toEmail", toEmail);
        result.put("toName", toName);
      }
      result.put("serviceId", String.valueOf(serviceId));
    }
    return result;
  }
    
    @Override
    public Map<Integer, Map<String, Object>> getRecordCount() throws Exception {

        Map<Integer, Map<String, Object>> resultMap = new HashMap<>();
        Map<String, Object> productionMap = new HashMap<>();
        Map<String, Object> stageMap = new HashMap<>();

        // environment type 2 is stage, 1 is production
        int curStageUsage = RecordCountUtil.getTotalRecordCount(2);
        Long curStageUsageintable = (Long) UsageLimit.getCurrentCount(Limit.RECORDS, 2);

        int curProductionUsage = RecordCountUtil.getTotalRecordCount(1);
        Long curProductionUsageintable = (Long) UsageLimit.getCurrentCount(Limit.RECORDS, 1);

        productionMap.put("curUsage", curProductionUsage);
        productionMap.put("curUsageintable", curProductionUsageintable);
        stageMap.put("curUsage", curStageUsage);
        stageMap.put("curUsageintable", curStageUsageintable);

        // Keys match the environment type numbers passed to both count calls above.
        resultMap.put(1, productionMap);
        resultMap.put(2, stageMap);

        return resultMap;

    }
}
