/*
 * Admin operations run straight against the persistence layer. They export one blueprint's stage
 * and transition graph as a JSON array per table. They also bulk-migrate workflow event types for
 * an application and switch its scheduled workflows on or off while keeping scheduler jobs in
 * step. The rest fetch cloud function code or delegate lookups to AppDao. The methods share no
 * instance state and need no call order; each obtains the persistence from ZohoCreatorUtil and
 * reports success either as a RESPONSE/STATUS marker or as a returned value.
 */
package com.zoho.appcreator.admintools.bean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.admintools.dao.AppDao;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.ipaas.processor.zohocloud.ZohoCloudProcessor;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.scheduler.common.ZCScheduler;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools{

    /**
     * Used by enableOrDisableScheduleWf to record scheduler deletions that fail and per-workflow
     * errors.
     */
    private static final Logger LOGGER = AdminToolsImpl.out;

    @Override
    public JSONObject getBlueprintDetails(Long scopeId , Long blueprintId) throws Exception {
        JSONObject response = new JSONObject();
        JSONObject resultDataObject = new JSONObject();

        SelectQuery query = new SelectQueryImpl(new Table("Blueprint"));
        // Selecting all columns lets every joined table's rows come back populated in the
        // DataObject, so each section below can read its own table's columns.
        query.addSelectColumn(
                Column.getColumn(null, "*"));                                                       //NO I18N
        query.addJoin(new Join("Blueprint", "Blueprint_Criteria",                                   //NO I18N
                new String[]{"BLUEPRINT_ID"}, new String[]{"BLUEPRINT_ID"}, 1));              //NO I18N
        query.addJoin(new Join("Blueprint", "Blueprint_Flowchart",                                  //NO I18N
                new String[]{"BLUEPRINT_ID"}, new String[]{"BLUEPRINT_ID"}, 1));              //NO I18N
        query.addJoin(new Join("Blueprint", "Blueprint_Stage",                                      //NO I18N
                new String[]{"BLUEPRINT_ID"}, new String[]{"BLUEPRINT_ID"}, 1));              //NO I18N
        query.addJoin(new Join("Blueprint", "Blueprint_Start_Stage",                                //NO I18N
                new String[]{"BLUEPRINT_ID"}, new String[]{"BLUEPRINT_ID"}, 1));              //NO I18N
        query.addJoin(new Join("Blueprint", "Transition",                                           //NO I18N
                new String[]{"BLUEPRINT_ID"}, new String[]{"BLUEPRINT_ID"}, 1));              //NO I18N
        query.addJoin(new Join("Transition", "Transition_Source",                                   //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N
        query.addJoin(new Join("Transition", "Transition_Destination",                              //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N
        query.addJoin(new Join("Transition", "Executable_Transition",                               //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N
        query.addJoin(new Join("Transition", "Group_Transition",                                    //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N
        // The participants table refers to its group through GROUP_TRANSITION_ID rather than
        // TRANSITION_ID, so this join maps Group_Transition.TRANSITION_ID onto that column.
        query.addJoin(new Join("Group_Transition", "Group_Transition_Participants",                 //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"GROUP_TRANSITION_ID"}, 1));          //NO I18N
        // Manual_Transition hangs off Executable_Transition, and the three owner tables below hang
        // off Manual_Transition, so owners are reachable only through that chain of joins.
        query.addJoin(new Join("Executable_Transition", "Manual_Transition",                        //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N
        query.addJoin(new Join("Manual_Transition", "Transition_Owner_User",                        //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N
        query.addJoin(new Join("Manual_Transition", "Transition_Owner_Profile",                     //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N
        query.addJoin(new Join("Manual_Transition", "Transition_Owner_Field",                       //NO I18N
                new String[]{"TRANSITION_ID"}, new String[]{"TRANSITION_ID"}, 1));            //NO I18N

        // Only the Blueprint table is filtered; every other table's rows reach the result solely
        // through their join path from the blueprint matching blueprintId.
        query.setCriteria(ZCCriteria.get(Column.getColumn("Blueprint", "BLUEPRINT_ID"), blueprintId, 0));     //NO I18N
        // The DataObject keeps rows grouped per table, which is why each section below calls
        // getRows with one table name instead of reading flat joined records.
        DataObject dao = ZohoCreatorUtil.getPersistence().get(query);

        // processing Blueprint info to JSON Object

        Iterator<Row> bpTableItr = dao.getRows("Blueprint");                                    //NO I18N
        JSONArray bpRows = new JSONArray();
        while (bpTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = bpTableItr.next();
            // Prefixing with "" turns every value into a string, and a null column becomes the
            // text "null"; for example, a blueprint never modified would give MODIFIED_BY "null"
            // rather than a JSON null.
            rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));      //NO I18N
            // Only free-text columns (display names, link names, descriptions, confirmation
            // messages) pass through encodeHTML; ids, numbers and datetimes are copied as they
            // are.
            rowData.put("DISPLAY_NAME", "" + IAMEncoder.encodeHTML((String) row.get("DISPLAY_NAME")));  //NO I18N
            rowData.put("FORM_ID", "" + row.get("FORM_ID"));                          //NO I18N
            rowData.put("SEQUENCE_NUMBER", "" + row.get("SEQUENCE_NUMBER"));         //NO I18N
            rowData.put("STATUS", "" + row.get("STATUS"));                           //NO I18N
            rowData.put("LINK_NAME", "" + IAMEncoder.encodeHTML((String) row.get("LINK_NAME")));     //NO I18N
            rowData.put("CREATED_DATETIME", "" + row.get("CREATED_DATETIME"));     //NO I18N
            rowData.put("MODIFIED_DATETIME", "" + row.get("MODIFIED_DATETIME"));   //NO I18N
            rowData.put("CREATED_BY", "" + row.get("CREATED_BY"));               //NO I18N
            rowData.put("MODIFIED_BY", "" + row.get("MODIFIED_BY"));             //NO I18N
            bpRows.put(rowData);
        }
        // The JSON keys do not always match the table names (Blueprint_Criteria becomes
        // BP_CRITERIA, Blueprint_Flowchart becomes FLOWCHART), so consumers must use these keys.
        resultDataObject.put("BLUEPRINT_TABLE", bpRows);  //NO I18N

        // processing Blueprint Criteria Table info to JSON Object

        Iterator<Row> bpCritTableItr = dao.getRows("Blueprint_Criteria");   //NO I18N
        JSONArray bpCritRows = new JSONArray();
        while (bpCritTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = bpCritTableItr.next();
            rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));  //NO I18N
            rowData.put("CRITERIA_ID", "" + row.get("CRITERIA_ID"));   //NO I18N
            bpCritRows.put(rowData);
        }
        resultDataObject.put("BP_CRITERIA", bpCritRows);  //NO I18N


        // processing Blueprint_Flowchart Table info to JSON Object

        Iterator<Row> bpFlowchartTableItr = dao.getRows("Blueprint_Flowchart");  //NO I18N
        JSONArray bpFlowChartRows = new JSONArray();
        while (bpFlowchartTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = bpFlowchartTableItr.next();
            rowData.put("BLUEPRINT_ID",
                    "" + row.get("BLUEPRINT_ID"));                   //NO I18N
            rowData.put("FLOWCHART_POSITIONS",
                    "" + row.get("FLOWCHART_POSITIONS"));   //NO I18N
            bpFlowChartRows.put(rowData);
        }
        resultDataObject.put("FLOWCHART", bpFlowChartRows);  //NO I18N


        // processing Blueprint_Stage & Blueprint_Start_Stage Table info to JSON Object

        Iterator<Row> stageTableItr = dao.getRows("Blueprint_Stage");   //NO I18N
        JSONArray stageRows = new JSONArray();
        while (stageTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = stageTableItr.next();
            rowData.put("STAGE_ID", "" + row.get("STAGE_ID"));    //NO I18N
            rowData.put("BLUEPRINT_ID",
                    "" + row.get("BLUEPRINT_ID"));              //NO I18N
            rowData.put("PICKLIST_ID", "" + row.get("PICKLIST_ID"));      //NO I18N
            stageRows.put(rowData);
        }
        resultDataObject.put("BP_STAGE", stageRows);    //NO I18N

        // The start stage is read from its own table and kept apart from BP_STAGE, so a caller
        // finds the entry stage by matching STAGE_ID across the two arrays.
        Iterator<Row> startStageTableItr = dao.getRows("Blueprint_Start_Stage");    //NO I18N
        JSONArray startStageRows = new JSONArray();
        while (startStageTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = startStageTableItr.next();
            rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID")); //NO I18N
            rowData.put("STAGE_ID", "" + row.get("STAGE_ID"));      //NO I18N
            startStageRows.put(rowData);
        }
        resultDataObject.put("START_STAGE", startStageRows);

        // processing Transition Table info to JSON Object

        Iterator<Row> transTableItr = dao.getRows("Transition"); //NO I18N
        JSONArray transRows = new JSONArray();
        while (transTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = transTableItr.next();
            rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));         //NO I18N
            rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));           //NO I18N
            rowData.put("LINK_NAME", "" + IAMEncoder.encodeHTML((String) row.get("LINK_NAME")));     //NO I18N
            rowData.put("DISPLAY_NAME",
                    "" + IAMEncoder.encodeHTML((String) row.get("DISPLAY_NAME")));   //NO I18N
            rowData.put("TYPE", "" + row.get("TYPE"));                           //NO I18N
            rowData.put("DESCRIPTION",
                    "" + IAMEncoder.encodeHTML((String) row.get("DESCRIPTION")));    //NO I18N
            transRows.put(rowData);
        }
        resultDataObject.put("BP_TRANSITION", transRows);

        // processing Transition SOURCE Table info to JSON Object

        Iterator<Row> transSourceTableItr = dao.getRows("Transition_Source");    //NO I18N
        JSONArray transSourceRows = new JSONArray();
        while (transSourceTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = transSourceTableItr.next();
            rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));    //NO I18N
            rowData.put("SOURCE_STAGE_ID",
                    "" + row.get("SOURCE_STAGE_ID"));   //NO I18N
            transSourceRows.put(rowData);
        }
        resultDataObject.put("TRANSITION_SOURCE", transSourceRows);

        // processing Transition Destination Table info to JSON Object

        Iterator<Row> transDestTableItr = dao.getRows("Transition_Destination");  //NO I18N
        JSONArray transDestRows = new JSONArray();
        while (transDestTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = transDestTableItr.next();
            rowData.put("TRANSITION_ID",
                    "" + row.get("TRANSITION_ID"));                 //NO I18N
            // The column DESTINATION_STAGE_ID is published under the shorter key DESTINATION_ID,
            // unlike SOURCE_STAGE_ID above, which keeps its column name.
            rowData.put("DESTINATION_ID", "" + row.get("DESTINATION_STAGE_ID"));  //NO I18N
            transDestRows.put(rowData);
        }
        resultDataObject.put("TRANSITION_DESTINATION", transDestRows);

        // processing Executable_Transition Table info to JSON Object

        Iterator<Row> execTransTableItr = dao.getRows("Executable_Transition");  //NO I18N
        JSONArray execTransRows = new JSONArray();
        while (execTransTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = execTransTableItr.next();
            rowData.put("TRANSITION_ID",
                    "" + row.get("TRANSITION_ID"));     //NO I18N
            execTransRows.put(rowData);
        }
        resultDataObject.put("EXECUTABLE_TRANSITIONS", execTransRows);

        // processing Group_Transition Table info to JSON Object

        Iterator<Row> grpTransTableItr = dao.getRows("Group_Transition");   //NO I18N
        JSONArray grpTransRows = new JSONArray();
        while (grpTransTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = grpTransTableItr.next();
            rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID")); //NO I18N
            grpTransRows.put(rowData);
        }
        resultDataObject.put("GROUP_TRANSITIONS", grpTransRows);

        // processing Group_Transition_Participants Table info to JSON Object

        Iterator<Row> grpTransParticipantTableItr = dao.getRows("Group_Transition_Participants");  //NO I18N
        JSONArray grpTransParticipantsRows = new JSONArray();
        while (grpTransParticipantTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = grpTransParticipantTableItr.next();
            // Each participant row links a group transition to one member transition, so a group
            // with three members yields three entries sharing the same GROUP_TRANSITION_ID.
            rowData.put("GROUP_TRANSITION_ID", "" + row.get("GROUP_TRANSITION_ID")); //NO I18N
            rowData.put("PARTICIPANT_TRANSITION_ID",
                    "" + row.get("PARTICIPANT_TRANSITION_ID"));  //NO I18N
            grpTransParticipantsRows.put(rowData);
        }
        resultDataObject.put("GROUP_TRANSITION_PARTICIPANTS", grpTransParticipantsRows);

        // processing Manual_Transition Table info to JSON Object

        Iterator<Row> manualTransTableItr = dao.getRows("Manual_Transition");   //NO I18N
        JSONArray manualTransRows = new JSONArray();
        while (manualTransTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = manualTransTableItr.next();
            rowData.put("TRANSITION_ID",
                    "" + row.get("TRANSITION_ID"));                                     //NO I18N
            rowData.put("CONFIRMATION_MESSAGE_TEXT",
                    "" + IAMEncoder.encodeHTML((String) row.get("CONFIRMATION_MESSAGE")));       //NO I18N
            rowData.put("CRITERIA_ID", "" + row.get("CRITERIA_ID"));                              //NO I18N
            rowData.put("POST_TRANSITION_WORKFLOW_ID",
                    "" + row.get("POST_TRANSITION_WORKFLOW_ID"));        //NO I18N
            manualTransRows.put(rowData);
        }
        resultDataObject.put("MANUAL_TRANSITION", manualTransRows);

        // processing Transition_Owner_User Table info to JSON Object

        Iterator<Row> ownerUsrTableItr = dao.getRows("Transition_Owner_User");  //NO I18N
        JSONArray ownerUsrRows = new JSONArray();
        while (ownerUsrTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = ownerUsrTableItr.next();

            rowData.put("TRANSITION_ID",
                    "" + row.get("TRANSITION_ID"));                  //NO I18N
            rowData.put("USER_ID", "" + row.get("USER_ID"));   //NO I18N
            ownerUsrRows.put(rowData);
        }
        resultDataObject.put("OWNER_USER", ownerUsrRows);

        // processing Transition_Owner_Profile Table info to JSON Object

        Iterator<Row> ownerProfTableItr = dao.getRows("Transition_Owner_Profile");  //NO I18N
        JSONArray ownerProfRows = new JSONArray();
        while (ownerProfTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = ownerProfTableItr.next();
            rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID")); //NO I18N
            rowData.put("PROFILE_ID", "" + row.get("PROFILE_ID"));  //NO I18N
            ownerProfRows.put(rowData);
        }
        resultDataObject.put("OWNER_PROFILE", ownerProfRows);

        // processing Transition_Owner_Field Table info to JSON Object

        Iterator<Row> ownerFieldTableItr = dao.getRows("Transition_Owner_Field"); //NO I18N
        JSONArray ownerFieldRows = new JSONArray();
        while (ownerFieldTableItr.hasNext()) {
            JSONObject rowData = new JSONObject();
            Row row = ownerFieldTableItr.next();
            rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));  //NO I18N
            // FORM_COMPONENT_ID is published under the key FORM_COMP_ID.
            rowData.put("FORM_COMP_ID", "" + row.get("FORM_COMPONENT_ID")); //NO I18N
            ownerFieldRows.put(rowData);
        }
        resultDataObject.put("OWNER_FIELD", ownerFieldRows);

        // SUCCESS is set whenever the method gets this far; query failures propagate as
        // exceptions, and a blueprintId that matches nothing still returns SUCCESS with every
        // array empty.
        response.put("RESPONSE", "SUCCESS"); //NO I18N
        response.put("RESULT", resultDataObject);
        return response;
    }

    @Override
    public JSONObject eventTypeMigration(Long appId) throws Exception {
        JSONObject response = new JSONObject();
        UpdateQuery updateQuery = new UpdateQueryImpl("App_Workflow_Events"); //NO I18N
        updateQuery.addJoin(new Join(new Table("App_Workflow_Events"), new Table("App_Workflows"),          //NO I18N
                new String[]{"WORKFLOW_ID"}, new String[]{"WORKFLOW_ID"}, 1));             //NO I18N
        Criteria cri = ZCCriteria.get(new Column("App_Workflows", "APPLICATION_ID"), appId, 0);  //NO I18N
        cri = cri.and(ZCCriteria.get(new Column("App_Workflows", "TYPE"), Integer.valueOf(5), 0)); //NO I18N
        // Because only rows still at EVENT_TYPE 1 match, a second run touches only rows that are
        // still at 1, and rows already at 8 stay as they are.
        cri = cri.and(ZCCriteria.get(new Column("App_Workflow_Events", "EVENT_TYPE"), Integer.valueOf(1), 0)); //NO I18N
        updateQuery.setCriteria(cri);
        updateQuery.setUpdateColumn("EVENT_TYPE", 8);                   //NO I18N
        ZohoCreatorUtil.getPersistence().update(updateQuery);
        response.put("RESPONSE", "SUCCESS");                    //NO I18N
        return response;
    }

    @Override
    public JSONArray enableOrDisableScheduleWf(Long appId, int scheduleStatus) throws Exception {
        JSONArray resultArray = new JSONArray();
        // One scheduler instance is fetched up front and reused for every deletion in the loop.
        ZCScheduler userSchedObj =  ZCScheduler.getInstance();
        SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows")); //NO I18N
        wfQuery.addSelectColumn(new Column("App_Workflows", "WORKFLOW_ID")); //NO I18N
        wfQuery.addSelectColumn(new Column("App_Workflows", "APPLICATION_ID")); //NO I18N
        wfQuery.addSelectColumn(new Column("App_Workflows", "TYPE")); //NO I18N
        wfQuery.addSelectColumn(new Column("App_Workflows", "STATUS")); //NO I18N
        Criteria cri = ZCCriteria.get(Column.getColumn("App_Workflows", "APPLICATION_ID"), appId, 0);//NO I18N
        // Restricts the workflows to TYPE values 3 and 4, passed as an array with comparator 8.
        cri = cri.and(ZCCriteria.get(Column.getColumn("App_Workflows", "TYPE"),
                new Integer[] { Integer.valueOf(3), Integer.valueOf(4) },
                8));
        // Only workflows currently in the opposite state are picked: scheduleStatus 1 selects
        // STATUS 0 rows, and any other value selects STATUS 1 rows. For example, with
        // scheduleStatus 0 an already disabled workflow is skipped.
        cri = cri.and(ZCCriteria.get(Column.getColumn("App_Workflows", "STATUS"), Integer.valueOf((scheduleStatus == 1) ? 0 : 1), 0));                //NO I18N
        wfQuery.setCriteria(cri);
        DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
        Iterator<Row> wfRows = workflowDo.getRows("App_Workflows"); //NO I18N
        while (wfRows.hasNext()) {
            Row wfRow = wfRows.next();
            // The row holds only ids and flags, so the full workflow metadata is loaded to learn
            // whether it is driven by a record, custom or form event.
            ZCWorkflows workflow = MetaManagerBeanImpl.getInstance().getWorkflow((Long) wfRow.get("WORKFLOW_ID")); //NO I18N
            JSONObject responseObj = new JSONObject();
            try {
                // Record-event workflows have no scheduler job to manage here, so for them only
                // the STATUS flip below happens.
                if(!workflow.isRecordEvent()) {
                    // The job id is the custom event id for custom-event workflows and the form
                    // event id otherwise; it is used only when deleting a job on disable.
                    Long jobId = workflow.isCustomEvent() ? workflow.getCustomEventEntity().getCustomEventId() : workflow.getFormEventEntity().getFormEventId();
                    if (1 == scheduleStatus) {
                        if (workflow.isCustomEvent()) {
                            // Enabling rebuilds the scheduler job from the workflow's metadata
                            // through PopulationUtil instead of reusing a stored job.
                            PopulationUtil.populateCustomEventExecutor(workflow, true);
                        } else {
                            Calendar eventDateTimeCal = Calendar.getInstance();
                            // The form event's stored event time, in milliseconds, becomes the
                            // event calendar, while the current time is passed alongside it.
                            eventDateTimeCal.setTimeInMillis(workflow.getFormEventEntity().getEventTime());
                            PopulationUtil.populateFormEventExecutor(workflow, Calendar.getInstance(), eventDateTimeCal, false, null, 1);
                        }
                    } else {
                        // Any exception from configuring the job or deleting it is caught and
                        // logged at INFO, so a job that is already gone does not stop the workflow
                        // from being marked disabled.
                        try {
                            userSchedObj.getJobConfig().setParentDetail(String.valueOf(workflow.getWorkflowId()));
                            userSchedObj.getJobConfig().setRepeat(1);
                            // Deleting the existing job.
                            userSchedObj.delete(jobId);
                        } catch (Exception ex) {
                            // this will be executed on jobId already deleted exception
                            LOGGER.log(Level.INFO, "JOB ALREADY DELETED");
                        }
                    }
                }
                // The status is changed only in the in-memory DataObject; nothing reaches the
                // database until the single update after the loop.
                wfRow.set("STATUS", scheduleStatus); //NO I18N
                workflowDo.updateRow(wfRow);
                responseObj.put("STATUS", "SUCCESS"); //NO I18N
                responseObj.put("MESSAGE", "Migration Successfull");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                responseObj.put("STATUS", "ERROR"); //NO I18N
                responseObj.put("MESSAGE", e.getMessage());
            }
            // WORKFLOW_ID is added after the try block so that success and error entries alike
            // identify their workflow.
            responseObj.put("WORKFLOW_ID", String.valueOf(wfRow.get("WORKFLOW_ID")));
            resultArray.put(responseObj);
            // Each workflow is followed by a 500 millisecond pause, so disabling 20 workflows
            // takes at least ten seconds before the final update.
            Thread.sleep(500l);
        }
        // This single update persists every status set in the loop; scheduler jobs were already
        // created or deleted one by one before it runs.
        ZohoCreatorUtil.getPersistence().update(workflowDo);
        return resultArray;
    }

    @Override
    public JSONObject getCloudFunctionCode(String appLinkName, String functionName, String fileName)
            throws Exception {
        MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
        ZCApplication app = mmb.getApplication(appLinkName);
        Long functionId = app.getFunctionRow(functionName, null).getFunctionId();
        return ZohoCloudProcessor.getInstance().getFunctionCode(functionId, fileName);
    }

    @Override
    public JSONObject getPersonalAppNamesAndId() throws Exception {
        return  AppDao.getPersonalAppNamesAndId();
    }

    @Override
    public boolean removeAuthorization(Long authorizationId) throws Exception {
        return AppDao.removeAuthorization(authorizationId);
    }

    @Override
    public JSONObject getIntegrationFormNameWithId(String applicationId) throws Exception {
        return  AppDao.getIntegrationFormNameWithId(applicationId);
    }

}
