/*
 * Runs one-off administrative maintenance jobs for the AdminTools interface; each method works on
 * its own and they share no state apart from the static logger. mapWorkflowID and
 * switchScheduleWFTimeZone load rows through the persistence layer from ZohoCreatorUtil, change
 * them in the DataObject in memory and write them back with update. restoreZFSFile calls ZFS,
 * fetchJobDetails calls the scheduler, and getBlueprintJobs pages through the record query API.
 * Each returns JSON with a STATUS or RESPONSE key; the first three turn failures of their main
 * steps into that JSON, while the last two let exceptions reach the caller.
 */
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
 * Holds no instance fields, so every call depends only on its arguments and on the stored data it
 * reads.
 */
public class AdminToolsImpl implements AdminTools {

	/* Logger Initialization */
	private static Logger out = Logger.getLogger(AdminToolsImpl.class.getName());
	/**
	 * Second name for the same Logger as out; the methods below use both names, and both write to
	 * one logger.
	 */
	private static final Logger LOGGER = out;

	/**
	 * For each application (all applications when applicationIds is null) whose
	 * property 563 is true, stores the workflow ID of its type 3 and 4 workflows in
	 * the ZC_Event row referenced by the action config's "eventid", where that row
	 * has no workflow ID yet.
	 * 
	 * @param applicationIds application IDs to migrate, or null for all
	 * @return one status object per application
	 * @throws Exception
	 */
	@Override
	public JSONArray mapWorkflowID(Object[] applicationIds) throws Exception {
		// One status object is added for each WebApplication row, whether its migration succeeds
		// or fails, so the array has one entry per matched application.
		JSONArray resultArray = new JSONArray();
		SelectQuery sqQuery = new SelectQueryImpl(new Table("WebApplication"));
		sqQuery.addSelectColumn(new Column(null, "*"));
		// With null IDs no criteria is set, so the query loads every WebApplication row.
		if (applicationIds != null) {
			sqQuery.setCriteria(new Criteria(new Column("WebApplication", "APPLICATION_ID"), applicationIds, 8));
		}
		DataObject sqDO = ZohoCreatorUtil.getPersistence().get(sqQuery);
		// These DataObjects are reassigned by each query in the loops and only ever hold the
		// latest result.
		DataObject appPropertiesDO = null, appWorkflowsDO = null, eventDO = null;
		Iterator<Row> sqRows = sqDO.getRows("WebApplication");
		while (sqRows.hasNext()) {
			JSONObject resJObj = new JSONObject();
			Row wApp = sqRows.next();
			LOGGER.log(Level.SEVERE, "MIGRATION FOR THE APP :: {0,e}", (Object) wApp.get("APPLICATION_NAME"));
			Long applicationid = (Long) wApp.get("APPLICATION_ID");
			resJObj.put("APP_ID", String.valueOf(applicationid));
			// The try wraps one application at a time, so a failure is recorded as ERROR in that
			// application's object and the loop moves on to the next one.
			try {
				SelectQuery appPropSelQry = new SelectQueryImpl(new Table("Application_Properties"));
				appPropSelQry.addSelectColumn(new Column(null, "*"));
				Criteria appPropCri = new Criteria(new Column("Application_Properties", "APPLICATION_ID"), applicationid,
						0);
				appPropCri = appPropCri.and(new Criteria(new Column("Application_Properties", "PROPERTY"), Integer.valueOf(563), 0));
				appPropSelQry.setCriteria(appPropCri);
				appPropertiesDO = ZohoCreatorUtil.getPersistence().get(appPropSelQry);
				// When the property row is missing, or its VALUE is not the text true in any
				// letter case, the application is skipped and still reported as SUCCESS.
				Row appProps = appPropertiesDO.getRow("Application_Properties");
				if (appProps != null && Boolean.parseBoolean((String) appProps.get("VALUE"))) {
					SelectQuery appWfSelQry = new SelectQueryImpl(new Table("App_Workflows"));
					appWfSelQry.addSelectColumn(new Column(null, "*"));
					// Joins workflows to their groups, then groups to their actions, so the action
					// CONFIG of each workflow can be reached from the same DataObject.
					appWfSelQry.addJoin(new Join(new Table("App_Workflows"), new Table("App_Workflow_Groups"),
							new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, 2));
					appWfSelQry
							.addJoin(new Join(new Table("App_Workflow_Groups"), new Table("App_Workflow_Actions"),
									new String[] { "GROUP_ID" }, new String[] { "GROUP_ID" }, 2));
					Criteria appWfCri = new Criteria(new Column("App_Workflows", "APPLICATION_ID"), applicationid,
							0);
					appWfCri = appWfCri.and(new Criteria(new Column("App_Workflows", "TYPE"),
							new Integer[] { Integer.valueOf(3), Integer.valueOf(4) },
							8));
					appWfSelQry.setCriteria(appWfCri);
					appWorkflowsDO = ZohoCreatorUtil.getPersistence().get(appWfSelQry);
					Iterator<Row> appWFRows = appWorkflowsDO.getRows("App_Workflows");
					while (appWFRows.hasNext()) {
						Row appWFRow = appWFRows.next();
						Long workflowId = (Long) appWFRow.get("WORKFLOW_ID");
						// getRow with a reference row returns one joined row related to it, so
						// each workflow reads a single group and then a single action from that
						// group.
						Row appWfGroupsRow = appWorkflowsDO.getRow("App_Workflow_Groups", appWFRow);
						Row appWfActionRow = appWorkflowsDO.getRow("App_Workflow_Actions", appWfGroupsRow);
						// If CONFIG is not valid JSON this throws, and the whole application is
						// marked ERROR. Events already written earlier in the same loop keep their
						// updates because each one was stored on its own.
						JSONObject configJson = new JSONObject((String) appWfActionRow.get("CONFIG"));
						if (configJson != null && configJson.has("eventid")) {
							// getLong accepts a number or a numeric string; any other value throws
							// and is handled like the parse failure above.
							Long eventid = configJson.getLong("eventid");

							SelectQuery eventSelQry = new SelectQueryImpl(new Table("ZC_Event"));
							eventSelQry.addSelectColumn(new Column(null, "*"));
							// Only an event whose WORKFLOW_ID is still null is fetched, so events
							// that are already mapped are left alone and a repeated run does not
							// overwrite them.
							Criteria eventCri = new Criteria(Column.getColumn("ZC_Event", "EVENT_ID"), eventid,
									0);
							eventCri = eventCri
									.and(new Criteria(new Column("ZC_Event", "WORKFLOW_ID"), null, 0));
							eventSelQry.setCriteria(eventCri);
							eventDO = ZohoCreatorUtil.getPersistence().get(eventSelQry);
							Row eventRow = eventDO.getRow("ZC_Event");
							if (eventRow != null) {
								if (eventRow.get("WORKFLOW_ID") == null) {
									// Each event is stored right away with its own update call
									// instead of one call at the end of the application.
									eventRow.set("WORKFLOW_ID", workflowId);
									eventDO.updateRow(eventRow);
									ZohoCreatorUtil.getPersistence().update(eventDO);
								}
							}
						}
					}

				}
				// SUCCESS is also reported when no workflow, action config or event matched.
				resJObj.put("STATUS", "SUCCESS");
				resJObj.put("MESSAGE", "Migration is Successful!");				
			} catch (Exception ex) {
				out.log(Level.SEVERE, "Exception while migrating workflow_id to zc_event table", ex);
				resJObj.put("STATUS", "ERROR");
				resJObj.put("MESSAGE", ex.getMessage());	
			}
			resultArray.put(resJObj);
		}
		return resultArray;
	}

