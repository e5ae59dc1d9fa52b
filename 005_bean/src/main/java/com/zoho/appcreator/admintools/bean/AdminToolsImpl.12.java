/*
 * Provides admin-tool operations over application metadata stored through
 * ZohoCreatorUtil.getPersistence(). These operations read a blueprint and its related rows into a
 * JSON tree, hand blueprint field migration and its follow-up column removal to migration classes,
 * and bulk-rewrite workflow event type codes. They also switch scheduled workflows on or off while
 * adding or removing their scheduler jobs, and resolve a function id from an application and
 * function name for cloud-processor calls. The methods share no instance state. Each builds its
 * own queries or delegates, and results go back as JSON objects or arrays, or as thrown
 * exceptions.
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
 * Holds no fields besides the static logger, so one instance can serve any number of calls.
 */
public class AdminToolsImpl implements AdminTools
{
	/**
	 * Used only by enableOrDisableScheduleWf, to note failed job deletions and per-workflow
	 * errors.
	 */
	private static final Logger LOGGER = out;
	
	/**
	 * <p>To get all columns of the specified Blueprint</p>
	 * 
	 * 
	 * @param scopeId As Long
	 * @param blueprintId As Long
	 * @return JSONObject
	 * @throws Exception
	 */
	@Override
	public JSONObject getBlueprintDetails(Long scopeId, Long blueprintId) throws Exception
	{
		JSONObject response = new JSONObject();
		JSONObject resultDataObject = new JSONObject();
		// A single fetch loads the blueprint together with every related table, so the returned
		// DataObject holds rows grouped by table name; each section below reads one table out of
		// it with getRows.
		SelectQuery query = new SelectQueryImpl(new Table("Blueprint"));
		// A null table with "*" selects the columns of all joined tables, which every later
		// getRows loop needs for the columns it reads.
		query.addSelectColumn(Column.getColumn(null, "*"));
		// All joins use the same join type code 1, and the four blueprint-level tables key on
		// BLUEPRINT_ID.
		query.addJoin(new Join("Blueprint", "Blueprint_Criteria", new String[] { "BLUEPRINT_ID" }, new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Flowchart", new String[] { "BLUEPRINT_ID" }, new String[] { "BLUEPRINT_ID" }, 1));
		query.addJoin(new Join("Blueprint", "Blueprint_Stage", new String[] { "BLUEPRINT_ID" }, new String[] { "BLUEPRINT_ID" }, 1));
		
		query.addJoin(new Join("Blueprint", "Blueprint_Start_Stage", new String[] { "BLUEPRINT_ID" }, new String[] { "BLUEPRINT_ID" }, 1));
		
		query.addJoin(new Join("Blueprint", "Transition", new String[] { "BLUEPRINT_ID" }, new String[] { "BLUEPRINT_ID" }, 1));
		// Transition child tables join on TRANSITION_ID, so they are reached only through the
		// blueprint's Transition rows.
		query.addJoin(new Join("Transition", "Transition_Source", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		
		query.addJoin(new Join("Transition", "Transition_Destination", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		
		query.addJoin(new Join("Transition", "Executable_Transition", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Transition", "Group_Transition", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		// Participants link by their GROUP_TRANSITION_ID to the group transition's TRANSITION_ID.
		query.addJoin(new Join("Group_Transition", "Group_Transition_Participants", new String[] { "TRANSITION_ID" }, new String[] { "GROUP_TRANSITION_ID" }, 1));
		
		// Manual_Transition hangs off Executable_Transition, and the three owner tables hang off
		// Manual_Transition, so owner rows come only through that chain.
		query.addJoin(new Join("Executable_Transition", "Manual_Transition", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_User", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_Profile", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		query.addJoin(new Join("Manual_Transition", "Transition_Owner_Field", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, 1));
		
		// Only the root Blueprint row is filtered by blueprintId; related rows enter through the
		// joins. If no blueprint matches, every array below is empty.
		query.setCriteria(ZCCriteria.get(com.adventnet.ds.query.Column.getColumn("Blueprint", "BLUEPRINT_ID"), blueprintId, 0));
		DataObject dao = ZohoCreatorUtil.getPersistence().get(query);
		Iterator<Row> bpTableItr = dao.getRows("Blueprint");
		JSONArray bpRows = new JSONArray();
		// Each section turns every row into an object of strings. The "" + value concatenation
		// turns a null column into the text "null" instead of dropping the key; for example, a
		// null FORM_ID is returned as "null".
		while(bpTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = bpTableItr.next();
			rowData.put("BLUEPRINT_ID",""+row.get("BLUEPRINT_ID"));
			// Free-text columns pass through IAMEncoder.encodeHTML before output. The cast
			// requires these columns to hold String values.
			rowData.put("DISPLAY_NAME",""+IAMEncoder.encodeHTML((String)row.get("DISPLAY_NAME")));
			rowData.put("FORM_ID",""+row.get("FORM_ID"));
			rowData.put("SEQUENCE_NUMBER",""+row.get("SEQUENCE_NUMBER"));
			rowData.put("STATUS",""+row.get("STATUS"));
			rowData.put("LINK_NAME",""+IAMEncoder.encodeHTML((String)row.get("LINK_NAME")));
			rowData.put("CREATED_DATETIME",""+row.get("CREATED_DATETIME"));
			rowData.put("MODIFIED_DATETIME",""+row.get("MODIFIED_DATETIME"));
			rowData.put("CREATED_BY",""+row.get("CREATED_BY"));
			rowData.put("MODIFIED_BY",""+row.get("MODIFIED_BY"));
			bpRows.put(rowData);
		}
		// Output keys differ from table names (Blueprint becomes BLUEPRINT_TABLE,
		// Blueprint_Criteria becomes BP_CRITERIA), and callers read these keys.
		resultDataObject.put("BLUEPRINT_TABLE", bpRows);
		
		Iterator<Row> bpCritTableItr = dao.getRows("Blueprint_Criteria");
		JSONArray bpCritRows = new JSONArray();
		while(bpCritTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = bpCritTableItr.next();
			rowData.put("BLUEPRINT_ID",""+row.get("BLUEPRINT_ID"));
			rowData.put("CRITERIA_ID",""+row.get("CRITERIA_ID"));
			bpCritRows.put(rowData);
		}
		resultDataObject.put("BP_CRITERIA", bpCritRows);
		
		Iterator<Row> bpFlowchartTableItr = dao.getRows("Blueprint_Flowchart");
		JSONArray bpFlowChartRows = new JSONArray();
		while(bpFlowchartTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = bpFlowchartTableItr.next();
			rowData.put("BLUEPRINT_ID",""+row.get("BLUEPRINT_ID"));
			rowData.put("FLOWCHART_POSITIONS",""+row.get("FLOWCHART_POSITIONS"));
			bpFlowChartRows.put(rowData);
		}
		resultDataObject.put("FLOWCHART", bpFlowChartRows);
		
		Iterator<Row> stageTableItr = dao.getRows("Blueprint_Stage");
		JSONArray stageRows = new JSONArray();
		while(stageTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = stageTableItr.next();
			rowData.put("STAGE_ID",""+row.get("STAGE_ID"));
			rowData.put("BLUEPRINT_ID",""+row.get("BLUEPRINT_ID"));
			rowData.put("PICKLIST_ID",""+row.get("PICKLIST_ID"));
			stageRows.put(rowData);
		}
		resultDataObject.put("BP_STAGE", stageRows);
		
		Iterator<Row> startStageTableItr = dao.getRows("Blueprint_Start_Stage");
		JSONArray startStageRows = new JSONArray();
		while(startStageTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = startStageTableItr.next();
			rowData.put("BLUEPRINT_ID",""+row.get("BLUEPRINT_ID"));
			rowData.put("STAGE_ID",""+row.get("STAGE_ID"));
			startStageRows.put(rowData);
		}
		resultDataObject.put("START_STAGE", startStageRows);
		
		Iterator<Row> transTableItr = dao.getRows("Transition");
		JSONArray transRows = new JSONArray();
		while(transTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = transTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			rowData.put("BLUEPRINT_ID",""+row.get("BLUEPRINT_ID"));
			rowData.put("LINK_NAME",""+IAMEncoder.encodeHTML((String)row.get("LINK_NAME")));
			rowData.put("DISPLAY_NAME",""+IAMEncoder.encodeHTML((String)row.get("DISPLAY_NAME")));
			rowData.put("TYPE",""+row.get("TYPE"));
			rowData.put("DESCRIPTION",""+IAMEncoder.encodeHTML((String)row.get("DESCRIPTION")));
			transRows.put(rowData);
		}
		resultDataObject.put("BP_TRANSITION", transRows);
		
		Iterator<Row> transSourceTableItr = dao.getRows("Transition_Source");
		JSONArray transSourceRows = new JSONArray();
		while(transSourceTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = transSourceTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			rowData.put("SOURCE_STAGE_ID",""+row.get("SOURCE_STAGE_ID"));
			transSourceRows.put(rowData);
		}
		resultDataObject.put("TRANSITION_SOURCE", transSourceRows);
		
		Iterator<Row> transDestTableItr = dao.getRows("Transition_Destination");
		JSONArray transDestRows = new JSONArray();
		while(transDestTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = transDestTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			// The DESTINATION_STAGE_ID column is exported under the shorter key DESTINATION_ID,
			// unlike SOURCE_STAGE_ID above.
			rowData.put("DESTINATION_ID",""+row.get("DESTINATION_STAGE_ID"));
			transDestRows.put(rowData);
		}
		resultDataObject.put("TRANSITION_DESTINATION", transDestRows);
		
		Iterator<Row> execTransTableItr = dao.getRows("Executable_Transition");
		JSONArray execTransRows = new JSONArray();
		while(execTransTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = execTransTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			execTransRows.put(rowData);
		}
		resultDataObject.put("EXECUTABLE_TRANSITIONS", execTransRows);
		
		Iterator<Row> grpTransTableItr = dao.getRows("Group_Transition");
		JSONArray grpTransRows = new JSONArray();
		while(grpTransTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = grpTransTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			grpTransRows.put(rowData);
		}
		resultDataObject.put("GROUP_TRANSITIONS", grpTransRows);
		
		Iterator<Row> grpTransParticipantTableItr = dao.getRows("Group_Transition_Participants");
		JSONArray grpTransParticipantsRows = new JSONArray();
		while(grpTransParticipantTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = grpTransParticipantTableItr.next();
			rowData.put("GROUP_TRANSITION_ID",""+row.get("GROUP_TRANSITION_ID"));
			rowData.put("PARTICIPANT_TRANSITION_ID",""+row.get("PARTICIPANT_TRANSITION_ID"));
			grpTransParticipantsRows.put(rowData);
		}
		resultDataObject.put("GROUP_TRANSITION_PARTICIPANTS", grpTransParticipantsRows);
		
		Iterator<Row> manualTransTableItr = dao.getRows("Manual_Transition");
		JSONArray manualTransRows = new JSONArray();
		while(manualTransTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = manualTransTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			// The CONFIRMATION_MESSAGE column is exported, HTML-encoded, as
			// CONFIRMATION_MESSAGE_TEXT.
			rowData.put("CONFIRMATION_MESSAGE_TEXT",""+IAMEncoder.encodeHTML((String)row.get("CONFIRMATION_MESSAGE")));
			rowData.put("CRITERIA_ID",""+row.get("CRITERIA_ID"));
			rowData.put("POST_TRANSITION_WORKFLOW_ID",""+row.get("POST_TRANSITION_WORKFLOW_ID"));
			manualTransRows.put(rowData);
		}
		resultDataObject.put("MANUAL_TRANSITION", manualTransRows);
		
		Iterator<Row> ownerUsrTableItr = dao.getRows("Transition_Owner_User");
		JSONArray ownerUsrRows = new JSONArray();
		while(ownerUsrTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = ownerUsrTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			rowData.put("USER_ID",""+row.get("USER_ID"));
			ownerUsrRows.put(rowData);
		}
		resultDataObject.put("OWNER_USER", ownerUsrRows);
		
		Iterator<Row> ownerProfTableItr = dao.getRows("Transition_Owner_Profile");
		JSONArray ownerProfRows = new JSONArray();
		while(ownerProfTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = ownerProfTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			rowData.put("PROFILE_ID",""+row.get("PROFILE_ID"));
			ownerProfRows.put(rowData);
		}
		resultDataObject.put("OWNER_PROFILE", ownerProfRows);
		
		Iterator<Row> ownerFieldTableItr = dao.getRows("Transition_Owner_Field");
		JSONArray ownerFieldRows = new JSONArray();
		while(ownerFieldTableItr.hasNext())
		{
			JSONObject rowData = new JSONObject();
			Row row = ownerFieldTableItr.next();
			rowData.put("TRANSITION_ID",""+row.get("TRANSITION_ID"));
			// The FORM_COMPONENT_ID column is exported as FORM_COMP_ID.
			rowData.put("FORM_COMP_ID",""+row.get("FORM_COMPONENT_ID"));
			ownerFieldRows.put(rowData);
		}
		resultDataObject.put("OWNER_FIELD", ownerFieldRows);
		
		// SUCCESS is set whenever the method gets this far, even when all arrays are empty. Query
		// failures leave as exceptions.
		response.put("RESPONSE", "SUCCESS");
		response.put("RESULT", resultDataObject);
		return response;
	}
	
	/**
	 * <p>To migrate Blueprint (V1) to V2</p>
	 * 
	 * 
	 * @param scopeId As Long
	 * @param accountContext As MigrationContext
	 * @param appId As Long, 0 migrates the whole account
	 * @throws Exception
	 */
	@Override
	public void migrateBlueprintV2(Long scopeId, BlueprintFieldMigration.MigrationContext accountContext, Long appId) throws Exception 
	{
		// The migration object is bound to the scope and context. Its transaction flag is set
		// before either branch runs, so both paths see it.
		BlueprintFieldMigration bpFieldMigraion = new BlueprintFieldMigration(scopeId, accountContext);
		bpFieldMigraion.setUseExistingTransaction(true);
		// appId is unboxed for the comparison, so a null appId throws NullPointerException. For
		// example, 0 migrates the whole account, while 42 migrates only application 42.
		if(appId != 0L)
		{
			bpFieldMigraion.migrateAppThroughAdminTool(appId);
		}
		else
		{
			bpFieldMigraion.migrateAccount();	
		}
	}

	
	/**
	 * <p>To delete blueprint legacy columns once migration successfully completed</p>
	 * 
	 * 
	 * @param scopeId As Long
	 * @param context As MigrationContext
	 * @throws Exception
	 */
	@Override
	public void postHandlerBlueprintV2Migration(Long scopeId, BlueprintFieldMigration.MigrationContext context) throws Exception 
	{
		// The chain holds a single FieldColumnDeletion command, run with the given context;
		// scopeId does not reach the chain.
		BlueprintMigChain postProcessChain = new BlueprintMigChain();
		postProcessChain.addCommand(new FieldColumnDeletion());
		postProcessChain.execute(context);
	}	
	
	/**
	 * <p>To migrate Event_Type of workflows whose event_type is 1 and workflow type is 5 to 8</p>
	 * 
	 * 
	 * @param appId As Long
	 * @throws Exception
	 */
	@Override
	public JSONObject eventTypeMigration(Long appId) throws Exception
	{
		JSONObject response = new JSONObject();
		// The update targets App_Workflow_Events but joins App_Workflows on WORKFLOW_ID, so the
		// criteria can filter on the owning workflow's application and type.
		UpdateQuery updateQuery = new UpdateQueryImpl("App_Workflow_Events");
		updateQuery.addJoin(new Join(new Table("App_Workflow_Events"), new Table("App_Workflows"), new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, 1));
		// All three conditions must hold. An event with EVENT_TYPE 1 on a TYPE 5 workflow of this
		// app becomes 8, while EVENT_TYPE 2, another type, or another app is left alone.
		Criteria cri = ZCCriteria.get(new Column("App_Workflows", "APPLICATION_ID"), appId, 0);
		cri = cri.and(ZCCriteria.get(new Column("App_Workflows", "TYPE"), Integer.valueOf(5), 0));
		cri = cri.and(ZCCriteria.get(new Column("App_Workflow_Events", "EVENT_TYPE"), Integer.valueOf(1), 0));
		
		updateQuery.setCriteria(cri);
		updateQuery.setUpdateColumn("EVENT_TYPE", 8);
		
		ZohoCreatorUtil.getPersistence().update(updateQuery);
		
		// SUCCESS is reported whatever number of rows changed, including none.
		response.put("RESPONSE","SUCCESS");
		return response;
	}
	
	/**
	 * <p>To enable/disable the scheduled events and scheduled wf</p>
	 * 
	 * 
	 * @param appId As Long
	 * @param scheduleStatus As int
	 * @throws Exception
	 */
	@Override
	public JSONArray enableOrDisableScheduleWf(Long appId, int scheduleStatus) throws Exception
	{
		// Collects one result object per matched workflow, in query order.
		JSONArray resultArray = new JSONArray();
		
		// One scheduler instance serves the whole loop, and its job config is reset before each
		// delete.
		ZCScheduler userSchedObj = ZCScheduler.getInstance();
		
		SelectQuery wfQuery = new SelectQueryImpl(new Table("App_Workflows"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "WORKFLOW_ID"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "APPLICATION_ID"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "TYPE"));
		wfQuery.addSelectColumn(new Column("App_Workflows", "STATUS"));
		
		Criteria cri = ZCCriteria.get(com.adventnet.ds.query.Column.getColumn("App_Workflows", "APPLICATION_ID"), appId, 0);
		// Workflow TYPE must be 3 or 4, matched against the array with comparison code 8.
		cri = cri.and(ZCCriteria.get(com.adventnet.ds.query.Column.getColumn("App_Workflows", "TYPE"), new Integer[]{Integer.valueOf(3), Integer.valueOf(4)}, 8));
		// only workflows currently in the opposite state
		cri = cri.and(ZCCriteria.get(com.adventnet.ds.query.Column.getColumn("App_Workflows", "STATUS"), Integer.valueOf((scheduleStatus == 1) ? 0 : 1), 0));
		// A scheduleStatus of 1 picks rows with STATUS 0, and any other value, such as 0 or 2,
		// picks STATUS 1. The given value is later written as-is.
		wfQuery.setCriteria(cri);
		
		DataObject workflowDo = ZohoCreatorUtil.getPersistence().get(wfQuery);
		Iterator<Row> wfRows = workflowDo.getRows("App_Workflows");
		while(wfRows.hasNext()) 
		{
			Row wfRow =  wfRows.next();
			// Full workflow metadata comes from MetaManagerBeanImpl, and the forced-disable check
			// reads this object's status, not the row's STATUS column.
			ZCWorkflows workflow = MetaManagerBeanImpl.getInstance().getWorkflow((Long)wfRow.get("WORKFLOW_ID"));
			JSONObject responseObj = new JSONObject();
			// status 4: forcefully disabled
			if(4 != workflow.getStatus()) {
				// A per-workflow try lets one failing workflow be reported as ERROR while the loop
				// goes on with the rest.
				try {
					// Record-event workflows skip all scheduler work but still get their STATUS
					// changed below.
					if(!workflow.isRecordEvent()) 
					{
						// The job id comes from the custom event or the form event entity. It is
						// computed on both branches but only the disable path uses it.
						Long jobId = (workflow.isCustomEvent()) ? workflow.getCustomEventEntity().getCustomEventId() : workflow.getFormEventEntity().getFormEventId();
						if(scheduleStatus ==1) 
						{
							if(workflow.isCustomEvent()) 
							{
								// Enabling a custom event repopulates its executor with the flag
								// true.
								PopulationUtil.populateCustomEventExecutor(workflow, true);
							} 
							else 
							{
								// For form events, the stored event time in milliseconds becomes a
								// Calendar, and it is passed together with the current time to
								// rebuild the executor.
								Calendar eventDateTimeCal = Calendar.getInstance();
								eventDateTimeCal.setTimeInMillis(workflow.getFormEventEntity().getEventTime());
								PopulationUtil.populateFormEventExecutor(workflow, Calendar.getInstance(), eventDateTimeCal, false, null, 1);
							}
						} 
						else 
						{
							try 
							{
								// The parent detail (the workflow id) and repeat value 1 are set
								// on the shared job config before delete is called.
								userSchedObj.getJobConfig().setParentDetail(String.valueOf(workflow.getWorkflowId()));
								userSchedObj.getJobConfig().setRepeat(1);
								userSchedObj.delete(jobId);
							}
							catch(Exception ex)
							{
								// A failed deletion is logged at INFO and swallowed, so the
								// workflow's STATUS is still updated and it is reported as
								// SUCCESS.
								LOGGER.log(Level.INFO, "JOB ALREADY DELETED");
							}
						}
					} 
					// The status changes only in the in-memory DataObject; nothing is written
					// until after the loop. If scheduler work threw first, this row keeps its old
					// status.
					wfRow.set("STATUS", scheduleStatus);
					workflowDo.updateRow(wfRow);
					responseObj.put("STATUS", "SUCCESS");
					responseObj.put("MESSAGE", "Migration Successfull");
				} catch(Exception e) {
					LOGGER.log(Level.SEVERE,e.getMessage(), e);
					responseObj.put("STATUS", "ERROR");
					responseObj.put("MESSAGE", e.getMessage());
				}
			} 
			else 
			{
				// Forcefully disabled workflows are reported as ERROR and their status stays
				// unchanged.
				responseObj.put("STATUS", "ERROR");
				responseObj.put("MESSAGE", "Couldn't enable a forcefully disabled workflow!");
			}
			// Every result object, success or error, carries the workflow id as a string.
			responseObj.put("WORKFLOW_ID", String.valueOf((Object) wfRow.get("WORKFLOW_ID")));
			resultArray.put(responseObj);
			// A half-second pause after each workflow means, for example, that 10 matched
			// workflows add about 5 seconds.
			Thread.sleep(500);
		}
		// All changed rows are saved in one write after the loop. If it throws, the exception
		// propagates and the per-workflow results are not returned.
		ZohoCreatorUtil.getPersistence().update(workflowDo);
		return resultArray;
	}
	
	/**
	 * <p>To get method code for the specified function</p>
	 * 
	 * 
	 * @param appLinkName As String
	 * @param functionName As String
	 * @param fileName As String
	 * @throws Exception
	 */
	@Override
	public JSONObject getCloudFunctionCode(String appLinkName, String functionName, String fileName) throws Exception
	{
		// Resolves the application by link name, then the function row by name with a null second
		// argument, and passes the function id and file name to the cloud processor.
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication app = mmb.getApplication(appLinkName);
		Long functionId = (app.getFunctionRow(functionName, null)).getFunctionId();
		return (ZohoCloudProcessor.getInstance()).getFunctionCode(functionId, fileName);
	}
	
	/**
	 * <p>To update deploy config for the specified function</p>
	 * 
	 * 
	 * @param appLinkName As String
	 * @param functionName As String
	 * @throws Exception
	 */
	@Override
	public JSONObject updateDeployConfig(String appLinkName, String functionName) throws Exception
	{
		// Uses the same lookup as getCloudFunctionCode; only the cloud-processor call differs, and
		// no file name is needed.
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication app = mmb.getApplication(appLinkName);
		Long functionId = (app.getFunctionRow(functionName, null)).getFunctionId();
		return (ZohoCloudProcessor.getInstance()).updateDeployConfig(functionId);
	}
	
	/**
	 * <p>To show deploy config for the specified function</p>
	 * 
	 * 
	 * @param appLinkName As String
	 * @param functionName As String
	 * @throws Exception
	 */
	@Override
	public JSONObject showDeployConfig(String appLinkName, String functionName) throws Exception
	{
		// Uses the same application and function lookup, then returns the cloud processor's deploy
		// config for that function id.
		MetaManagerBean mmb = MetaManagerBeanImpl.getInstance();
		ZCApplication app = mmb.getApplication(appLinkName);
		Long functionId = (app.getFunctionRow(functionName, null)).getFunctionId();
		return (ZohoCloudProcessor.getInstance()).showDeployConfig(functionId);
	}
}
