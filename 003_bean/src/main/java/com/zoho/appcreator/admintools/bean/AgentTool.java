/*
 * Declares operations over applications and their parts. The read methods list applications,
 * forms, fields and reports. The write methods add, update and delete forms, fields, reports,
 * blueprints, blueprint stages and transitions. Two further methods ask the user a question and
 * post the final answer. Each method except applyChanges carries a plain-language description.
 * Each parameter carries a name, a description and usually a required flag, and sometimes a type
 * hint. JSON object parameters also name a property class for the kind of object expected. Calls
 * chain through identifiers: ids and link names that one method reports are the inputs other
 * methods take. All methods return org.json values and may throw any Exception.
 */
package com.zoho.appcreator.admintools.bean;

import com.zoho.creator.edit.view.aiservice.view.ViewProperty;
import com.zoho.creator.edit.workflow.aiservice.BlueprintProperty;
import com.zoho.creator.edit.workflow.aiservice.StageProperty;
import com.zoho.creator.edit.workflow.aiservice.TransitionProperty;
import com.zoho.creator.form.aiservice.property.FormProperty;
import com.zoho.creator.form.aiservice.property.field.FormFieldProperty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementations must supply every method, since none has a default body. The interface holds no
 * state, so any ordering between calls comes only from the ids and link names that one call's
 * result supplies to the next.
 */
public interface AgentTool {

    /**
     * Takes a question and a context string, and both are flagged required. The annotated name
     * query differs from the Java name question, so renaming one side leaves the other unchanged.
     */
    @FunctionDescription("Function will return info or response from user when needed")
    public JSONObject getUserResponse(@ParameterDescription(name = "query", value = "The question or request for information from the user", required = true) String question,
                                      @ParameterDescription(name = "context", value = "Additional context or information to tailor the response", required = true) String context) throws Exception;

    /**
     * The annotated name final_answer uses an underscore while the Java parameter is finalAnswer.
     * The description asks for the answer alone, written as markdown.
     */
    @FunctionDescription("Update final answer to the user query")
    public JSONObject updateFinalAnswer(@ParameterDescription(name = "final_answer", value = "The final answer to the user query, just provide the answer alone as markdown syntax, which the user can easily understand.", required = true) String finalAnswer) throws Exception;

    /**
     * The only method here with no parameters and the only one returning a JSONArray rather than a
     * JSONObject. Nothing else takes an argument from outside, so it is where a caller starts in
     * order to find an application's id.
     */
    @FunctionDescription("Get applications")
    public JSONArray getApplications() throws Exception;

    /**
     * Takes the numeric appId, hinted as integer. Per its description it returns each form's id,
     * link name and display name. Those form ids are what deleteForm and deleteField take, and the
     * link names are what the other form and field methods take.
     */
    @FunctionDescription("Get forms for an application, returns formId, form Link Name, form Display Name and other properties of forms present in given application")
    public JSONObject getForms(@ParameterDescription(name = "appId", value = "the application id from which to get forms", type = "integer", required = true) Long appId) throws Exception;

    /**
     * Identifies the form by scopeId, appLinkName and formLinkName, the same three values
     * getFields uses, rather than by the numeric ids used elsewhere.
     */
    @FunctionDescription("Get all form properties of the given form in an application")
    public JSONObject getFormProperties(@ParameterDescription(name = "scopeId", value = "the scope id", required = true) String scopeId,
                                        @ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                        @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName) throws Exception;

    /**
     * One method covers both creation and update: isAdd true adds, and false updates the form
     * named by formLinkName. The properties arrive under the annotated name formPropObj, typed
     * object, with FormProperty as the property class. The Java parameter is called form and sits
     * between scopeId and appLinkName, an order that callers passing positional arguments must
     * keep.
     */
    @FunctionDescription("Add or Update a form to an application")
    public JSONObject addOrUpdateForm(@ParameterDescription(name = "isAdd", value = "true if adding a new form, false if updating an existing form", required = true) boolean isAdd,
                                      @ParameterDescription(name = "scopeId", value = "the scope id", required = true) String scopeId,
                                      @ParameterDescription(name = "formPropObj", value = "key value json object holding form properties", required = true, type = "object", properties = FormProperty.class) JSONObject form,
                                      @ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                      @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName) throws Exception;

    /**
     * Deletion works by numeric formId, hinted integer, within scopeId, unlike addOrUpdateForm,
     * which uses link names. A caller holding only a link name therefore has to look the id up
     * through getForms first.
     */
    @FunctionDescription("Delete a form from an application")
    public JSONObject deleteForm(@ParameterDescription(name = "scopeId", value = "the scope id", required = true) String scopeId,
                                 @ParameterDescription(name = "formId", value = "the form id which is being deleted", type = "integer", required = true) Long formId) throws Exception;