	/**
	 * Sets the timezone of the scheduled form events of the given workflows.
	 * 
	 * @param workflowIds
	 * @param timeZone
	 * @throws Exception
	 */

	@Override
	public JSONObject switchScheduleWFTimeZone(Object[] workflowIds, String timeZone) throws Exception {
		JSONObject resJObj = new JSONObject();
		try {
			SelectQuery workflowQry = new SelectQueryImpl(new Table("App_Workflow_Form_Events"));
			workflowQry.addSelectColumn(new Column(null, "*"));
			// All form-event rows for the given workflow IDs are loaded together, and timeZone is
			// stored on each row exactly as passed.
			workflowQry.setCriteria(
					new Criteria(new Column("App_Workflow_Form_Events", "WORKFLOW_ID"), workflowIds, 8));
			DataObject dob = ZohoCreatorUtil.getPersistence().get(workflowQry);
			Iterator<Row> schRows = dob.getRows("App_Workflow_Form_Events");
			while (schRows.hasNext()) {
				Row row = schRows.next();
				row.set("TIMEZONE", timeZone);
				dob.updateRow(row);
			}
			// One update after the loop writes every changed row. When no rows matched, nothing is
			// modified and SUCCESS is still returned.
			ZohoCreatorUtil.getPersistence().update(dob);
			resJObj.put("STATUS", "SUCCESS");
			resJObj.put("MESSAGE", "TimeZone switching is successful!");
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception while switching Workflow's timezone", e);
			resJObj.put("STATUS", "ERROR");
			// Only the log keeps the exception; the caller receives a fixed failure text, not the
			// message that mapWorkflowID returns.
			resJObj.put("MESSAGE", "TimeZone switching failed!");
		}
		return resJObj;
	}

