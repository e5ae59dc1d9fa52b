/*
 * Fetches the blueprint job record for one job id, along with its stage-log and transition-log
 * rows, and returns them as HTML-encoded JSON tables. The job form is reached through the form
 * that formId names. Label names from BlueprintConstants are resolved to component ids on that
 * form and on the two subforms it references. Those ids then build one query whose select list
 * mixes plain fields, fields reached through module relations and fields inside the subforms. The
 * same ids and label names are used again to read each returned record, so the select list and the
 * read-out below must change together.
 */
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
import com.zoho.creator.edit.blueprint.BlueprintConstants;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.instance.ZCForm;
import java.util.Iterator;
import java.util.Optional;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no fields, so each call builds its own query, criteria and result objects from scratch and
 * shares no state with other calls.
 */
public class AdminToolsImpl implements AdminTools {

	/**
	 * Builds the query for blueprint job details and turns the matching records
	 * into a JSON response with job, stage and transition tables.
	 */
	@Override
	public JSONObject getBlueprintJobDetails(Long scopeId, Long formId, Long jobId) throws Exception {

		// The response carries a status and, under RESULT, resultDataObject, which gathers
		// JOB_TABLE, STAGE_TABLE and TRANS_TABLE as records are read.
		JSONObject response = new JSONObject();
		JSONObject resultDataObject = new JSONObject();

		// The query runs against the blueprint job form that formId's form refers to, not against
		// formId's own form.
		ZCForm jobForm = MetaManagerBeanImpl.getInstance().getForm(formId).getRefBlueprintJobForm();
		RecordQuery jobFormQuery = RecordQuery.getInstance(jobForm.getFormId());

		// Each label lookup yields the component id that the select fields, the criteria and the
		// later getValue and getRelatedRecord calls all rely on.
		Long jobIdCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_ID.getLabelname()).getFormComponentId();
		Long blueprintCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.BLUEPRINT_ID.getLabelname()).getFormComponentId();
		Long statusCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_STATUS.getLabelname()).getFormComponentId();
		Long entryStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTERED_STAGE.getLabelname()).getFormComponentId();
		Long exitStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_STAGE.getLabelname()).getFormComponentId();
		Long entryTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTRY_TIME.getLabelname()).getFormComponentId();
		Long exitTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_TIME.getLabelname()).getFormComponentId();

		// These two ids are the subform fields of the job form; reading them later gives the
		// per-job stage and transition rows.
		Long stageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.STAGE_LOGS.getLabelname()).getFormComponentId();
		Long transitionCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getFormComponentId();

		// Stage-log component ids must be resolved on the form the STAGE_LOGS field refers to,
		// because those components do not live on jobForm.
		ZCForm stageForm = jobForm.getFormField(BlueprintConstants.JOB_FIELDS.STAGE_LOGS.getLabelname()).getRefForm();
		Long fromStageCompId = stageForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.FROM_STAGE.getLabelname()).getFormComponentId();
		Long toStageCompId = stageForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.TO_STAGE.getLabelname()).getFormComponentId();
		Long stgEntryTimeCompId = stageForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.ENTRY_TIME.getLabelname()).getFormComponentId();
		Long stgExitTimeCompId = stageForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.EXIT_TIME.getLabelname()).getFormComponentId();

		// The transition-log subform is resolved the same way, from the form its field refers to.
		ZCForm transitionForm = jobForm.getFormField(BlueprintConstants.JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getRefForm();
		Long transitionFormCompId = transitionForm.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.TRANSITION.getLabelname()).getFormComponentId();
		Long executedByCompId = transitionForm.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.EXECUTED_BY.getLabelname()).getFormComponentId();
		Long executedTimeCompId = transitionForm.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.EXECUTED_TIME.getLabelname()).getFormComponentId();
		Long timeTakenCompId = transitionForm.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.TIME_TAKEN.getLabelname()).getFormComponentId();

		FormFieldSet jobIdFieldSet = FormFieldSet.getInstance(new Long[] { jobIdCompId });
		jobFormQuery.addSelectField(jobIdFieldSet);
		// The blueprint field is selected through a module relation, so the query returns the
		// related record's _BlueprintId and _LinkName columns rather than the field's raw value.
		ModuleRelation blueprintModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(blueprintCompId));
		ModuleFieldSet blueprintIdModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintModuleRelation }), new String[] { "_BlueprintId" });
		jobFormQuery.addSelectField(blueprintIdModuleFieldSet);
		ModuleFieldSet blueprintLinkNameModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { blueprintModuleRelation }), new String[] { "_LinkName" });
		jobFormQuery.addSelectField(blueprintLinkNameModuleFieldSet);
		FormFieldSet jobstatusFieldSet = FormFieldSet.getInstance(new Long[] { statusCompId });
		jobFormQuery.addSelectField(jobstatusFieldSet);
		// Entered and exit stages are read through module relations as well, taking each related
		// record's _OptionValue column.
		ModuleRelation enteredStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(entryStageCompId));
		ModuleFieldSet enteredStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { enteredStageModuleRelation }), new String[] { "_OptionValue" });
		jobFormQuery.addSelectField(enteredStageModuleFieldSet);
		ModuleRelation exitStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(exitStageCompId));
		ModuleFieldSet exitStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] { exitStageModuleRelation }), new String[] { "_OptionValue" });
		jobFormQuery.addSelectField(exitStageModuleFieldSet);
		FormFieldSet entryTimeFieldSet = FormFieldSet.getInstance(new Long[] { entryTimeCompId });
		jobFormQuery.addSelectField(entryTimeFieldSet);
		FormFieldSet exitTimeFieldSet = FormFieldSet.getInstance(new Long[] { exitTimeCompId });
		jobFormQuery.addSelectField(exitTimeFieldSet);

		// Both subform fields are selected themselves so that getRelatedRecords can return their
		// rows for each job record.
		FormFieldSet stageCompFieldSet = FormFieldSet.getInstance(new Long[] { stageCompId });
		jobFormQuery.addSelectField(stageCompFieldSet);

		FormFieldSet transitionCompFieldSet = FormFieldSet.getInstance(new Long[] { transitionCompId });
		jobFormQuery.addSelectField(transitionCompFieldSet);

		// Paths that start with this relation step into the stage-log subform; adding a module
		// relation after it makes a two-hop path from job to subform row to stage option.
		FormRelation stageRel = new FormRelation(BlueprintConstants.JOB_FIELDS.STAGE_LOGS.getLabelname());

		ModuleRelation fromStgeModuleRelation = new ModuleRelation(stageForm.getFormComponentLabelName(fromStageCompId));
		ModuleFieldSet fromStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] { stageRel, fromStgeModuleRelation }), new String[] { "_OptionValue" });
		jobFormQuery.addSelectField(fromStageModuleFieldSet);

		ModuleRelation toStageModuleRelation = new ModuleRelation(stageForm.getFormComponentLabelName(toStageCompId));
		ModuleFieldSet toStageModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] { stageRel, toStageModuleRelation }), new String[] { "_OptionValue" });
		jobFormQuery.addSelectField(toStageModuleFieldSet);

		// Plain stage-log fields need only the one-hop path into the subform.
		FormFieldSet stageEntryTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] { stageRel }), new Long[] { stgEntryTimeCompId });
		jobFormQuery.addSelectField(stageEntryTimeFieldSet);

		FormFieldSet stageExitTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] { stageRel }), new Long[] { stgExitTimeCompId });
		jobFormQuery.addSelectField(stageExitTimeFieldSet);

		// The transition-log fields follow the same pattern, with the transition itself read
		// through its module relation's _LinkName.
		FormRelation transitionRel = new FormRelation(BlueprintConstants.JOB_FIELDS.TRANSITION_LOGS.getLabelname());

		ModuleRelation transitionModuleRelation = new ModuleRelation(transitionForm.getFormComponentLabelName(transitionFormCompId));
		ModuleFieldSet transitionModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] { transitionRel, transitionModuleRelation }), new String[] { "_LinkName" });
		jobFormQuery.addSelectField(transitionModuleFieldSet);
		FormFieldSet executedByFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] { transitionRel }), new Long[] { executedByCompId });
		jobFormQuery.addSelectField(executedByFieldSet);

		FormFieldSet executedTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] { transitionRel }), new Long[] { executedTimeCompId });
		jobFormQuery.addSelectField(executedTimeFieldSet);

		FormFieldSet timeTakenFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] { transitionRel }), new Long[] { timeTakenCompId });
		jobFormQuery.addSelectField(timeTakenFieldSet);

		FormField jobIdFormField;

		// The only criteria set is equality on the job id component, so matching records are those
		// whose job id equals jobId.
		jobIdFormField = FormField.getInstance(jobIdCompId);
		FieldCriteria jobIdFieldCriteria = new FieldCriteria(jobIdFormField, jobId, BasicFieldOperator.EQUAL);
		jobFormQuery.setCriteria(jobIdFieldCriteria);
		// Records come back in batches of up to a thousand; getRecords walks the current batch
		// only.
		RecordSet recordSet = QueryManager.getInstance().getRecordSet(jobFormQuery, CPAEnums.BatchSize.THOUSAND);

		// The do-while handles the batch already loaded first, then fillNextBatch loads the next
		// one until it returns false.
		do {
			Iterator<Optional<Record>> recordIterator = recordSet.getRecords();
			while (recordIterator.hasNext()) {
				Optional<Record> optRecord = recordIterator.next();
				// Empty Optionals are skipped without adding any row.
				if (optRecord.isPresent()) {
					Record record = optRecord.get();
					JSONObject jobRowObj = new JSONObject();
					// String.valueOf turns a null value into the text "null" instead of throwing.
					jobRowObj.put("JOB_ID", String.valueOf((Object) record.getValue(jobIdCompId)));
					ModuleRecord blueprintIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(blueprintCompId));
					// The blueprint related record and its two columns are dereferenced directly,
					// and the link name is HTML-encoded before it goes into the JSON.
					jobRowObj.put("BLUEPRINT_ID", blueprintIdModuleRec.get("_BlueprintId").toString());
					jobRowObj.put("BLUEPRINT_LINKNAME", IAMEncoder.encodeHTML(blueprintIdModuleRec.get("_LinkName").toString()));
					jobRowObj.put("JOB_STATUS", String.valueOf((Object) record.getValue(statusCompId)));
					ModuleRecord enteredStageIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(entryStageCompId));
					jobRowObj.put("ENTERED_STAGE", IAMEncoder.encodeHTML(enteredStageIdModuleRec.get("_OptionValue").toString()));
					ModuleRecord exitStageIdModuleRec = (ModuleRecord) record.getRelatedRecord(jobForm.getFormComponentLabelName(exitStageCompId));
					// When no exit-stage related record comes back, the literal text "NULL" is
					// stored instead of an encoded option value.
					if (exitStageIdModuleRec != null) {
						jobRowObj.put("EXIT_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) exitStageIdModuleRec.get("_OptionValue"))));
					} else {
						jobRowObj.put("EXIT_STAGE", "NULL");
					}
					jobRowObj.put("ENTRY_TIME", String.valueOf((Object) record.getValue(entryTimeCompId)));
					// A null exit time likewise becomes "NULL", while the stage-log times below
					// pass through String.valueOf and become lowercase "null".
					if (record.getValue(exitTimeCompId) != null) {
						jobRowObj.put("EXIT_TIME", String.valueOf((Object) record.getValue(exitTimeCompId)));
					} else {
						jobRowObj.put("EXIT_TIME", "NULL");
					}
					// JOB_TABLE is a single object that each matching record overwrites; if two
					// records match jobId, only the second one's row remains.
					resultDataObject.put("JOB_TABLE", jobRowObj);

					// Each stage-log subform row becomes one JSON row; an empty subform gives an
					// empty STAGE_TABLE array.
					Iterator<Record> stageRecIter = record.getRelatedRecords(stageCompId);
					JSONArray stageLogRows = new JSONArray();
					while (stageRecIter.hasNext()) {
						JSONObject rowObj = new JSONObject();
						Record relRecord = stageRecIter.next();

						// From and to stages are read with label names taken from stageForm,
						// matching the two-hop paths selected above.
						ModuleRecord fromStageModuleRec = (ModuleRecord) relRecord.getRelatedRecord(stageForm.getFormComponentLabelName(fromStageCompId));
						rowObj.put("FROM_STAGE", IAMEncoder.encodeHTML(fromStageModuleRec.get("_OptionValue").toString()));

						ModuleRecord toStageModuleRec = (ModuleRecord) relRecord.getRelatedRecord(stageForm.getFormComponentLabelName(toStageCompId));
						rowObj.put("TO_STAGE", IAMEncoder.encodeHTML(toStageModuleRec.get("_OptionValue").toString()));

						rowObj.put("ENTRY_TIME", String.valueOf((Object) relRecord.getValue(stgEntryTimeCompId)));
						rowObj.put("EXIT_TIME", String.valueOf((Object) relRecord.getValue(stgExitTimeCompId)));
						stageLogRows.put(rowObj);
					}
					// STAGE_TABLE and TRANS_TABLE are replaced per record in the same way as
					// JOB_TABLE.
					resultDataObject.put("STAGE_TABLE", stageLogRows);

					// Transition-log rows are built the same way, keyed by the transition's
					// HTML-encoded link name.
					Iterator<Record> transitionRecIter = record.getRelatedRecords(transitionCompId);
					JSONArray transitionLogRows = new JSONArray();
					while (transitionRecIter.hasNext()) {
						JSONObject rowObj = new JSONObject();
						Record tRecord = transitionRecIter.next();
						ModuleRecord transitionModuleRec = (ModuleRecord) tRecord.getRelatedRecord(transitionForm.getFormComponentLabelName(transitionFormCompId));
						// Only the link name is encoded; the executor, executed time and time
						// taken are written as String.valueOf text.
						rowObj.put("TRANSITION_ID", IAMEncoder.encodeHTML(transitionModuleRec.get("_LinkName").toString()));
						rowObj.put("EXECUTED_BY", String.valueOf((Object) tRecord.getValue(executedByCompId)));
						rowObj.put("EXECUTED_TIME", String.valueOf((Object) tRecord.getValue(executedTimeCompId)));
						rowObj.put("TIME_TAKEN", String.valueOf((Object) tRecord.getValue(timeTakenCompId)));
						transitionLogRows.put(rowObj);
					}
					resultDataObject.put("TRANS_TABLE", transitionLogRows);
				}
			}

		} while (recordSet.fillNextBatch());

		// SUCCESS is set whenever the loop finishes without an exception; if nothing matched,
		// RESULT is an empty object. Any exception from the lookups or the query is thrown to the
		// caller.
		response.put("RESPONSE", "SUCCESS");
		response.put("RESULT", resultDataObject);
		return response;
	}
}