    /**
     * Addressed by the same three values as getFormProperties: scopeId, appLinkName and
     * formLinkName.
     */
    @FunctionDescription("Get fields for a form in an application")
    public JSONObject getFields(@ParameterDescription(name = "scopeId", value = "the scope id", required = true) String scopeId,
                                @ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName) throws Exception;

    /**
     * Mirrors addOrUpdateForm, with isAdd selecting add or update. Here, though, the properties
     * object comes last, is annotated fieldPropObj and names FormFieldProperty as its property
     * class.
     */
    @FunctionDescription("Add  or update a field to a form in an application")
    public JSONObject addOrUpdateField(@ParameterDescription(name = "isAdd", value = "true if adding a new field, false if updating an existing field", required = true) boolean isAdd,
                                       @ParameterDescription(name = "scopeId", value = "the scope id", required = true) String scopeId,
                                       @ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                       @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                       @ParameterDescription(name = "fieldPropObj", value = "key value json object holding field properties", required = true, type = "object", properties = FormFieldProperty.class) JSONObject field) throws Exception;

    /**
     * Mixes addressing styles: the form is named by its numeric formId, while the field is named
     * by fieldLinkName.
     */
    @FunctionDescription("Delete a field from a form in an application")
    public JSONObject deleteField(@ParameterDescription(name = "scopeId", value = "the scope id", required = true) String scopeId,
                                  @ParameterDescription(name = "formId", value = "the form id which is being deleted", type = "integer", required = true) Long formId,
                                  @ParameterDescription(name = "fieldLinkName", value = "the field link name", required = true) String fieldLinkName) throws Exception;

    /**
     * Needs appId together with appLinkName and formLinkName. The formLinkName description warns
     * that it is not the report identifier; that role belongs to the reportLinkName taken by
     * getReportProperties.
     */
    @FunctionDescription("Get Reports for an application, returns formId, formLinkName, formDisplayName and other properties of forms present in given application")
    public JSONObject getReports(@ParameterDescription(name = "appId", value = "the application id from which to get forms", type = "integer", required = true) Long appId,
                                 @ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                 @ParameterDescription(name = "formLinkName", value = "the form link name, Note this is not Report identifier", required = true) String formLinkName) throws Exception;

    /**
     * Looks up a report by appId and reportLinkName alone, with no scopeId or form link name.
     */
    @FunctionDescription("Get Report details for report link name")
    public JSONObject getReportProperties(@ParameterDescription(name = "appId", value = "the application id from which to get forms", type = "integer", required = true) Long appId,
                                          @ParameterDescription(name = "reportLinkName", value = "the report link name", required = true) String reportLinkName) throws Exception;

    /**
     * isAdd again chooses between adding and updating. The report is named viewLinkName in both
     * the Java code and the annotation. Its properties use ViewProperty as the property class.
     */
    @FunctionDescription("Add or Update a new Report in the application")
    public JSONObject addOrUpdateReport(@ParameterDescription(name = "isAdd", value = "true if adding a new report, false if updating an existing report", required = true) boolean isAdd,
                                        @ParameterDescription(name = "scopeId", value = "the scope id", required = true) String scopeId,
                                        @ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                        @ParameterDescription(name = "viewLinkName", value = "the report link name", required = true) String viewLinkName,
                                        @ParameterDescription(name = "reportPropObj", value = "key value json object holding report properties", required = true, type = "object", properties = ViewProperty.class) JSONObject reportPropObj) throws Exception;
    /**
     * Blueprint methods take no scopeId. A blueprint is located by appLinkName and formLinkName,
     * and its properties name BlueprintProperty as their class. Creation takes no blueprint link
     * name parameter.
     */
    @FunctionDescription("Create blueprint for a form in an application")
    public JSONObject addBlueprint(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                   @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                   @ParameterDescription(name = "blueprintPropObj", value = "key value json object holding blueprint properties", required = true, type = "object", properties = BlueprintProperty.class) JSONObject blueprintPropObj) throws Exception;

    /**
     * bpLinkName is the only parameter in this interface that sets no required flag; every other
     * parameter sets required to true.
     */
    @FunctionDescription("Get blueprints for a form in an application")
    public JSONObject getBlueprints(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                    @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                    @ParameterDescription(name = "bpLinkName", value = "link name of the specific blueprint") String bpLinkName) throws Exception;

    /**
     * Unlike addBlueprint, update names its target explicitly through blueprintLinkName as well as
     * the application and form link names.
     */
    @FunctionDescription("Update blueprint for a form in an application")
    public JSONObject updateBlueprint(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                      @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                      @ParameterDescription(name = "blueprintLinkName", value = "the blueprint link name", required = true) String blueprintLinkName,
                                      @ParameterDescription(name = "blueprintPropObj", value = "key value json object holding blueprint properties", required = true, type = "object", properties = BlueprintProperty.class) JSONObject blueprintPropObj) throws Exception;

