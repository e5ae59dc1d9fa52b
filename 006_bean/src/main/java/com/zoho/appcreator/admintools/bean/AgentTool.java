/*
 * Declares the operations an agent can call to read and change applications: forms, fields,
 * reports, form workflows with their actions, and blueprints with their stages and transitions. It
 * also declares two conversational calls, one that asks the user a question and one that records
 * the final markdown answer. Most operations carry a FunctionDescription text, and each annotated
 * parameter has a ParameterDescription giving an external name, a description and a required flag;
 * Long ids are typed integer, and JSON objects are typed object and point at a property class
 * listing their keys. Results come back as org.json values, and every method may throw Exception.
 * getForms, getReports and getReportProperties take a numeric application id, the other form,
 * field and report calls take a scope id, and workflow and blueprint calls take neither, naming
 * things mostly by link name.
 */
package com.zoho.appcreator.admintools.bean;

import com.zoho.creator.edit.view.aiservice.view.ViewProperty;
import com.zoho.creator.edit.workflow.aiservice.blueprint.property.BlueprintProperty;
import com.zoho.creator.edit.workflow.aiservice.blueprint.property.StageProperty;
import com.zoho.creator.edit.workflow.aiservice.blueprint.property.TransitionProperty;
import com.zoho.creator.edit.workflow.aiservice.formworkflow.property.FormWorkflowProperty;
import com.zoho.creator.edit.workflow.aiservice.formworkflow.property.WorkflowActionProperty;
import com.zoho.creator.form.aiservice.property.FormProperty;
import com.zoho.creator.form.aiservice.property.field.FormFieldProperty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nothing in the interface ties an annotation's type string to the Java parameter type, so
 * changing one without the other leaves the declared description out of step with the signature.
 */
public interface AgentTool {

    /**
     * Both query and context are required strings, and the interface does not fix the keys of the
     * returned JSONObject, so callers depend on whatever the implementation puts in it.
     */
    @FunctionDescription("Function will return info or response from user when needed")
    public JSONObject getUserResponse(
        @ParameterDescription(
            name = "query", 
            value = "The question or request for information from the user", 
            required = true) String query,
        @ParameterDescription(
            name = "context", 
            value = "Additional context or information to tailor the response", 
            required = true) String context
    ) throws Exception;

    /**
     * The snake_case Java name matches the external name exactly, and its description is the only
     * one here that sets a formatting rule, asking for the answer alone in markdown syntax.
     */
    @FunctionDescription("Update final answer to the user query")
    public JSONObject updateFinalAnswer(
        @ParameterDescription(
            name = "final_answer", 
            value = "The final answer to the user query, just provide the answer alone as markdown syntax, which the user can easily understand.", 
            required = true) String final_answer
    ) throws Exception;

    /**
     * This is the only operation that takes no arguments and the only one that returns a JSONArray
     * instead of a JSONObject, so code that treats every result as an object must handle it
     * separately.
     */
    @FunctionDescription("Get applications")
    public JSONArray getApplications() throws Exception;

    /**
     * The Java parameter is applicationId but its external name is appId, so any lookup by
     * external name must use appId. It is typed integer to match the Long.
     */
    @FunctionDescription("Get forms for an application, returns formId, form Link Name, form Display Name and other properties of forms present in given application")
    public JSONObject getForms(
        @ParameterDescription(
            name = "appId", 
            value = "the application id from which to get forms", 
            type = "integer",
            required = true) Long applicationId
    ) throws Exception;

