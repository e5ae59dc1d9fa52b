package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.cpa.field.FormField;
import com.zoho.creator.cpa.field.FormFieldSet;
import com.zoho.creator.cpa.field.ModuleFieldSet;
import com.zoho.creator.cpa.field.ModuleRelation;
import com.zoho.creator.cpa.field.RelationshipPath;
import com.zoho.creator.cpa.interfaces.Record;
import com.zoho.creator.cpa.interfaces.RecordSet;
import com.zoho.creator.cpa.manager.QueryManager;
import com.zoho.creator.cpa.operator.BasicFieldOperator;
import com.zoho.creator.cpa.query.RecordQuery;
import com.zoho.creator.cpa.query.criteria.FieldCriteria;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.cpaimpl.tmodel.impl.ModuleRecord;
import com.zoho.creator.edit.blueprint.BlueprintConstants;
import com.zoho.creator.edit.util.ZohoCreatorUtil;
import com.zoho.creator.entitymodel.appcreator.Application_Functions;
import com.zoho.creator.entitymodel.appcreator.Custom_Workflow;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.scheduler.common.ZCScheduler;
import com.zoho.zfs.ZFileAPI;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admin operations that return their outcome as JSON with STATUS and MESSAGE keys, or RESPONSE and
 * RESULT keys, rather than throwing for each item.
 */
public class AdminToolsImpl implements AdminTools
{
	private static Logger out = Logger.getLogger( AdminToolsImpl.class.getName() );
	/**
	 * Both names refer to the same logger instance.
	 */
	private static final Logger LOGGER = out;

