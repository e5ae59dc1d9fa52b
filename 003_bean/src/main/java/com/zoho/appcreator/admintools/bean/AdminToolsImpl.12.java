package com.zoho.appcreator.admintools.bean;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.creator.cpa.field.FormField;
import com.zoho.creator.cpa.field.FormFieldSet;
import com.zoho.creator.cpa.field.FormRelation;
import com.zoho.creator.cpa.field.ModuleFieldSet;
import com.zoho.creator.cpa.field.ModuleRelation;
import com.zoho.creator.cpa.field.Relation;
import com.zoho.creator.cpa.field.RelationshipPath;
import com.zoho.creator.cpa.interfaces.Record;
import com.zoho.creator.cpa.interfaces.RecordSet;
import com.zoho.creator.cpa.manager.QueryManager;
import com.zoho.creator.cpa.operator.BasicFieldOperator;
import com.zoho.creator.cpa.query.RecordQuery;
import com.zoho.creator.cpa.query.criteria.FieldCriteria;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.cpaimpl.tmodel.impl.ModuleRecord;
import com.zoho.creator.edit.blueprint.BlueprintConstants.JOB_FIELDS;
import com.zoho.creator.edit.blueprint.BlueprintConstants.STAGE_LOGS;
import com.zoho.creator.edit.blueprint.BlueprintConstants.TRANSITION_LOGS;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.instance.ZCForm;
import java.util.Iterator;
import java.util.Optional;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdminToolsImpl implements AdminTools {

	/**
	 * Builds one query on the blueprint job form for the given job id and returns
	 * {"RESPONSE":"SUCCESS","RESULT":{...}}. If nothing matches, RESULT is an empty object. Any
	 * lookup or query failure propagates as an exception, never as a non-success response.
	 */
	@Override
	public JSONObject getBlueprintJobDetails(Long scopeId, Long formId, Long jobId) throws Exception {
		JSONObject response = new JSONObject();
		JSONObject resultDataObject = new JSONObject();
		ZCForm jobForm = MetaManagerBeanImpl.getInstance().getForm(formId).getRefBlueprintJobForm();
		RecordQuery jobFormQuery = RecordQuery.getInstance(jobForm.getFormId());		
		
		// Component ids are resolved from the fixed label names. The same ids are used both to
		// select fields and to read values back, so a renamed label fails here, before any query
		// runs.
		Long jobIdCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.JOB_ID.getLabelname()).getFormComponentId();
		Long blueprintCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.BLUEPRINT_ID.getLabelname()).getFormComponentId();
		Long jobStatusCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.JOB_STATUS.getLabelname()).getFormComponentId();
		Long enteredStageCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.ENTERED_STAGE.getLabelname()).getFormComponentId();
		Long exitStageCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.EXIT_STAGE.getLabelname()).getFormComponentId();
		Long entryTimeCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.ENTRY_TIME.getLabelname()).getFormComponentId();
		Long exitTimeCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.EXIT_TIME.getLabelname()).getFormComponentId();
		Long stageLogCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.STAGE_LOGS.getLabelname()).getFormComponentId();
		Long transLogCompId = jobForm.getFormComponentByLabelName(JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getFormComponentId();
		
		// The stage-log and transition-log fields live on the forms referenced by the subform
		// fields, so their component ids must be looked up on those forms, not on the job form.
		ZCForm stageLogForm = jobForm.getFormField(JOB_FIELDS.STAGE_LOGS.getLabelname()).getRefForm();
		Long fromStageCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.FROM_STAGE.getLabelname()).getFormComponentId();
		Long toStageCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.TO_STAGE.getLabelname()).getFormComponentId();
		Long stageEntryTimeCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.ENTRY_TIME.getLabelname()).getFormComponentId();
		Long stageExitTimeCompId = stageLogForm.getFormComponentByLabelName(STAGE_LOGS.EXIT_TIME.getLabelname()).getFormComponentId();
		
		ZCForm transLogForm = jobForm.getFormField(JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getRefForm();
		Long transitionCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.TRANSITION.getLabelname()).getFormComponentId();
		Long executedByCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.EXECUTED_BY.getLabelname()).getFormComponentId();
		Long executedTimeCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.EXECUTED_TIME.getLabelname()).getFormComponentId();
		Long timeTakenCompId = transLogForm.getFormComponentByLabelName(TRANSITION_LOGS.TIME_TAKEN.getLabelname()).getFormComponentId();
		
	
		FormFieldSet jobIdFieldSet = FormFieldSet.getInstance(new Long[]{jobIdCompId});
		jobFormQuery.addSelectField(jobIdFieldSet);

		ModuleRelation blueprintModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(blueprintCompId));
		ModuleFieldSet blueprintIdModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {blueprintModuleRelation}), new String[] {"_BlueprintId"});
		jobFormQuery.addSelectField(blueprintIdModuleFieldSet);	
		ModuleFieldSet blueprintLinkNameModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {blueprintModuleRelation}), new String[] {"_LinkName"});
		jobFormQuery.addSelectField(blueprintLinkNameModuleFieldSet);
		
		FormFieldSet jobStatusFieldSet = FormFieldSet.getInstance(new Long[]{jobStatusCompId});
		jobFormQuery.addSelectField(jobStatusFieldSet);
		
		ModuleRelation enteredStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(enteredStageCompId));
		ModuleFieldSet enteredStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {enteredStageModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(enteredStageModuleFieldSet);
		
		ModuleRelation exitStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(exitStageCompId));
		ModuleFieldSet exitStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {exitStageModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(exitStageModuleFieldSet);
		
		FormFieldSet entryTimeFieldSet = FormFieldSet.getInstance(new Long[]{entryTimeCompId});
		jobFormQuery.addSelectField(entryTimeFieldSet);
		
		FormFieldSet exitTimeFieldSet = FormFieldSet.getInstance(new Long[]{exitTimeCompId});
		jobFormQuery.addSelectField(exitTimeFieldSet);
		
		// STAGE LOG FORM SUB FORM FIELDS
		FormFieldSet stageLogCompFieldSet = FormFieldSet.getInstance(new Long[]{stageLogCompId});
		jobFormQuery.addSelectField(stageLogCompFieldSet);
		
		// TRANSITION LOG FORM SUB FORM FIELDS
		FormFieldSet transLogCompFieldSet = FormFieldSet.getInstance(new Long[]{transLogCompId});
		jobFormQuery.addSelectField(transLogCompFieldSet);
		
		// FROM STAGE MODULE RELATION
		FormRelation stageLogRel = new FormRelation(JOB_FIELDS.STAGE_LOGS.getLabelname());
		ModuleRelation fromStgeModuleRelation = new ModuleRelation(stageLogForm.getFormComponentLabelName(fromStageCompId));
		ModuleFieldSet fromStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] {stageLogRel, fromStgeModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(fromStageModuleFieldSet);
		
		// TO STAGE MODULE RELATION
		ModuleRelation toStageModuleRelation = new ModuleRelation(stageLogForm.getFormComponentLabelName(toStageCompId));
		ModuleFieldSet toStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] {stageLogRel, toStageModuleRelation}), new String[] {"_OptionValue"});
		jobFormQuery.addSelectField(toStageModuleFieldSet);
		
		FormFieldSet stageEntryTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {stageLogRel}), new Long[]{stageEntryTimeCompId});
		jobFormQuery.addSelectField(stageEntryTimeFieldSet);
		
		FormFieldSet stageExitTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {stageLogRel}), new Long[]{stageExitTimeCompId});
		jobFormQuery.addSelectField(stageExitTimeFieldSet);
		
		// TRANSITION LOG RELATION
		FormRelation transLogRel = new FormRelation(JOB_FIELDS.TRANSITION_LOGS.getLabelname());
		
		ModuleRelation transModuleRelation = new ModuleRelation(transLogForm.getFormComponentLabelName(transitionCompId));
		// The transition is reported by its link name, which is why _LinkName is selected on this
		// relation.
		ModuleFieldSet transModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] {transLogRel, transModuleRelation}), new String[] {"_LinkName"});
		jobFormQuery.addSelectField(transModuleFieldSet);
		
		FormFieldSet executedByFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {transLogRel}), new Long[]{executedByCompId});
		jobFormQuery.addSelectField(executedByFieldSet);
		
		FormFieldSet executedTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {transLogRel}), new Long[]{executedTimeCompId});
		jobFormQuery.addSelectField(executedTimeFieldSet);
		
		FormFieldSet timeTakenFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {transLogRel}), new Long[]{timeTakenCompId});
		jobFormQuery.addSelectField(timeTakenFieldSet);
		
		FormField jobIdFormField = FormField.getInstance(jobIdCompId);
		// Exact match on the job id field, so normally one record is expected.
		FieldCriteria jobIdFieldCriteria = new FieldCriteria(jobIdFormField, jobId, BasicFieldOperator.EQUAL);
		jobFormQuery.setCriteria(jobIdFieldCriteria);	
		
		// The do-while reads the first batch before calling fillNextBatch, so results that fit in
		// one batch of a thousand are still read.
		RecordSet recordSet = QueryManager.getInstance().getRecordSet(jobFormQuery,CPAEnums.BatchSize.THOUSAND);

		// Read the matching records batch by batch
		do {
			Iterator<Optional<Record>> recordIterator = recordSet.getRecords();
			while(recordIterator.hasNext()) {
				Optional<Record> optRecord = recordIterator.next();
				// Empty Optionals from the iterator are skipped without adding anything to the
				// result.
				if(optRecord.isPresent()) {
					Record record = optRecord.get();
					JSONObject jobRowObj = new JSONObject();
					jobRowObj.put("JOB_ID", String.valueOf(record.getValue(jobIdCompId)));
					
					// getRelatedRecord is keyed by the same component label name the
					// ModuleRelation was built from, so that relation must stay in the select list
					// for this lookup to find data.
					ModuleRecord blueprintIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(blueprintCompId));		
					jobRowObj.put("BLUEPRINT_ID", blueprintIdModuleRec.get("_BlueprintId").toString());
					// Link names and option values are HTML-encoded before output. Ids, status,
					// users and times are passed through String.valueOf unencoded.
					jobRowObj.put("BLUEPRINT_LINKNAME", IAMEncoder.encodeHTML(blueprintIdModuleRec.get("_LinkName").toString()));
					
					jobRowObj.put("JOB_STATUS", String.valueOf(record.getValue(jobStatusCompId)));
					
					ModuleRecord enteredStageIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(enteredStageCompId));
					jobRowObj.put("ENTERED_STAGE", IAMEncoder.encodeHTML(enteredStageIdModuleRec.get("_OptionValue").toString()));
					
					ModuleRecord exitStageIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(exitStageCompId));
					// When no exit stage is related, the key is still written, as "NULL", so the
					// job row always has the same keys.
					if(exitStageIdModuleRec != null) {
						jobRowObj.put("EXIT_STAGE",  IAMEncoder.encodeHTML(String.valueOf(exitStageIdModuleRec.get("_OptionValue"))));
					} else {
						jobRowObj.put("EXIT_STAGE", "NULL");
					}
					jobRowObj.put("ENTRY_TIME", String.valueOf(record.getValue(entryTimeCompId)));
					// A missing exit time is written as the string "NULL", matching EXIT_STAGE.
					// Plain String.valueOf on a null value, as used for ENTRY_TIME and the log
					// times, gives lowercase "null" instead.
					if(record.getValue(exitTimeCompId) != null) {
						jobRowObj.put("EXIT_TIME",String.valueOf(record.getValue(exitTimeCompId)));
					}else {
						jobRowObj.put("EXIT_TIME","NULL");
					}
					// JSONObject.put replaces an existing key, so if more than one record matched,
					// JOB_TABLE, STAGE_TABLE and TRANS_TABLE hold only the last record read.
					resultDataObject.put("JOB_TABLE", jobRowObj);
					
					// Stage-log rows come from the subform selected above. If the job has no stage
					// logs, STAGE_TABLE is an empty array, not absent.
					Iterator<Record> stageLogRecIter = record.getRelatedRecords(stageLogCompId);
					JSONArray stageLogRows = new JSONArray();
					while(stageLogRecIter.hasNext()) {
						JSONObject rowObj = new JSONObject();
						Record relRecord = stageLogRecIter.next();
						
						ModuleRecord fromStageModuleRec = (ModuleRecord) relRecord.getRelatedRecord(stageLogForm.getFormComponentLabelName(fromStageCompId));
						rowObj.put("FROM_STAGE", IAMEncoder.encodeHTML(fromStageModuleRec.get("_OptionValue").toString()));
						
						ModuleRecord toStageModuleRec = (ModuleRecord) relRecord.getRelatedRecord(stageLogForm.getFormComponentLabelName(toStageCompId));
						rowObj.put("TO_STAGE", IAMEncoder.encodeHTML(toStageModuleRec.get("_OptionValue").toString()));
						
						rowObj.put("ENTRY_TIME", String.valueOf(relRecord.getValue(stageEntryTimeCompId)));
						rowObj.put("EXIT_TIME", String.valueOf(relRecord.getValue(stageExitTimeCompId)));
						
						stageLogRows.put(rowObj);
					}
					resultDataObject.put("STAGE_TABLE", stageLogRows);	
					
					// As with stage logs, an empty subform yields an empty TRANS_TABLE array.
					Iterator<Record> transLogRecIter = record.getRelatedRecords(transLogCompId);
					JSONArray transLogRows = new JSONArray();
					while(transLogRecIter.hasNext()) {
						JSONObject rowObj = new JSONObject();
						Record relRecord = transLogRecIter.next();
						
						ModuleRecord transModuleRec = (ModuleRecord) relRecord.getRelatedRecord(transLogForm.getFormComponentLabelName(transitionCompId));
						rowObj.put("TRANSITION_ID", IAMEncoder.encodeHTML(transModuleRec.get("_LinkName").toString()));
						rowObj.put("EXECUTED_BY", String.valueOf(relRecord.getValue(executedByCompId)));
						rowObj.put("EXECUTED_TIME", String.valueOf(relRecord.getValue(executedTimeCompId)));
						rowObj.put("TIME_TAKEN", String.valueOf(relRecord.getValue(timeTakenCompId)));
						transLogRows.put(rowObj);	
					}
					resultDataObject.put("TRANS_TABLE", transLogRows);	
				}
			}
		}while(recordSet.fillNextBatch());
		response.put("RESPONSE","SUCCESS");
		response.put("RESULT", resultDataObject);
		return response;
	}
}