    /**
     * It has the same three-string signature, in the same order, as getFields, so only the method
     * name tells a request for form properties apart from one for the field list. None of the
     * three strings declares a type.
     */
    @FunctionDescription("Get all form properties of the given form in an application")
    public JSONObject getFormProperties(
        @ParameterDescription(
            name = "scopeId", 
            value = "the scope id", 
            required = true) String scopeId,
        @ParameterDescription(
            name = "appLinkName" , 
            value = "the application link name", 
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName
    )throws Exception;

    /**
     * isAdd chooses between creating and updating the form named by formLinkName. formPropObj sits
     * third, before appLinkName and formLinkName, while addOrUpdateField puts its property object
     * last, so positional callers must follow each method's own order. FormProperty describes the
     * keys of formPropObj.
     */
    @FunctionDescription("Add or Update a form to an application")
    public JSONObject addOrUpdateForm(
        @ParameterDescription(
            name = "isAdd", 
            value = "true if adding a new form, false if updating an existing form", 
            required = true) boolean isAdd,
        @ParameterDescription(
            name = "scopeId", 
            value = "the scope id", 
            required = true) String scopeId,
        @ParameterDescription(
            name = "formPropObj", 
            value = "key value json object holding form properties", 
            required = true,
            type = "object",
            properties = {FormProperty.class}) JSONObject formPropObj,
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name", 
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName
    ) throws Exception;

    /**
     * Identifies the form by numeric formId instead of the link names used to read or update it. A
     * caller holding only a link name therefore needs getForms first, whose description says it
     * returns form ids.
     */
    @FunctionDescription("Delete a form from an application")
    public JSONObject deleteForm(
        @ParameterDescription(
            name = "scopeId", 
            value = "the scope id", 
            required = true) String scopeId,
        @ParameterDescription(
            name= "formId", 
            value = "the form id which is being deleted", 
            type = "integer",
            required = true) Long formId
    ) throws Exception;

    /**
     * Takes scopeId, appLinkName and formLinkName, all required, which are the same identifiers,
     * in the same order, that addOrUpdateField takes after isAdd. It returns one JSONObject for
     * the whole form.
     */
    @FunctionDescription("Get fields for a form in an application")
    public JSONObject getFields(
        @ParameterDescription(
            name = "scopeId", 
            value = "the scope id", 
            required = true) String scopeId,
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name", 
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName
    ) throws Exception;

    /**
     * No parameter other than fieldPropObj names the field. When isAdd is false, the field to
     * update can only be identified inside that object, whose keys FormFieldProperty describes.
     */
    @FunctionDescription("Add  or update a field to a form in an application")
    public JSONObject addOrUpdateField(
        @ParameterDescription(
            name = "isAdd", 
            value = "true if adding a new field, false if updating an existing field", 
            required = true) boolean isAdd,
        @ParameterDescription(
            name = "scopeId", 
            value = "the scope id", 
            required = true) String scopeId,
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name", 
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "fieldPropObj", 
            value = "key value json object holding field properties", 
            required = true,
            type = "object",
            properties = {FormFieldProperty.class}) JSONObject fieldPropObj
    ) throws Exception;

    /**
     * Mixes identifiers: the form is given by numeric formId and the field by link name. No
     * application is named, so scopeId and formId alone have to locate the form.
     */
    @FunctionDescription("Delete a field from a form in an application")
    public JSONObject deleteField(
        @ParameterDescription(
            name = "scopeId", 
            value = "the scope id", 
            required = true) String scopeId,
        @ParameterDescription(
            name = "formId", 
            value = "the form id which is being deleted", 
            type = "integer",
            required = true) Long formId,
        @ParameterDescription(
            name = "fieldLinkName", 
            value = "the field link name", 
            required = true) String fieldLinkName
    ) throws Exception;