	/**
	 * Returns one entry per application with APP_ID, STATUS and MESSAGE; a failure in one
	 * application is caught and recorded without stopping the others.
	 */
	@Override
	public JSONArray mapWorkflowID( Object[] applicationIds ) throws Exception
	{
		JSONArray resultArray = new JSONArray();
		SelectQuery appsQuery = new SelectQueryImpl( new Table( "WebApplication" ) );
		appsQuery.addSelectColumn( new Column( null, "*" ) );
		// A null id array leaves the query without criteria, so every application is migrated.
		if ( applicationIds != null )
		{
			appsQuery.setCriteria( new Criteria( new Column( "WebApplication", "APPLICATION_ID" ), applicationIds, 8 ) );
		}
		DataObject appsDO = ZohoCreatorUtil.getPersistence().get( appsQuery );
		DataObject appPropDO = null;
		DataObject appWFDo = null;
		DataObject workflowEventDo = null;
		Iterator<Row> appRows = appsDO.getRows( "WebApplication" );
		while ( appRows.hasNext() )
		{
			JSONObject resJObj = new JSONObject();
			Row appRow = appRows.next();
			LOGGER.log( Level.SEVERE, "MIGRATION FOR THE APP :: {0,e}", appRow.get( "APPLICATION_NAME" ) );
			Long appId = ( Long ) appRow.get( "APPLICATION_ID" );
			resJObj.put( "APP_ID", String.valueOf( appId ) );
			try
			{
				SelectQuery appPropQuery = new SelectQueryImpl( new Table( "Application_Properties" ) );
				appPropQuery.addSelectColumn( new Column( null, "*" ) );
				Criteria appPropCri = new Criteria( new Column( "Application_Properties", "APPLICATION_ID" ), appId, 0 );
				appPropCri = appPropCri.and( new Criteria( new Column( "Application_Properties", "PROPERTY" ), 563, 0 ) );
				appPropQuery.setCriteria( appPropCri );
				appPropDO = ZohoCreatorUtil.getPersistence().get( appPropQuery );
				Row appPropRow = appPropDO.getRow( "Application_Properties" );
				// Boolean.parseBoolean is true only for "true" in any case, so a missing property
				// row or any other value skips the app but still reports SUCCESS.
				if ( appPropRow != null && Boolean.parseBoolean( ( String ) appPropRow.get( "VALUE" ) ) )
				{
					SelectQuery appWFselQry = new SelectQueryImpl( new Table( "App_Workflows" ) );
					appWFselQry.addSelectColumn( new Column( null, "*" ) );
					appWFselQry.addJoin( new Join( new Table( "App_Workflows" ), new Table( "App_Workflow_Groups" ), new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, 2 ) );
					appWFselQry.addJoin( new Join( new Table( "App_Workflow_Groups" ), new Table( "App_Workflow_Actions" ), new String[] { "GROUP_ID" }, new String[] { "GROUP_ID" }, 2 ) );
					Criteria appWFCri = new Criteria( new Column( "App_Workflows", "APPLICATION_ID" ), appId, 0 );
					appWFCri = appWFCri.and( new Criteria( new Column( "App_Workflows", "TYPE" ), new Integer[] { 3, 4  }, 8 ) );
					appWFselQry.setCriteria( appWFCri );
					appWFDo = ZohoCreatorUtil.getPersistence().get( appWFselQry );
					Iterator<Row> workflowRows = appWFDo.getRows( "App_Workflows" );
					while ( workflowRows.hasNext() )
					{
						Row wfRow = workflowRows.next();
						Long workflowId = ( Long ) wfRow.get( "WORKFLOW_ID" );
						// One group row is read per workflow, and one action row for that group,
						// so only that action's CONFIG is checked for an eventid.
						Row appWFGroup = appWFDo.getRow( "App_Workflow_Groups", wfRow );
						Row appWFAction = appWFDo.getRow( "App_Workflow_Actions", appWFGroup );
						// A CONFIG that is not valid JSON, or a non-numeric eventid, throws here
						// and marks the whole app as ERROR; apps after it are still processed.
						JSONObject actionConfig = new JSONObject( ( String ) appWFAction.get( "CONFIG" ) );
						if ( actionConfig != null && actionConfig.has( "eventid" ) )
						{
							Long eventid = actionConfig.getLong( "eventid" );
							SelectQuery eventQuery = new SelectQueryImpl( new Table( "ZC_Event" ) );
							eventQuery.addSelectColumn( new Column( null, "*" ) );
							Criteria eventCri = new Criteria( Column.getColumn( "ZC_Event", "EVENT_ID" ), eventid, 0 );
							eventCri = eventCri.and( new Criteria( new Column( "ZC_Event", "WORKFLOW_ID" ), null, 0 ) );
							eventQuery.setCriteria( eventCri );
							workflowEventDo = ZohoCreatorUtil.getPersistence().get( eventQuery );
							Row wfEventRow = workflowEventDo.getRow( "ZC_Event" );
							// Only events whose WORKFLOW_ID is still null are written, so running
							// the migration again never overwrites an event already mapped to a
							// workflow.
							if ( wfEventRow != null && wfEventRow.get( "WORKFLOW_ID" ) == null )
							{
								wfEventRow.set( "WORKFLOW_ID", workflowId );
								workflowEventDo.updateRow( wfEventRow );
								// Each event is persisted on its own, so if a later workflow in
								// the same app throws, the events already updated for that app
								// stay updated while the app is still reported as ERROR.
								ZohoCreatorUtil.getPersistence().update( workflowEventDo );
							}
						}
					}
				}
				resJObj.put( "STATUS", "SUCCESS" );
				resJObj.put( "MESSAGE", "Migration is Successful!" );
			}
			catch ( Exception ex )
			{
				out.log( Level.SEVERE, "Exception while migrating workflow_id to zc_event table", ex );
				resJObj.put( "STATUS", "ERROR" );
				resJObj.put( "MESSAGE", ex.getMessage() );
			}
			resultArray.put( resJObj );
		}
		return resultArray;
	}

