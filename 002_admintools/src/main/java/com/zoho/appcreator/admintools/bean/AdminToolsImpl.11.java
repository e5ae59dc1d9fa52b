/*
 * Builds an admin view of one blueprint job as JSON. It follows the given form to its blueprint
 * job form and looks up, by label name, the component ids of the job fields and of the stage-log
 * and transition-log subforms. With those ids it builds a single RecordQuery that selects the job
 * columns, the module values the job links to, and the subform columns, filtered on job id. Each
 * returned record fills JOB_TABLE, STAGE_TABLE and TRANS_TABLE in one shared result object. Text
 * taken from linked module records is HTML-encoded before it is stored.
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

public class AdminToolsImpl implements AdminTools {

  /**
   * Reads the blueprint job row, with its stage and transition logs, from the
   * job form and returns them as a JSON response.
   */
  @Override
  public JSONObject getBlueprintJobDetails(Long scopeId, Long formId, Long jobId) throws Exception {
    // The outer object carries the RESPONSE status and RESULT; the inner object collects the three
    // tables and becomes RESULT.
    JSONObject resultJsonObject = new JSONObject();
    JSONObject resultDataObject = new JSONObject();
    // The query runs on the blueprint job form that formId's form refers to, not on formId itself,
    // so every component lookup below goes against this form or its subforms.
    ZCForm jobForm = MetaManagerBeanImpl.getInstance().getForm(formId).getRefBlueprintJobForm();

    RecordQuery query = RecordQuery.getInstance(jobForm.getFormId());

    // The same component ids serve twice: to add select fields to the query and, later, to read
    // values back from each record. A field that is read later must have been selected under the
    // same id.
    Long jobIdCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_ID.getLabelname()).getFormComponentId();
    Long bluePrintCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.BLUEPRINT_ID.getLabelname()).getFormComponentId();
    Long jobStatusCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.JOB_STATUS.getLabelname()).getFormComponentId();
    Long enteredStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTERED_STAGE.getLabelname()).getFormComponentId();
    Long exitStageCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_STAGE.getLabelname()).getFormComponentId();
    Long entryTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.ENTRY_TIME.getLabelname()).getFormComponentId();
    Long exitTimeCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.EXIT_TIME.getLabelname()).getFormComponentId();
    Long stageLogsCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.STAGE_LOGS.getLabelname()).getFormComponentId();
    Long transitionLogsCompId = jobForm.getFormComponentByLabelName(BlueprintConstants.JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getFormComponentId();

    // The STAGE_LOGS field points to a subform, and the ids of its from-stage, to-stage and time
    // columns are resolved on that subform.
    ZCForm refForm = jobForm.getFormField(BlueprintConstants.JOB_FIELDS.STAGE_LOGS.getLabelname()).getRefForm();
    Long stageLogsFromStageCompId = refForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.FROM_STAGE.getLabelname()).getFormComponentId();
    Long stageLogsToStageCompId = refForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.TO_STAGE.getLabelname()).getFormComponentId();
    Long stageLogsEntryTimeCompId = refForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.ENTRY_TIME.getLabelname()).getFormComponentId();
    Long stageLogsExitTimeCompId = refForm.getFormComponentByLabelName(BlueprintConstants.STAGE_LOGS.EXIT_TIME.getLabelname()).getFormComponentId();

    // The TRANSITION_LOGS subform is resolved the same way, giving the transition, executor,
    // executed-time and time-taken column ids.
    ZCForm refForm1 = jobForm.getFormField(BlueprintConstants.JOB_FIELDS.TRANSITION_LOGS.getLabelname()).getRefForm();
    Long transitionLogCompId = refForm1.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.TRANSITION.getLabelname()).getFormComponentId();
    Long eByCompId = refForm1.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.EXECUTED_BY.getLabelname()).getFormComponentId();
    Long eTimeCompId = refForm1.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.EXECUTED_TIME.getLabelname()).getFormComponentId();
    Long timeTakenCompId = refForm1.getFormComponentByLabelName(BlueprintConstants.TRANSITION_LOGS.TIME_TAKEN.getLabelname()).getFormComponentId();

    FormFieldSet idField = FormFieldSet.getInstance(new Long[] { jobIdCompId});
    query.addSelectField(idField);
    // The blueprint field is a module relation. Selecting _BlueprintId and _LinkName through this
    // one-step path lets getRelatedRecord later return a ModuleRecord that holds both keys.
    ModuleRelation bluePrintModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(bluePrintCompId));
    ModuleFieldSet idModuleFieldSet1 = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {bluePrintModuleRelation}), new String[] {"_BlueprintId"});
    query.addSelectField(idModuleFieldSet1);
    ModuleFieldSet modifiedUserIdModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {bluePrintModuleRelation}), new String[] {"_LinkName"});
    query.addSelectField(modifiedUserIdModuleFieldSet);

    FormFieldSet jobStatusFieldSet = FormFieldSet.getInstance(new Long[] {jobStatusCompId});
    query.addSelectField(jobStatusFieldSet);
    // The entered and exit stage fields are module relations too, and only their _OptionValue is
    // selected for display.
    ModuleRelation enteredStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(enteredStageCompId));
    ModuleFieldSet enterModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {enteredStageModuleRelation}), new String[] {"_OptionValue"});
    query.addSelectField(enterModuleFieldSet);
    ModuleRelation exitStageModuleRelation = new ModuleRelation(jobForm.getFormComponentLabelName(exitStageCompId));
    ModuleFieldSet exitModuleFieldSet = new ModuleFieldSet(new RelationshipPath(new ModuleRelation[] {exitStageModuleRelation}), new String[] {"_OptionValue"});
    query.addSelectField(exitModuleFieldSet);
    FormFieldSet secondFormFieldSet4 = FormFieldSet.getInstance(new Long[] {entryTimeCompId});
    query.addSelectField(secondFormFieldSet4);

    FormFieldSet secondFormFieldSet5 = FormFieldSet.getInstance(new Long[] {exitTimeCompId});
    query.addSelectField(secondFormFieldSet5);
    // The subform fields themselves are selected here, alongside the paths into their rows added
    // below.
    FormFieldSet formFieldSet6 = FormFieldSet.getInstance(new Long[] {stageLogsCompId});
    query.addSelectField(formFieldSet6);

    FormFieldSet formFieldSet7 = FormFieldSet.getInstance(new Long[] {transitionLogsCompId});
    query.addSelectField(formFieldSet7);

    // A path that starts with this FormRelation reaches the stage-log subform rows. Adding a
    // ModuleRelation as a second step goes from each row into its linked stage module.
    FormRelation formRelation = new FormRelation(BlueprintConstants.JOB_FIELDS.STAGE_LOGS.getLabelname());
    ModuleRelation stageLogsFromStageModuleRelation = new ModuleRelation(refForm.getFormComponentLabelName(stageLogsFromStageCompId));

    ModuleFieldSet innerFormFieldSet = new ModuleFieldSet(new RelationshipPath(new Relation[] {formRelation, stageLogsFromStageModuleRelation}), new String[] {"_OptionValue"});
    query.addSelectField(innerFormFieldSet);
    ModuleRelation stageLogsToStageModuleRelation = new ModuleRelation(refForm.getFormComponentLabelName(stageLogsToStageCompId));

    ModuleFieldSet innerFormFieldSet1 = new ModuleFieldSet(new RelationshipPath(new Relation[] {formRelation, stageLogsToStageModuleRelation}), new String[] {"_OptionValue"});
    query.addSelectField(innerFormFieldSet1);
    // Columns stored on the subform row need only the one-step path through the FormRelation.
    FormFieldSet stageLogsEntyTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {formRelation}), new Long[] {stageLogsEntryTimeCompId});
    query.addSelectField(stageLogsEntyTimeFieldSet);
    FormFieldSet stageLogsExitTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {formRelation}), new Long[] {stageLogsExitTimeCompId});
    query.addSelectField(stageLogsExitTimeFieldSet);

    // The transition log follows the same pattern, but its transition reference is read through
    // _LinkName rather than _OptionValue.
    FormRelation formRelation1 = new FormRelation(BlueprintConstants.JOB_FIELDS.TRANSITION_LOGS.getLabelname());
    ModuleRelation transitionLogMOduleRelation = new ModuleRelation(refForm1.getFormComponentLabelName(transitionLogCompId));
    ModuleFieldSet innerFormFieldSet2 = new ModuleFieldSet(new RelationshipPath(new Relation[] {formRelation1, transitionLogMOduleRelation}), new String[] {"_LinkName"});

    query.addSelectField(innerFormFieldSet2);
    FormFieldSet formInnerFormFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {formRelation1}), new Long[] {
          eByCompId});
    query.addSelectField(formInnerFormFieldSet);

    FormFieldSet formInnerTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {formRelation1}), new Long[] {
          eTimeCompId});
    query.addSelectField(formInnerTimeFieldSet);

    FormFieldSet formInnerTakenTimeFieldSet = FormFieldSet.getInstance(new RelationshipPath(new Relation[] {formRelation1}), new Long[] {
          timeTakenCompId});
    query.addSelectField(formInnerTakenTimeFieldSet);

    // Only rows whose job id column equals jobId are returned.
    FormField jobidFormField = FormField.getInstance(jobIdCompId);
    FieldCriteria critetia = new FieldCriteria(jobidFormField, jobId, BasicFieldOperator.EQUAL);
    query.setCriteria(critetia);

    // Records come back in batches of a thousand. The do-while handles the batch already loaded
    // first and keeps going while fillNextBatch returns true.
    RecordSet rs = QueryManager.getInstance().getRecordSet(query, CPAEnums.BatchSize.THOUSAND);

    do {
      Iterator<Optional<Record>> itr = rs.getRecords();
      while (itr.hasNext()) {
        Optional<Record> optRec = itr.next();
        // Empty Optionals are skipped, so they add nothing to the result.
        if (optRec.isPresent()) {
          Record record = optRec.get();
          JSONObject record1 = new JSONObject();

          // String.valueOf turns a null field value into the text "null" instead of throwing.
          record1.put("JOB_ID", String.valueOf((Object) record.getValue(jobIdCompId)));
          // The blueprint and entered-stage records are used without a null check, unlike the exit
          // stage below, so the code expects these two links to be set on every job row.
          ModuleRecord fromStageIdModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(bluePrintCompId));
          record1.put("BLUEPRINT_ID", fromStageIdModuleRec.get("_BlueprintId").toString());
          // Values from linked module records are HTML-encoded before they go into the response.
          record1.put("BLUEPRINT_LINKNAME", IAMEncoder.encodeHTML(fromStageIdModuleRec.get("_LinkName").toString()));

          record1.put("JOB_STATUS", String.valueOf((Object) record.getValue(jobStatusCompId)));
          ModuleRecord enteredStageModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(enteredStageCompId));
          record1.put("ENTERED_STAGE", IAMEncoder.encodeHTML(enteredStageModuleRec.get("_OptionValue").toString()));

          ModuleRecord exitStageModuleRec = (ModuleRecord)record.getRelatedRecord(jobForm.getFormComponentLabelName(exitStageCompId));
          // With no exit stage linked, the literal "NULL" is stored, which differs from the
          // lowercase "null" that String.valueOf would give.
          if (exitStageModuleRec != null) {
            record1.put("EXIT_STAGE", IAMEncoder.encodeHTML(String.valueOf((Object) exitStageModuleRec.get("_OptionValue"))));
          } else {
            record1.put("EXIT_STAGE", "NULL");
          }

          record1.put("ENTRY_TIME", String.valueOf((Object) record.getValue(entryTimeCompId)));

          // The exit time is read twice: once to test it for null and once to convert it.
          if (record.getValue(exitTimeCompId) != null) {
            record1.put("EXIT_TIME", String.valueOf((Object) record.getValue(exitTimeCompId)));
          } else {
            record1.put("EXIT_TIME", "NULL");
          }


          // Each matching record replaces JOB_TABLE, STAGE_TABLE and TRANS_TABLE in the same
          // object. For example, if two rows matched, only the second row's tables would remain.
          resultDataObject.put("JOB_TABLE", record1);



          // The stage-log subform rows of this job are fetched by the subform's component id. Each
          // row's values are read with the ids resolved on refForm.
          Iterator<Record> iter3 = record.getRelatedRecords(stageLogsCompId);
          JSONArray stageTableArr = new JSONArray();
          while (iter3.hasNext()) {
            JSONObject record2 = new JSONObject();
            Record rc = iter3.next();
            // The from-stage and to-stage links are dereferenced without a null check, so each
            // stage-log row is expected to have both.
            ModuleRecord moodulRec = (ModuleRecord)rc.getRelatedRecord(refForm.getFormComponentLabelName(stageLogsFromStageCompId));

            record2.put("FROM_STAGE", IAMEncoder.encodeHTML(moodulRec.get("_OptionValue").toString()));
            ModuleRecord mRec = (ModuleRecord)rc.getRelatedRecord(refForm.getFormComponentLabelName(stageLogsToStageCompId));
            record2.put("TO_STAGE", IAMEncoder.encodeHTML(mRec.get("_OptionValue").toString()));
            // Empty times here become "null" through String.valueOf, whereas the job-level exit
            // time uses "NULL".
            record2.put("ENTRY_TIME", String.valueOf((Object) rc.getValue(stageLogsEntryTimeCompId)));
            record2.put("EXIT_TIME", String.valueOf((Object) rc.getValue(stageLogsExitTimeCompId)));
            stageTableArr.put(record2);
          }

          resultDataObject.put("STAGE_TABLE", stageTableArr);


          // The transition-log rows are read the same way, through the component ids resolved on
          // refForm1.
          Iterator<Record> iter4 = record.getRelatedRecords(transitionLogsCompId);

          JSONArray transArrStack = new JSONArray();
          while (iter4.hasNext()) {
            JSONObject record3 = new JSONObject();
            Record rc = iter4.next();
            ModuleRecord moodulRec = (ModuleRecord)rc.getRelatedRecord(refForm1.getFormComponentLabelName(transitionLogCompId));
            // A transition is identified by its module record's _LinkName, HTML-encoded like the
            // other module values.
            record3.put("TRANSITION_ID", IAMEncoder.encodeHTML(moodulRec.get("_LinkName").toString()));

            // The executor, execution time and time taken are plain subform columns, stringified
            // with String.valueOf.
            record3.put("EXECUTED_BY", String.valueOf((Object) rc.getValue(eByCompId)));
            record3.put("EXECUTED_TIME", String.valueOf((Object) rc.getValue(eTimeCompId)));
            record3.put("TIME_TAKEN", String.valueOf((Object) rc.getValue(timeTakenCompId)));

            transArrStack.put(record3);
          }
          resultDataObject.put("TRANS_TABLE", transArrStack);
        }
      }
    } while (rs.fillNextBatch());

    // SUCCESS is set whenever no exception was thrown. If no record matched jobId, RESULT is an
    // empty object with none of the three tables.
    resultJsonObject.put("RESPONSE", "SUCCESS");
    resultJsonObject.put("RESULT", resultDataObject);
    return resultJsonObject;
  }
}