	/**
	 * By using this API, we can restore file from ZFS. A file that cannot be
	 * restored from the given scope is retried with the owner's zuid.
	 * 
	 * @param scopeID
	 * @param appLinkName
	 * @param fileIDs
	 * @param isAllFunction
	 * @throws Exception
	 */
	@Override
	public JSONObject restoreZFSFile(String scopeID, String appLinkName, String[] fileIDs, boolean isAllFunction)
			throws Exception {
		JSONObject resJObj = new JSONObject();
		// status becomes false only when both the scope restore and the owner-zuid retry fail for
		// a file. One such file makes the whole result FAILED, but the loop still tries the
		// remaining files.
		boolean status = true;
		ZCApplication zcApplication = MetaManagerBeanImpl.getInstance().getApplication(appLinkName);
		ZFileAPI zFileAPI = ZFileAPI.getInstance();
		// In this branch fileIDs is never read; the file IDs come from the Custom_Workflow behind
		// each function of the application named by appLinkName.
		if (isAllFunction) {// To restore all the file
			Iterator<Application_Functions> itr = zcApplication.getAppWorkflowDetails().getFunctions();
			while (itr.hasNext()) {
				Application_Functions appFn = itr.next();
				Custom_Workflow cw = appFn.getFunctionIdBean();
				try {
					// The first attempt restores from the given scopeID.
					zFileAPI.restoreFile(scopeID, cw.getFileId().longValue(), true);
				} catch (Exception e) {
					out.log(Level.SEVERE,
							"::::::FILE RESTORE::: Error on restoring File from scope::::{0}:::::File ID::::{1}",
							new Object[] { scopeID, cw.getFileId() });
					try {
						// Retry with the owner's zuid as the scope when the scope restore threw.
						zFileAPI.restoreFile(AppCreatorUtil.getOwnerZuid().toString(), cw.getFileId().longValue(),
								true);
					} catch (Exception e1) {
						status = false;
						out.log(Level.SEVERE,
								":::FILE RESTORE:::Error on restoring File from zuid::::{0}:::::File ID::::{1}",
								new Object[] { AppCreatorUtil.getOwnerZuid(), cw.getFileId() });
					}
				}

			}
		} else {
			// Example: with IDs a and b, where a fails in the scope but its zuid retry succeeds
			// and b succeeds at once, status stays true and the result is SUCCESS.
			for (int index = 0; index < fileIDs.length; index++) {
				try {
					zFileAPI.restoreFile(scopeID, fileIDs[index], true);
				} catch (Exception e) {
					out.log(Level.SEVERE,
							"::::FILE RESTORE::Error on restoring File from scope::::{0}:::::File ID::::{1}",
							new Object[] { scopeID, fileIDs[index] });
					try {
						zFileAPI.restoreFile(AppCreatorUtil.getOwnerZuid().toString(), fileIDs[index], true);
					} catch (Exception e1) {
						status = false;
						out.log(Level.SEVERE,
								":::FILE RESTORE:::Error on restoring File from zuid::::{0}:::::File ID::::{1}",
								new Object[] { AppCreatorUtil.getOwnerZuid().toString(), fileIDs[index] });
					}
				}
			}
		}
		if (status) {
			resJObj.put("STATUS", "SUCCESS");
			resJObj.put("MESSAGE", "File Restoration Success");
		} else {
			resJObj.put("STATUS", "FAILED");
			resJObj.put("MESSAGE", "File Restoration Failed");
		}
		return resJObj;
	}