	/**
	 * Sets the same timeZone on every form-event row of the given workflows; the value is not
	 * checked here.
	 */
	@Override
	public JSONObject switchScheduleWFTimeZone( Object[] workflowIds, String timeZone ) throws Exception
	{
		JSONObject resJObj = new JSONObject();
		try
		{
			SelectQuery appWfQry = new SelectQueryImpl( new Table( "App_Workflow_Form_Events" ) );
			appWfQry.addSelectColumn( new Column( null, "*" ) );
			appWfQry.setCriteria( new Criteria( new Column( "App_Workflow_Form_Events", "WORKFLOW_ID" ), workflowIds, 8 ) );
			DataObject wfFormEventDO = ZohoCreatorUtil.getPersistence().get( appWfQry );
			Iterator<Row> wfFormEventRows = wfFormEventDO.getRows( "App_Workflow_Form_Events" );
			while ( wfFormEventRows.hasNext() )
			{
				Row wfFormEventRow = wfFormEventRows.next();
				wfFormEventRow.set( "TIMEZONE", timeZone );
				wfFormEventDO.updateRow( wfFormEventRow );
			}
			// All changed rows are sent in a single update after the loop; any exception is logged
			// and reported with a generic message.
			ZohoCreatorUtil.getPersistence().update( wfFormEventDO );
			resJObj.put( "STATUS", "SUCCESS" );
			resJObj.put( "MESSAGE", "TimeZone switching is successful!" );
		}
		catch ( Exception e )
		{
			out.log( Level.SEVERE, "Exception while switching Workflow's timezone", e );
			resJObj.put( "STATUS", "ERROR" );
			resJObj.put( "MESSAGE", "TimeZone switching failed!" );
		}
		return resJObj;
	}

	@Override
	public JSONObject restoreZFSFile( String scopeID, String appLinkName, String[] fileIDs, boolean isAllFunction ) throws Exception
	{
		JSONObject resJObj = new JSONObject();
		boolean status = true;
		ZCApplication app = MetaManagerBeanImpl.getInstance().getApplication( appLinkName );
		ZFileAPI zFileAPI = ZFileAPI.getInstance();
		if ( isAllFunction )
		{
			Iterator<Application_Functions> appFunctions = app.getAppWorkflowDetails().getFunctions();
			while ( appFunctions.hasNext() )
			{
				Application_Functions func = appFunctions.next();
				Custom_Workflow functionDetails = func.getFunctionIdBean();
				try
				{
					// The restore is tried under the scope first and then under the owner zuid;
					// status turns false only when both fail, and one failed file does not stop
					// the rest.
					zFileAPI.restoreFile( scopeID, functionDetails.getFileId().longValue(), true );
				}
				catch ( Exception e )
				{
					out.log( Level.SEVERE, "::::::FILE RESTORE::: Error on restoring File from scope::::{0}:::::File ID::::{1}", new Object[] { scopeID, functionDetails.getFileId() } );
					try
					{
						zFileAPI.restoreFile( AppCreatorUtil.getOwnerZuid().toString(), functionDetails.getFileId().longValue(), true );
					}
					catch ( Exception e1 )
					{
						status = false;
						out.log( Level.SEVERE, ":::FILE RESTORE:::Error on restoring File from zuid::::{0}:::::File ID::::{1}", new Object[] { AppCreatorUtil.getOwnerZuid(), functionDetails.getFileId() } );
					}
				}
			}
		}
		else
		{
			for ( int index = 0; index < fileIDs.length; index++ )
			{
				try
				{
					zFileAPI.restoreFile( scopeID, fileIDs[index], true );
				}
				catch ( Exception e )
				{
					out.log( Level.SEVERE, "::::FILE RESTORE::Error on restoring File from scope::::{0}:::::File ID::::{1}", new Object[] { scopeID, fileIDs[index] } );
					try
					{
						zFileAPI.restoreFile( AppCreatorUtil.getOwnerZuid().toString(), fileIDs[index], true );
					}
					catch ( Exception e1 )
					{
						status = false;
						out.log( Level.SEVERE, ":::FILE RESTORE:::Error on restoring File from zuid::::{0}:::::File ID::::{1}", new Object[] { AppCreatorUtil.getOwnerZuid().toString(), fileIDs[index] } );
					}
				}
			}
		}
		// Reports FAILED rather than ERROR, unlike the other methods in this class.
		if ( status )
		{
			resJObj.put( "STATUS", "SUCCESS" );
			resJObj.put( "MESSAGE", "File Restoration Success" );
		}
		else
		{
			resJObj.put( "STATUS", "FAILED" );
			resJObj.put( "MESSAGE", "File Restoration Failed" );
		}
		return resJObj;
	}

