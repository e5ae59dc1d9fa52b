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
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.PopulationUtil;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.ipaas.processor.zohocloud.ZohoCloudProcessor;
import com.zoho.creator.metaobject.MetaManagerBean;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.migration.blueprint.command.BlueprintMigChain;
import com.zoho.creator.migration.blueprint.command.FieldColumnDeletion;
import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;
import com.zoho.creator.scheduler.common.ZCScheduler;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin entry points that read blueprint tables, run blueprint and workflow migrations, switch
 * scheduled workflows on or off and fetch cloud function code.
 */
public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = out;

	@Override
	public JSONObject getBlueprintDetails(Long scopeId, Long blueprintId) throws Exception {
		JSONObject response = new JSONObject();
		JSONObject resultDataObject = new JSONObject();
		SelectQuery query = new SelectQueryImpl(new Table("Blueprint"));

		// All joined tables are selected so that each one's rows can be read from the DataObject
		// below.
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.addJoin(new Join("Blueprint", "Blueprint_Criteria", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Flowchart", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Stage", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Start_Stage", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));

		query.addJoin(new Join("Blueprint", "Transition", new String[] { "BLUEPRINT_ID" },
				new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Transition", "Transition_Source", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Transition", "Transition_Destination", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Transition", "Executable_Transition", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Transition", "Group_Transition", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		// Participants link to the group through GROUP_TRANSITION_ID, not through their own
		// TRANSITION_ID.
		query.addJoin(new Join("Group_Transition", "Group_Transition_Participants",
				new String[] { "TRANSITION_ID" }, new String[] { "GROUP_TRANSITION_ID" }, 1));
		query.addJoin(new Join("Executable_Transition", "Manual_Transition", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_User", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_Profile", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_Field", new String[] { "TRANSITION_ID" },
				new String[] { "TRANSITION_ID" }, 1));
		// Only this blueprint's id filters the query; the rows of the child tables come in through
		// the joins.
		query.setCriteria(ZCCriteria.get(Column.getColumn("Blueprint", "BLUEPRINT_ID"), blueprintId, 0));
		DataObject dao = ZohoCreatorUtil.getPersistence().get(query);

		Iterator<Row> bpTableItr = dao.getRows("Blueprint");
		Row row = null;
		JSONObject rowData = null;
		JSONArray bpRows = new JSONArray();
		while (bpTableItr.hasNext()) {
			rowData = new JSONObject();
			row = bpTableItr.next();
			// Values are turned into strings with "" +, so a null column becomes the text "null",
			// not a JSON null.
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			// Free-text columns are HTML-encoded before output; ids and timestamps are not.
			rowData.put("DISPLAY_NAME", "" + IAMEncoder.encodeHTML((String) row.get("DISPLAY_NAME")));
			rowData.put("FORM_ID", "" + row.get("FORM_ID"));
			rowData.put("SEQUENCE_NUMBER", "" + row.get("SEQUENCE_NUMBER"));
			rowData.put("STATUS", "" + row.get("STATUS"));
			rowData.put("LINK_NAME", "" + IAMEncoder.encodeHTML((String) row.get("LINK_NAME")));
			rowData.put("CREATED_DATETIME", "" + row.get("CREATED_DATETIME"));
			rowData.put("MODIFIED_DATETIME", "" + row.get("MODIFIED_DATETIME"));
			rowData.put("CREATED_BY", "" + row.get("CREATED_BY"));
			rowData.put("MODIFIED_BY", "" + row.get("MODIFIED_BY"));
			bpRows.put(rowData);
		}
		resultDataObject.put("BLUEPRINT_TABLE", bpRows);

		Iterator<Row> bpCritTableItr = dao.getRows("Blueprint_Criteria");
		JSONArray bpCritRows = new JSONArray();
		while (bpCritTableItr.hasNext()) {
			rowData = new JSONObject();
			row = bpCritTableItr.next();
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("CRITERIA_ID", "" + row.get("CRITERIA_ID"));
			bpCritRows.put(rowData);
		}
		resultDataObject.put("BP_CRITERIA", bpCritRows);

		Iterator<Row> bpFlowchartTableItr = dao.getRows("Blueprint_Flowchart");
		JSONArray bpFlowChartRows = new JSONArray();
		while (bpFlowchartTableItr.hasNext()) {
			rowData = new JSONObject();
			row = bpFlowchartTableItr.next();
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("FLOWCHART_POSITIONS", "" + row.get("FLOWCHART_POSITIONS"));
			bpFlowChartRows.put(rowData);
		}
		resultDataObject.put("FLOWCHART", bpFlowChartRows);

		Iterator<Row> stageTableItr = dao.getRows("Blueprint_Stage");
		JSONArray stageRows = new JSONArray();
		while (stageTableItr.hasNext()) {
			rowData = new JSONObject();
			row = stageTableItr.next();
			rowData.put("STAGE_ID", "" + row.get("STAGE_ID"));
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("PICKLIST_ID", "" + row.get("PICKLIST_ID"));
			stageRows.put(rowData);
		}
		resultDataObject.put("BP_STAGE", stageRows);

		Iterator<Row> startStageTableItr = dao.getRows("Blueprint_Start_Stage");
		JSONArray startStageRows = new JSONArray();
		while (startStageTableItr.hasNext()) {
			rowData = new JSONObject();
			row = startStageTableItr.next();
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));
			rowData.put("STAGE_ID", "" + row.get("STAGE_ID"));
			startStageRows.put(rowData);
		}

		resultDataObject.put("START_STAGE", startStageRows);

		// TRANSITION table

		Iterator<Row> transTableItr = dao.getRows("Transition");
		JSONArray transRows = new JSONArray();
		while (transTableItr.hasNext()) {
			rowData = new JSONObject();
			row = transTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("BLUEPRINT_ID", "" + row.get("BLUEPRINT_ID"));

			rowData.put("LINK_NAME", "" + IAMEncoder.encodeHTML((String) row.get("LINK_NAME")));
			rowData.put("DISPLAY_NAME", "" + IAMEncoder.encodeHTML((String) row.get("DISPLAY_NAME")));
			rowData.put("TYPE", "" + row.get("TYPE"));
			rowData.put("DESCRIPTION", "" + IAMEncoder.encodeHTML((String) row.get("DESCRIPTION")));
			transRows.put(rowData);
		}
		resultDataObject.put("BP_TRANSITION", transRows);

		Iterator<Row> transSourceTableItr = dao.getRows("Transition_Source");
		JSONArray transSourceRows = new JSONArray();
		while (transSourceTableItr.hasNext()) {
			rowData = new JSONObject();
			row = transSourceTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("SOURCE_STAGE_ID", "" + row.get("SOURCE_STAGE_ID"));
			transSourceRows.put(rowData);
		}
		resultDataObject.put("TRANSITION_SOURCE", transSourceRows);

		Iterator<Row> transDestTableItr = dao.getRows("Transition_Destination");
		JSONArray transDestRows = new JSONArray();
		while (transDestTableItr.hasNext()) {
			rowData = new JSONObject();
			row = transDestTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			// The key is renamed: DESTINATION_STAGE_ID goes out as DESTINATION_ID.
			rowData.put("DESTINATION_ID", "" + row.get("DESTINATION_STAGE_ID"));
			transDestRows.put(rowData);
		}
		resultDataObject.put("TRANSITION_DESTINATION", transDestRows);

		Iterator<Row> execTransTableItr = dao.getRows("Executable_Transition");
		JSONArray execTransRows = new JSONArray();
		while (execTransTableItr.hasNext()) {
			rowData = new JSONObject();
			row = execTransTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			execTransRows.put(rowData);
		}
		resultDataObject.put("EXECUTABLE_TRANSITIONS", execTransRows);

		Iterator<Row> grpTransTableItr = dao.getRows("Group_Transition");
		JSONArray grpTransRows = new JSONArray();
		while (grpTransTableItr.hasNext()) {
			rowData = new JSONObject();
			row = grpTransTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			grpTransRows.put(rowData);
		}
		resultDataObject.put("GROUP_TRANSITIONS", grpTransRows);

		Iterator<Row> grpTransParticipantTableItr = dao.getRows("Group_Transition_Participants");
		JSONArray grpTransParticipantsRows = new JSONArray();
		while (grpTransParticipantTableItr.hasNext()) {
			rowData = new JSONObject();
			row = grpTransParticipantTableItr.next();
			rowData.put("GROUP_TRANSITION_ID", "" + row.get("GROUP_TRANSITION_ID"));
			rowData.put("PARTICIPANT_TRANSITION_ID", "" + row.get("PARTICIPANT_TRANSITION_ID"));
			grpTransParticipantsRows.put(rowData);
		}
		resultDataObject.put("GROUP_TRANSITION_PARTICIPANTS", grpTransParticipantsRows);

		// Manual Transition Table
		Iterator<Row> manualTransTableItr = dao.getRows("Manual_Transition");
		JSONArray manualTransRows = new JSONArray();
		while (manualTransTableItr.hasNext()) {
			rowData = new JSONObject();
			row = manualTransTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			// The key is renamed: CONFIRMATION_MESSAGE goes out as CONFIRMATION_MESSAGE_TEXT.
			rowData.put("CONFIRMATION_MESSAGE_TEXT",
					"" + IAMEncoder.encodeHTML((String) row.get("CONFIRMATION_MESSAGE")));
			rowData.put("CRITERIA_ID", "" + row.get("CRITERIA_ID"));
			rowData.put("POST_TRANSITION_WORKFLOW_ID", "" + row.get("POST_TRANSITION_WORKFLOW_ID"));

			manualTransRows.put(rowData);
		}
		resultDataObject.put("MANUAL_TRANSITION", manualTransRows);

		// Transition Owner User Table
		Iterator<Row> ownerUsrTableItr = dao.getRows("Transition_Owner_User");
		JSONArray ownerUsrRows = new JSONArray();
		while (ownerUsrTableItr.hasNext()) {
			rowData = new JSONObject();
			row = ownerUsrTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("USER_ID", "" + row.get("USER_ID"));
			ownerUsrRows.put(rowData);
		}
		resultDataObject.put("OWNER_USER", ownerUsrRows);

		// Transition Owner Profile Table

		Iterator<Row> ownerProfTableItr = dao.getRows("Transition_Owner_Profile");
		JSONArray ownerProfRows = new JSONArray();
		while (ownerProfTableItr.hasNext()) {
			rowData = new JSONObject();
			row = ownerProfTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			rowData.put("PROFILE_ID", "" + row.get("PROFILE_ID"));
			ownerProfRows.put(rowData);
		}
		resultDataObject.put("OWNER_PROFILE", ownerProfRows);

		// Transition Owner Field Table

		Iterator<Row> ownerFieldTableItr = dao.getRows("Transition_Owner_Field");
		JSONArray ownerFieldRows = new JSONArray();
		while (ownerFieldTableItr.hasNext()) {
			rowData = new JSONObject();
			row = ownerFieldTableItr.next();
			rowData.put("TRANSITION_ID", "" + row.get("TRANSITION_ID"));
			// The key is renamed: FORM_COMPONENT_ID goes out as FORM_COMP_ID.
			rowData.put("FORM_COMP_ID", "" + row.get("FORM_COMPONENT_ID"));
			ownerFieldRows.put(rowData);
		}
		resultDataObject.put("OWNER_FIELD", ownerFieldRows);
		response.put("RESPONSE", "SUCCESS");
		response.put("RESULT", resultDataObject);
		return response;
	}

	@Override
	public void migrateBlueprintV2(Long scopeId, BlueprintFieldMigration.MigrationContext accountContext, Long appId)
			throws Exception {
		BlueprintFieldMigration bpFieldMigraion = new BlueprintFieldMigration(scopeId, accountContext);
		// The existing-transaction flag is set before either path, so both the app and account
		// migrations run with it.
		bpFieldMigraion.setUseExistingTransaction(true);
		// appId is unboxed for this comparison, so a null appId throws NullPointerException.
		if (appId != 0L) {
			bpFieldMigraion.migrateAppThroughAdminTool(appId);
		} else {
			bpFieldMigraion.migrateAccount();
		}
	}

	@Override
	public void postHandlerBlueprintV2Migration(Long scopeId, BlueprintFieldMigration.MigrationContext context)
			throws Exception {
		// The post-migration chain runs only the field column deletion command against the given
		// context.
		BlueprintMigChain postProcessChain = new BlueprintMigChain();
		postProcessChain.addCommand(new FieldColumnDeletion());
		postProcessChain.execute(context);
	}

	@Override
	public JSONObject eventTypeMigration(Long appId) throws Exception {
		JSONObject response = new JSONObject();
		UpdateQuery updateQuery = new UpdateQueryImpl("App_Workflow_Events");

		// The join lets the criteria filter on App_Workflows columns while only
		// App_Workflow_Events rows are updated.
		updateQuery.addJoin(new Join(new Table("App_Workflow_Events"), new Table("App_Workflows"),
				new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, 1));

		Criteria cri = ZCCriteria.get(new Column("App_Workflows", "APPLICATION_ID"), appId, 0);
		cri = cri.and(ZCCriteria.get(new Column("App_Workflows", "TYPE"), 5, 0));
		cri = cri.and(ZCCriteria.get(new Column("App_Workflow_Events", "EVENT_TYPE"), 1, 0));
		updateQuery.setCriteria(cri);
		updateQuery.setUpdateColumn("EVENT_TYPE", 8);
		ZohoCreatorUtil.getPersistence().update(updateQuery);
		// SUCCESS is returned even when no row matched.
		response.put("RESPONSE", "SUCCESS");
		return response;
	}
	
	@Override
	public JSONArray enableOrDisableScheduleWf(Long appId, int scheduleStatus) throws Exception {
		
		JSONArray resultArray = new JSONArray();
		ZCScheduler userSchedObj = ZCScheduler.getInstance();
		SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows"));
		
		wfQuery.addSelectColumn(new Column("App_Workflows", "WORKFLOW_ID"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "APPLICATION_ID"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "TYPE"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "STATUS"));
		Criteria cri = ZCCriteria.get(Column.getColumn("App_Workflows", "APPLICATION_ID"), appId, 0);
		// Only workflows of TYPE 3 or 4 in this app are considered.
		cri = cri.and(ZCCriteria.get(Column.getColumn("App_Workflows", "TYPE"), new Integer[]{3,4}, 8));
		// Enabling (scheduleStatus 1) picks rows with STATUS 0 and sets them to 1; any other value
		// picks rows with STATUS 1 and writes that value as the new STATUS.
		cri = cri.and(ZCCriteria.get(Column.getColumn("App_Workflows", "STATUS"), scheduleStatus==1 ? 0 : 1, 0));
		wfQuery.setCriteria(cri);
		
		DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
		Iterator<Row> wfRows = workflowDo.getRows("App_Workflows");
		while(wfRows.hasNext())
		{
			Row wfRow = wfRows.next();
			ZCWorkflows workflow = MetaManagerBeanImpl.getInstance().getWorkflow((Long)wfRow.get("WORKFLOW_ID"));
			JSONObject responseObj = new JSONObject();
			// Workflows with status 4 are reported as errors and left untouched, whether enabling
			// or disabling.
			if(4 != workflow.getStatus())
			{
				try
				{
					// Record-event workflows have no scheduler job, so only their STATUS changes.
					if(!workflow.isRecordEvent())
					{
						// jobId is computed for both branches but only the disabling branch uses
						// it; an exception here falls to the outer catch and reports the workflow
						// as an error.
						Long jobId = workflow.isCustomEvent() ? workflow.getCustomEventEntity().getCustomEventId() : workflow.getFormEventEntity().getFormEventId();
						if(1 == scheduleStatus) //enabling
						{
							if(workflow.isCustomEvent())
							{
								PopulationUtil.populateCustomEventExecutor(workflow , true);
							}
							else 
							{
								// The stored event time seeds the event calendar; the current time
								// is passed alongside it.
								Calendar eventDateTimeCal = Calendar.getInstance();
		         				eventDateTimeCal.setTimeInMillis(workflow.getFormEventEntity().getEventTime());
		         				PopulationUtil.populateFormEventExecutor(workflow, Calendar.getInstance(), eventDateTimeCal , false, null, 1);
							}
						}
						else //disabling
						{
							// A failed delete is only logged, so the workflow's STATUS is still
							// set and it is reported as a success.
							try
							{
								// The shared scheduler's job config is set first so that delete
								// runs with this workflow id and a repeat of 1.
								userSchedObj.getJobConfig().setParentDetail(String.valueOf(workflow.getWorkflowId()));
								userSchedObj.getJobConfig().setRepeat(1);
								userSchedObj.delete(jobId);
							}
							catch(Exception ex)
							{
								LOGGER.log(Level.INFO, "JOB ALREADY DELETED");
							}
						}
					}
					// Row changes are only collected in workflowDo here and written by the single
					// update after the loop, so an exception that escapes the loop leaves every
					// STATUS unchanged while scheduler jobs already handled stay changed.
					wfRow.set("STATUS",scheduleStatus);
					workflowDo.updateRow(wfRow);
					responseObj.put("STATUS","SUCCESS");
					responseObj.put("MESSAGE","Migration Successfull");
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, e.getMessage(), e);
					responseObj.put("STATUS","ERROR");
					responseObj.put("MESSAGE",e.getMessage());
				}
			}
			else 
			{
				responseObj.put("STATUS","ERROR");
				responseObj.put("MESSAGE","Couldn't enable a forcefully disabled workflow!");
			}
			responseObj.put("WORKFLOW_ID",String.valueOf(wfRow.get("WORKFLOW_ID")));
			resultArray.put(responseObj);
			// Every selected workflow waits 500 ms, whatever its outcome, so 20 workflows add at
			// least 10 seconds to the call.
			Thread.sleep(500);
		}
		// A single write covers every row changed in the loop; rows that hit an error or had
		// status 4 were never modified.
		ZohoCreatorUtil.getPersistence().update(workflowDo);
		return resultArray;
	}
	
	@Override
	public JSONObject getCloudFunctionCode(String appLinkName, String functionName, String fileName) throws Exception
	{
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication app = mmb.getApplication(appLinkName);
		Long functionId = app.getFunctionRow(functionName, null).getFunctionId();
		return ZohoCloudProcessor.getInstance().getFunctionCode(functionId, fileName);
	}
}