    /**
     * Takes both a numeric appId and an appLinkName for the application, plus a formLinkName that
     * its own description marks as not the report identifier. Reports are named by link name only
     * in getReportProperties and addOrUpdateReport.
     */
    @FunctionDescription("Get Reports for an application, returns formId, formLinkName, formDisplayName and other properties of forms present in given application")
    public JSONObject getReports(
        @ParameterDescription(
            name = "appId", 
            value = "the application id from which to get forms", 
            type = "integer",
            required = true) Long appId,
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name", 
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formLinkName", 
            value = "the form link name, Note this is not Report identifier", 
            required = true) String formLinkName
    ) throws Exception;

    /**
     * Finds a report by appId and reportLinkName alone, with no scope id or form name, so the
     * report link name has to be enough to locate it within the application.
     */
    @FunctionDescription("Get Report details for report link name")
    public JSONObject getReportProperties(
        @ParameterDescription(
            name = "appId", 
            value = "the application id from which to get forms", 
            type = "integer",
            required = true) Long appId,
        @ParameterDescription(
            name = "reportLinkName", 
            value = "the report link name", 
            required = true) String reportLinkName
    ) throws Exception;

    /**
     * The Java parameter reportLinkName is exposed as viewLinkName, and the keys of the property
     * object come from ViewProperty, so reports here are described in view terms. As in the form
     * and field calls, isAdd chooses between create and update.
     */
    @FunctionDescription("Add or Update a new Report in the application")
    public JSONObject addOrUpdateReport(
        @ParameterDescription(
            name = "isAdd", 
            value = "true if adding a new report, false if updating an existing report", 
            required = true) boolean isAdd,
        @ParameterDescription(
            name = "scopeId", 
            value = "the scope id", 
            required = true) String scopeId,
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name", 
            required = true) String appLinkName,
        @ParameterDescription(
            name = "viewLinkName", 
            value = "the report link name", 
            required = true) String reportLinkName,
        @ParameterDescription(
            name = "reportPropObj", 
            value = "key value json object holding report properties", 
            required = true,
            type = "object",
            properties = {ViewProperty.class}) JSONObject reportPropObj
    ) throws Exception;

    /**
     * There is no isAdd flag and no scope id here. Creating, updating and deleting form workflows
     * are separate methods, all keyed by appLinkName and formLinkName, with FormWorkflowProperty
     * describing the object's keys.
     */
    @FunctionDescription("Create form workflow for a form in an application")
    public JSONObject addFormWorkflow(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name",
            required = true) String formLinkName,
        @ParameterDescription(
            name = "formWorkflowPropObj",
            value = "key value json object holding form workflow properties",
            required = true,
            type = "object",
            properties = {FormWorkflowProperty.class}) JSONObject formWorkflowPropObj
    ) throws Exception;

    /**
     * workflowLinkName omits required = true, unlike the two link names before it, so its
     * ParameterDescription takes whatever default the annotation type declares. Its description
     * says it names one specific workflow out of the form's workflows.
     */
    @FunctionDescription("Get form workflows for a form in an application")
    public JSONObject getFormWorkflows(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "workflowLinkName",
            value = "link name of the specific form workflow") String workflowLinkName
    ) throws Exception;

    /**
     * Here workflowLinkName is required, unlike in getFormWorkflows. The property object uses the
     * same FormWorkflowProperty keys as on creation, so an object built for addFormWorkflow fits
     * this parameter too.
     */
    @FunctionDescription("Update form workflow for a form in an application")
    public JSONObject updateFormWorkflow(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "workflowLinkName",
            value = "the form workflow link name",
            required = true) String workflowLinkName,
        @ParameterDescription(
            name = "formWorkflowPropObj", 
            value = "key value json object holding form workflow properties",
            required = true,
            type = "object",
            properties = {FormWorkflowProperty.class}) JSONObject formWorkflowPropObj
    ) throws Exception;

    /**
     * Takes only the three link names and no property object. deleteAction, by contrast, needs the
     * whole workflow property object to find the action's parent.
     */
    @FunctionDescription("Delete form workflow for a form in an application")
    public JSONObject deleteFormWorkflow(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "workflowLinkName",
            value = "the form workflow link name", 
            required = true) String workflowLinkName
    ) throws Exception;

    /**
     * The external name actionPropObj differs from the Java name actionJson. Its description
     * allows an object or a list, but both the Java type and the annotation type are object, so a
     * list has to arrive wrapped inside a JSONObject.
     */
    @FunctionDescription("Add action to a form workflow in an application")
    public JSONObject addAction(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "workflowLinkName",
            value = "the form workflow link name", 
            required = true) String workflowLinkName,
        @ParameterDescription(
            name = "actionPropObj",
            value = "key value json object/list holding workflow action properties", 
            required = true,
            type = "object",
            properties = {WorkflowActionProperty.class}) JSONObject actionJson
    ) throws Exception;

    /**
     * Has the same parameters as addAction, in the same order, so the two differ only by name. No
     * action link name is passed, so the action to update can be identified only through
     * actionJson.
     */
    @FunctionDescription("Update a Action in a form workflow in an application")
    public JSONObject updateAction(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "workflowLinkName",
            value = "the form workflow link name", 
            required = true) String workflowLinkName,
        @ParameterDescription(
            name = "actionPropObj", 
            value = "key value json object/list holding workflow action properties", 
            required = true,
            type = "object",
            properties = {WorkflowActionProperty.class}) JSONObject actionJson
    ) throws Exception;

    /**
     * Unlike addAction and updateAction, there is no formLinkName or workflowLinkName. The parent
     * workflow arrives as a formWorkflowPropObj, and the action is named by identifierName, which
     * is exposed as actionLinkName.
     */
    @FunctionDescription("Delete a Action from a form workflow in an application")
    public JSONObject deleteAction(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name = "formWorkflowPropObj", 
            value = "key value json object holding form workflow properties",
            required = true,
            type = "object",
            properties = {FormWorkflowProperty.class}) JSONObject formWorkflowPropObj,
        @ParameterDescription(
            name = "actionLinkName", 
            value = "the link name of the action which is configured in the workflow",
            required = true) String identifierName
    ) throws Exception;

    /**
     * Works like addFormWorkflow but for blueprints: application and form link names plus an
     * object whose keys BlueprintProperty describes, with no scope id and no isAdd flag.
     */
    @FunctionDescription("Create blueprint for a form in an application")
    public JSONObject addBlueprint(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "blueprintPropObj",
            value = "key value json object holding blueprint properties",
            required = true,
            type = "object",
            properties = {BlueprintProperty.class}) JSONObject blueprintPropObj
    ) throws Exception;

    /**
     * The blueprint name is exposed as bpLinkName here but as blueprintLinkName in updateBlueprint
     * and deleteBlueprint, so the external name depends on the call. Like workflowLinkName in
     * getFormWorkflows, it omits required = true.
     */
    @FunctionDescription("Get blueprints for a form in an application")
    public JSONObject getBlueprints(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "bpLinkName",
            value = "link name of the specific blueprint") String blueprintLinkName
    ) throws Exception;

    /**
     * Targets one blueprint by the required blueprintLinkName and takes the new properties as a
     * BlueprintProperty object, the same shape addBlueprint accepts.
     */
    @FunctionDescription("Update blueprint for a form in an application")
    public JSONObject updateBlueprint(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "blueprintLinkName",
            value = "the blueprint link name",
            required = true) String blueprintLinkName,
        @ParameterDescription(
            name = "blueprintPropObj",
            value = "key value json object holding blueprint properties",
            required = true,
            type = "object",
            properties = {BlueprintProperty.class}) JSONObject blueprintPropObj
    ) throws Exception;

    /**
     * Needs only the application, form and blueprint link names. The transition and stage deletes
     * below instead take a blueprint property object to identify the blueprint.
     */
    @FunctionDescription("Delete blueprint for a form in an application")
    public JSONObject deleteBlueprint(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "blueprintLinkName",
            value = "the blueprint link name",
            required = true) String blueprintLinkName
    ) throws Exception;

    /**
     * Transitions are added under a blueprint named by link name. As with addAction, the
     * description allows an object or a list, but the parameter is a single JSONObject whose keys
     * TransitionProperty describes.
     */
    @FunctionDescription("Add transitions to a blueprint in an application")
    public JSONObject addTransition(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "blueprintLinkName",
            value = "the blueprint link name",
            required = true) String blueprintLinkName,
        @ParameterDescription(
            name = "transitionPropObj",
            value = "key value json object/list holding transition properties",
            required = true,
            type = "object",
            properties = {TransitionProperty.class}) JSONObject transitionPropObj
    ) throws Exception;

    /**
     * Has exactly the same parameter list as addTransition, and no transition link name is passed,
     * so the transition to change is identified only through transitionPropObj.
     */
    @FunctionDescription("Update a transition in a blueprint in an application")
    public JSONObject updateTransition(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "blueprintLinkName",
            value = "the blueprint link name",
            required = true) String blueprintLinkName,
        @ParameterDescription(
            name = "transitionPropObj",
            value = "key value json object/list holding transition properties",
            required = true,
            type = "object",
            properties = {TransitionProperty.class}) JSONObject transitionPropObj
    ) throws Exception;

    /**
     * Has no formLinkName. The blueprint is passed whole as blueprintPropObj and the transition by
     * transitionLinkName, the same shape deleteAction uses for workflows.
     */
    @FunctionDescription("Delete a transition from a blueprint in an application")
    public JSONObject deleteTransition(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name = "blueprintPropObj", 
            value = "key value json object holding blueprint properties",
            required = true,
            type = "object",
            properties = {BlueprintProperty.class}) JSONObject blueprintPropObj,
        @ParameterDescription(
            name = "transitionLinkName",
            value = "the transition link name",
            required = true) String transitionLinkName
    ) throws Exception;

    /**
     * The external name stagePropObj differs from the Java name stageJson. Stage keys follow
     * StageProperty, and the description's object-or-list wording again has to fit a single
     * JSONObject.
     */
    @FunctionDescription("Add a stage to a blueprint in an application")
    public JSONObject addBlueprintStage(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "blueprintLinkName",
            value = "the blueprint link name",
            required = true) String blueprintLinkName,
        @ParameterDescription(
            name = "stagePropObj",
            value = "key value json object/list holding stage properties",
            required = true,
            type = "object",
            properties = {StageProperty.class}) JSONObject stageJson
    ) throws Exception;

    /**
     * Has the same parameter list as addBlueprintStage. The stage being changed travels only
     * inside stageJson, because no stage name is passed as a separate argument.
     */
    @FunctionDescription("Update a stage in a blueprint in an application")
    public JSONObject updateBlueprintStage(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name= "formLinkName", 
            value = "the form link name", 
            required = true) String formLinkName,
        @ParameterDescription(
            name = "blueprintLinkName",
            value = "the blueprint link name",
            required = true) String blueprintLinkName,
        @ParameterDescription(
            name = "stagePropObj",
            value = "key value json object/list holding stage properties",
            required = true,
            type = "object",
            properties = {StageProperty.class}) JSONObject stageJson
    ) throws Exception;

    /**
     * The only delete that asks for a replacement: both stageName and replacementStageName are
     * required, and the description calls the latter the new stage to be associated. The blueprint
     * arrives as blueprintJson, exposed as blueprintPropObj.
     */
    @FunctionDescription("Delete a stage from a blueprint in an application")
    public JSONObject deleteBlueprintStage(
        @ParameterDescription(
            name = "appLinkName", 
            value = "the application link name",
            required = true) String appLinkName,
        @ParameterDescription(
            name = "blueprintPropObj", 
            value = "key value json object holding blueprint properties",
            required = true,
            type = "object",
            properties = {BlueprintProperty.class}) JSONObject blueprintJson,
        @ParameterDescription(
            name = "stageName",
            value = "name of the stage to be deleted",
            required = true) String stageName,
        @ParameterDescription(
            name = "replacementStageName",
            value = "new stage to be associated",
            required = true) String replacementStageName
    ) throws Exception;

    /**
     * Carries no FunctionDescription, although both parameters are described. The JSON comes
     * before the scope id, the reverse of addOrUpdateForm, addOrUpdateField and addOrUpdateReport,
     * which put scopeId ahead of their JSON object. apply_json is exposed as appJSON.
     */
    public JSONObject applyChanges(
        @ParameterDescription(
            name = "appJSON",
            value = "key value json for apply changes",
            required = true) JSONObject apply_json,
        @ParameterDescription(
            name = "scopeId",
            value = "scopeId of the user ",
            required = true) String scopeId
    ) throws Exception;

    /**
     * Neither the method nor its parameters carry descriptions. Both conversationId and executionId are
     * long, so swapping them still compiles and only fails at run time.
     */
    public JSONObject resumeAfterApply(long conversationId, long executionId, String applyChangesJSON, boolean confirmed) throws Exception;
}