	@Override
	public JSONObject fetchJobDetails( List<Long> jobIds, String jobType ) throws Exception
	{
		JSONObject response = new JSONObject();
		ZCScheduler scheduleObj = null;
		// The comparison is case-sensitive; any other jobType, null included, uses the default
		// scheduler instance.
		if ( "backup".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 2 );
		}
		else if ( "system".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 0 );
		}
		else
		{
			scheduleObj = ZCScheduler.getInstance();
		}
		response.put( "RESPONSE", "SUCCESS" );
		response.put( "RESULT", scheduleObj.fetchBulkJobsDetail( jobIds ) );
		return response;
	}

	@Override
	public void deleteScheduleJob( List<Long> jobIds, String jobType ) throws Exception
	{
		ZCScheduler scheduleObj = null;
		// The scheduler is chosen by jobType in the same way as in fetchJobDetails, so a job is
		// deleted from the same instance it is fetched from.
		if ( "backup".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 2 );
		}
		else if ( "system".equals( jobType ) )
		{
			scheduleObj = ZCScheduler.getInstance( 0 );
		}
		else
		{
			scheduleObj = ZCScheduler.getInstance();
		}
		scheduleObj.deleteBulkJobsDetail( jobIds );
	}

	@Override
	public JSONObject getBlueprintJobs( Long scopeId, Long formId, Long recordId ) throws Exception {
	    JSONObject response = new JSONObject();
	    JSONArray resultArray = new JSONArray();

	    ZCForm jobForm = MetaManagerBeanImpl.getInstance().getForm(formId).getRefBlueprintJobForm();
	    RecordQuery jobFormQuery = RecordQuery.getInstance(jobForm.getFormId());

	    // Fields are found by label name, so the job form must have a component for each of these
	    // labels.
	    Long parentRecordCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.PARENT_RECORD_ID.getLabelname()).getFormComponentId();
	    Long jobIdCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_ID.getLabelname()).getFormComponentId();
	    Long blueprintCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.BLUEPRINT_ID.getLabelname()).getFormComponentId();
	    Long jobStatusCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_STATUS.getLabelname()).getFormComponentId();
	    Long enteredStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTERED_STAGE.getLabelname()).getFormComponentId();
	    Long exitStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_STAGE.getLabelname()).getFormComponentId();
	    Long entryTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTRY_TIME.getLabelname()).getFormComponentId();
	    Long exitTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_TIME.getLabelname()).getFormComponentId();

	    FormFieldSet jobIdFieldSet = FormFieldSet.getInstance(new Long[] { jobIdCompId });
	    jobFormQuery.addSelectField(jobIdFieldSet);

	    ModuleRelation blueprintModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(blueprintCompId));

	    // The same blueprint relation is selected twice so that both the link name and the
	    // blueprint id of the related record are available.
	    ModuleFieldSet blueprintLinkNameModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintModuleRelation }), new String[] { "_LinkName" });
	    jobFormQuery.addSelectField(blueprintLinkNameModuleFieldSet);

	    ModuleFieldSet blueprintIdModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintModuleRelation }), new String[] { "_BlueprintId" });
	    jobFormQuery.addSelectField(blueprintIdModuleFieldSet);

	    FormFieldSet jobStatusFieldSet = FormFieldSet.getInstance(new Long[] { jobStatusCompId });
	    jobFormQuery.addSelectField(jobStatusFieldSet);

	    ModuleRelation enteredStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(enteredStageCompId));
	    ModuleFieldSet enteredStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { enteredStageModuleRelation }), new String[] { "_OptionValue" });
	    jobFormQuery.addSelectField(enteredStageModuleFieldSet);

	    ModuleRelation exitStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(exitStageCompId));
	    ModuleFieldSet exitStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { exitStageModuleRelation }), new String[] { "_OptionValue" });
	    jobFormQuery.addSelectField(exitStageModuleFieldSet);

	    FormFieldSet entryTimeFieldSet = FormFieldSet.getInstance(new Long[] { entryTimeCompId });
	    jobFormQuery.addSelectField(entryTimeFieldSet);

	    FormFieldSet exitTimeFieldSet = FormFieldSet.getInstance(new Long[] { exitTimeCompId });
	    jobFormQuery.addSelectField(exitTimeFieldSet);

	    FormField parentRecordIdField = FormField.getInstance(parentRecordCompId);
	    FieldCriteria recordIdFieldCriteria = new FieldCriteria(parentRecordIdField, recordId, BasicFieldOperator.EQUAL);
	    jobFormQuery.setCriteria(recordIdFieldCriteria);
	    RecordSet recordSet = QueryManager.getInstance().getRecordSet(jobFormQuery, CPAEnums.BatchSize.THOUSAND);

	    // do/while handles the batch already loaded by getRecordSet before asking for the next
	    // one; batches hold up to a thousand records.
	    do {
	      Iterator<Optional<Record>> recordIterator = recordSet.getRecords();
	      while (recordIterator.hasNext()) {
	        Optional<Record> optRecord = recordIterator.next();
	        // Empty Optionals are skipped and add no row to the result.
	        if (optRecord.isPresent()) {
	          Record record = optRecord.get();

	          JSONObject rowObj = new JSONObject();

	          // The cast to Object selects String.valueOf(Object), so a null value becomes the
	          // text "null" instead of going to the char[] overload and throwing.
	          rowObj.put("JOB_ID", String.valueOf((Object) record.getValue(jobIdCompId)));

	          // Unlike the exit stage, the blueprint and entered-stage related records are used
	          // without a null check, so every job record must have both.
	          ModuleRecord blueprintIdModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(blueprintCompId));
	          rowObj.put("BLUEPRINT_ID", String.valueOf((Object) blueprintIdModuleRec.get("_BlueprintId")));
	          // Text that comes from related records (link name and stage values) is HTML-encoded;
	          // ids, status and times are not.
	          rowObj.put("BLUEPRINT_LINKNAME", IAMEncoder.encodeHTML(String.valueOf((Object) blueprintIdModuleRec.get("_LinkName"))));

	          rowObj.put("JOB_STATUS", String.valueOf((Object) record.getValue(jobStatusCompId)));

	          ModuleRecord enteredStageIdModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(enteredStageCompId));
	          rowObj.put("ENTERED_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) enteredStageIdModuleRec.get("_OptionValue"))));

	          ModuleRecord exitStageIdModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(exitStageCompId));
	          // A job with no exit stage or exit time gets the literal string "NULL" in that
	          // field.
	          if (exitStageIdModuleRec != null) {
	            rowObj.put("EXIT_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) exitStageIdModuleRec.get("_OptionValue"))));
	          } else {
	            rowObj.put("EXIT_STAGE", "NULL");
	          }

	          rowObj.put("ENTRY_TIME", String.valueOf((Object) record.getValue(entryTimeCompId)));
	          if (record.getValue(exitTimeCompId) != null) {
	            rowObj.put("EXIT_TIME", String.valueOf((Object) record.getValue(exitTimeCompId)));
	          } else {
	            rowObj.put("EXIT_TIME", "NULL");
	          }

	          resultArray.put(rowObj);
	        }

	      }

	    } while (recordSet.fillNextBatch());

	    response.put("RESPONSE", "SUCCESS");
	    response.put("RESULT", resultArray);

	    return response;
	  }

}