    /**
     * Takes the same three link names as updateBlueprint but no properties object.
     */
    @FunctionDescription("Delete blueprint for a form in an application")
    public JSONObject deleteBlueprint(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                      @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                      @ParameterDescription(name = "blueprintLinkName", value = "the blueprint link name", required = true) String blueprintLinkName) throws Exception;

    /**
     * Transitions are added under a blueprint named by appLinkName, formLinkName and
     * blueprintLinkName. Their properties name TransitionProperty as the property class.
     */
    @FunctionDescription("Add transitions to a blueprint in an application")
    public JSONObject addTransition(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                    @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                    @ParameterDescription(name = "blueprintLinkName", value = "the blueprint link name", required = true) String blueprintLinkName,
                                    @ParameterDescription(name = "transitionPropObj", value = "key value json object/list holding transition properties", required = true, type = "object", properties = TransitionProperty.class) JSONObject transitionPropObj) throws Exception;

    /**
     * Same parameter shape as addTransition, with no separate transition link name parameter
     * alongside transitionPropObj.
     */
    @FunctionDescription("Update a transition in a blueprint in an application")
    public JSONObject updateTransition(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                       @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                       @ParameterDescription(name = "blueprintLinkName", value = "the blueprint link name", required = true) String blueprintLinkName,
                                       @ParameterDescription(name = "transitionPropObj", value = "key value json object/list holding transition properties", required = true, type = "object", properties = TransitionProperty.class) JSONObject transitionPropObj) throws Exception;

    /**
     * Takes the blueprint's properties object in place of formLinkName and blueprintLinkName, and
     * names the transition with transitionLinkName.
     */
    @FunctionDescription("Delete a transition from a blueprint in an application")
    public JSONObject deleteTransition(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                       @ParameterDescription(name = "blueprintPropObj", value = "key value json object holding blueprint properties", required = true, type = "object", properties = BlueprintProperty.class) JSONObject blueprintPropObj,
                                       @ParameterDescription(name = "transitionLinkName", value = "the transition link name", required = true) String transitionLinkName) throws Exception;

    /**
     * Stage methods follow the transition pattern: add and update address the blueprint by three
     * link names, and their properties name StageProperty as the property class.
     */
    @FunctionDescription("Add a stage to a blueprint in an application")
    public JSONObject addBlueprintStage(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                        @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                        @ParameterDescription(name = "blueprintLinkName", value = "the blueprint link name", required = true) String blueprintLinkName,
                                        @ParameterDescription(name = "stagePropObj", value = "key value json object/list holding stage properties", required = true, type = "object", properties = StageProperty.class) JSONObject stagePropObj) throws Exception;

    /**
     * Same parameters as addBlueprintStage, with no separate stage name parameter.
     */
    @FunctionDescription("Update a stage in a blueprint in an application")
    public JSONObject updateBlueprintStage(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                           @ParameterDescription(name = "formLinkName", value = "the form link name", required = true) String formLinkName,
                                           @ParameterDescription(name = "blueprintLinkName", value = "the blueprint link name", required = true) String blueprintLinkName,
                                           @ParameterDescription(name = "stagePropObj", value = "key value json object/list holding stage properties", required = true, type = "object", properties = StageProperty.class) JSONObject stagePropObj) throws Exception;

    /**
     * Deleting a stage requires replacementStageName as well as stageName, and both are flagged
     * required. As with deleteTransition, the blueprint is passed as a BlueprintProperty object
     * rather than by link names.
     */
    @FunctionDescription("Delete a stage from a blueprint in an application")
    public JSONObject deleteBlueprintStage(@ParameterDescription(name = "appLinkName", value = "the application link name", required = true) String appLinkName,
                                           @ParameterDescription(name = "blueprintPropObj", value = "key value json object holding blueprint properties", required = true, type = "object", properties = BlueprintProperty.class) JSONObject blueprintPropObj,
                                           @ParameterDescription(name = "stageName", value = "name of the stage to be deleted", required = true) String stageName,
                                           @ParameterDescription(name = "replacementStageName", value = "new stage to be associated", required = true) String replacementStageName) throws Exception;

    /**
     * The only method without a FunctionDescription annotation, though both its parameters are
     * still annotated. appJSON comes before scopeId, the reverse of the scopeId-first order in the
     * form and field methods.
     */
    public JSONObject applyChanges(@ParameterDescription(name = "appJSON", value = "key value json for apply changes", required = true) JSONObject appJSON,
                                   @ParameterDescription(name = "scopeId", value = "scopeId of the user ", required = true) String scopeId) throws Exception;

}