	/**
	 * Fetches the details of the given jobs from the scheduler chosen by the job type.
	 * @param jobIds
	 * @param jobType "backup", "system" or any other value for the default scheduler
	 * @throws Exception
	 */
	@Override
	public JSONObject fetchJobDetails(List<Long> jobIds, String jobType) throws Exception {
		JSONObject response = new JSONObject();
		ZCScheduler scheduleObj = null;
		// The job type picks the scheduler: backup uses getInstance(2), system uses
		// getInstance(0), and any other value uses the no-argument instance. Because equals is
		// called on the literal, a null jobType also falls through to the default.
		if ("backup".equals(jobType)) {
			scheduleObj = ZCScheduler.getInstance(2);
		} else if ("system".equals(jobType)) {
			scheduleObj = ZCScheduler.getInstance(0);
		} else {
			scheduleObj = ZCScheduler.getInstance();
		}
		// SUCCESS is set before the fetch; if fetchBulkJobsDetail throws, the exception propagates
		// and this object is never returned.
		response.put("RESPONSE", "SUCCESS");
		response.put("RESULT", scheduleObj.fetchBulkJobsDetail(jobIds));
		return response;
	}

	/**
	 * Lists the blueprint jobs recorded for the given record of the form.
	 * 
	 * @param scopeId
	 * @param formId
	 * @param recordId
	 * @throws Exception
	 */
	@Override
	public JSONObject getBlueprintJobs(Long scopeId, Long formId, Long recordId) throws Exception {
		JSONObject response = new JSONObject();
		JSONArray resultArray = new JSONArray();
		// Jobs are read from the blueprint job form that the given form references; formId is used
		// only to find that form.
		ZCForm jobForm = MetaManagerBeanImpl.getInstance().getForm(formId).getRefBlueprintJobForm();
		RecordQuery fetchJobRecordQuery = RecordQuery.getInstance(jobForm.getFormId());
		// Each job field is looked up by its label name in BlueprintConstants to get its component
		// ID. These IDs are used both to build the selected fields and to read the values back
		// from each record.
		Long parentRCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.PARENT_RECORD_ID.getLabelname()).getFormComponentId();
		Long jobCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_ID.getLabelname()).getFormComponentId();
		Long refBlueprintIdCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.BLUEPRINT_ID.getLabelname()).getFormComponentId();
		Long jobStatusCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_STATUS.getLabelname()).getFormComponentId();
		Long enteredStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTERED_STAGE.getLabelname()).getFormComponentId();
		Long exitStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_STAGE.getLabelname()).getFormComponentId();
		Long entryTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTRY_TIME.getLabelname()).getFormComponentId();
		Long exitTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_TIME.getLabelname()).getFormComponentId();
		FormFieldSet jobSet = FormFieldSet.getInstance(new Long[] { jobCompId });
		fetchJobRecordQuery.addSelectField(jobSet);
		// The blueprint ID field is read through its related record; one relationship path selects
		// both _LinkName and _BlueprintId from it.
		ModuleRelation  blueprintIdRelation = new ModuleRelation(jobForm.getFormComponentLabelName(refBlueprintIdCompId));
		ModuleFieldSet blueprintIdLinkNameModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintIdRelation }), new String[] { "_LinkName" });
		fetchJobRecordQuery.addSelectField(blueprintIdLinkNameModuleFieldSet);
		ModuleFieldSet blueprintIdModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintIdRelation }), new String[] { "_BlueprintId" });
		fetchJobRecordQuery.addSelectField(blueprintIdModuleFieldSet);
		FormFieldSet jobStatusSet = FormFieldSet.getInstance(new Long[] { jobStatusCompId });
		fetchJobRecordQuery.addSelectField(jobStatusSet);
		// Entered and exit stages are read as the _OptionValue of their related records, not as
		// the raw field value.
		ModuleRelation  enteredStageRelation = new ModuleRelation(jobForm.getFormComponentLabelName(enteredStageCompId));
		ModuleFieldSet enteredStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { enteredStageRelation }), new String[] { "_OptionValue" });
		fetchJobRecordQuery.addSelectField(enteredStageModuleFieldSet);
		ModuleRelation  exitStageRelation = new ModuleRelation(jobForm.getFormComponentLabelName(exitStageCompId));
		ModuleFieldSet exitStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { exitStageRelation }), new String[] { "_OptionValue" });
		fetchJobRecordQuery.addSelectField(exitStageModuleFieldSet);
		FormFieldSet entryTimeSet = FormFieldSet.getInstance(new Long[] { entryTimeCompId });
		fetchJobRecordQuery.addSelectField(entryTimeSet);
		FormFieldSet exitTimeSet = FormFieldSet.getInstance(new Long[] { exitTimeCompId });
		fetchJobRecordQuery.addSelectField(exitTimeSet);
		FormField parentFormField = FormField.getInstance(parentRCompId);
		// Only jobs whose parent record field equals recordId are selected.
		FieldCriteria recordIdFieldCriteria = new FieldCriteria(parentFormField, recordId,BasicFieldOperator.EQUAL);
		fetchJobRecordQuery.setCriteria(recordIdFieldCriteria);
		// Records arrive in batches of a thousand. The do-while handles the batch already loaded,
		// then fillNextBatch loads the next one until it returns false, so each batch is processed
		// exactly once.
		RecordSet records = QueryManager.getInstance().getRecordSet(fetchJobRecordQuery, CPAEnums.BatchSize.THOUSAND);
		do {
			Iterator<Optional<Record>> iterator = records.getRecords();
			while(iterator.hasNext()) {
				Optional<Record> recordOpt = iterator.next();
				// Empty Optional entries are skipped and add no row.
				if(recordOpt.isPresent()) {
					Record record = recordOpt.get();
					JSONObject rowObj= new JSONObject();
					rowObj.put("JOB_ID", String.valueOf((Object) record.getValue(jobCompId)));
					ModuleRecord blueprintIdModRecord = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(refBlueprintIdCompId));
					rowObj.put("BLUEPRINT_ID", String.valueOf((Object) blueprintIdModRecord.get("_BlueprintId")));
					// The link name and stage labels are HTML-encoded with IAMEncoder; IDs, status
					// and times are only converted with String.valueOf.
					rowObj.put("BLUEPRINT_LINKNAME", IAMEncoder.encodeHTML(String.valueOf((Object) blueprintIdModRecord.get("_LinkName"))));
					rowObj.put("JOB_STATUS", String.valueOf((Object) record.getValue(jobStatusCompId)));
					ModuleRecord enterStageModRecord = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(enteredStageCompId));
					rowObj.put("ENTERED_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) enterStageModRecord.get("_OptionValue"))));
					ModuleRecord exitStageModRecord = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(exitStageCompId));
					// With no related exit stage record, the upper-case text NULL is stored in its
					// place. EXIT_TIME follows the same rule below, instead of the lower-case null
					// that String.valueOf would give.
					if(exitStageModRecord != null) {
						rowObj.put("EXIT_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) exitStageModRecord.get("_OptionValue"))));
					}
					else {
						rowObj.put("EXIT_STAGE", "NULL");
					}
					// ENTRY_TIME is not checked for null, so a missing value appears as the text
					// null.
					rowObj.put("ENTRY_TIME", String.valueOf((Object) record.getValue(entryTimeCompId)));
					if(record.getValue(exitTimeCompId) != null) {
						rowObj.put("EXIT_TIME", String.valueOf((Object) record.getValue(exitTimeCompId)));	
					}
					else {
						rowObj.put("EXIT_TIME", "NULL");
					}
					resultArray.put(rowObj);
				}
			}
	} while (records.fillNextBatch());
		response.put("RESPONSE", "SUCCESS");
		response.put("RESULT", resultArray);
		return response;
	}

}
