/*
 * Builds the JSON replies for the tools an agent calls while it edits an application: read tools
 * describe apps, forms, fields, reports and blueprints, and write tools check a proposed property
 * object before returning an action descriptor. Form, field and report writes only check the input
 * against the LLMProperty maps and return a descriptor carrying action, componentType,
 * componentName and status; they change nothing. Blueprint, stage and transition writes call the
 * workflow services and record the edited blueprint through
 * BlueprintAIEditImpl.addUpdatedComponentToJSON. getBlueprintPropJSON reads those pending edits
 * back before it falls back to stored rows, so later blueprint calls build on earlier ones.
 * applyChanges hands the collected change JSON to ApplicationService and then clears the pending
 * blueprint edits. Checks that fail return a JSON object with status "failure" instead of
 * throwing, but many lookups can still throw.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.deluge.dszip.ComponentMetadataConstants.ComponentStatus;
import com.zoho.creator.deluge.populate.TreeWalker;
import com.zoho.creator.ds.aiservice.beanfiller.ApplicationService;
import com.zoho.creator.edit.application.bean.ApplicationBean;
import com.zoho.creator.edit.form.bean.FormBean;
import com.zoho.creator.edit.form.bean.FormComponentBean;
import com.zoho.creator.edit.form.bean.NumberComponentBean;
import com.zoho.creator.edit.form.bean.SingleLineComponentBean;
import com.zoho.creator.edit.util.BeanCreationUtil;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.edit.view.aiservice.view.ViewProperty;
import com.zoho.creator.edit.view.aiservice.viewconfig.ViewConfigProperty;
import com.zoho.creator.edit.workflow.aiservice.BlueprintAIEditImpl;
import com.zoho.creator.edit.workflow.aiservice.BlueprintProperty;
import com.zoho.creator.edit.workflow.aiservice.BlueprintService;
import com.zoho.creator.edit.workflow.aiservice.BlueprintStageService;
import com.zoho.creator.edit.workflow.aiservice.StageProperty;
import com.zoho.creator.edit.workflow.aiservice.TransitionProperty;
import com.zoho.creator.edit.workflow.aiservice.TransitionService;
import com.zoho.creator.entitymodel.appcreator.AppCreator_Views;
import com.zoho.creator.entitymodel.appcreator.App_Environment;
import com.zoho.creator.entitymodel.appcreator.WebApplication;
import com.zoho.creator.form.aiservice.FormFieldService;
import com.zoho.creator.form.aiservice.FormService;
import com.zoho.creator.form.aiservice.property.FormProperty;
import com.zoho.creator.form.aiservice.property.field.FormFieldProperty;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.metaobject.ZCAccount;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.llm_interface.agent.LLMProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AgentTool with no instance fields, so every call depends only on its arguments, the
 * static component-type map and the state held by the services it calls.
 */
public class AgentToolImpl implements AgentTool
{
	private static final Logger LOGGER = Logger.getLogger(AgentToolImpl.class.getName());
	/**
	 * Echoes the agent's reasoning text back with status "success"; nothing is stored or logged.
	 */
	public JSONObject updateReasoning(String reasoningThought) {
        JSONObject reasoning = new JSONObject();
        reasoning.put("reasoningThought", reasoningThought);
        reasoning.put("status", "success");
        return reasoning;
    }
	
	
	/**
	 * Only packages the query and context under action "getUserResponse"; it neither waits for nor
	 * reads a reply.
	 */
	public JSONObject getUserResponse(String query,String context)throws Exception
	{
		JSONObject userInput = new JSONObject();
		userInput.put("action","getUserResponse");
		userInput.put("query",query);
		userInput.put("context",context);
		return userInput;
	}
	
	
	/**
	 * Wraps the answer under "content" only; unlike the other tools this reply carries no status
	 * key.
	 */
	public JSONObject updateFinalAnswer(String final_answer)throws Exception
	{
		JSONObject finalAnswer = new JSONObject();
		finalAnswer.put("content",final_answer);
		return finalAnswer;
	}
	
	/**
	 * Collects the getMethodNameIdentifier of each property marked isRequiredForAdd whose
	 * identifier is not a key of propertyObject, so the input must use identifiers, not map keys.
	 * Returns null when nothing is missing, which is why callers test for non-null. Example: if
	 * only "display_name" is required and the input is {}, the reply lists ["display_name"] with
	 * status "failure". The order of the list follows HashMap iteration and is not fixed.
	 */
	private JSONObject validateRequiredProperties(JSONObject propertyObject, HashMap<String,LLMProperty<?>> properties)
	{
		JSONArray missingProperties = new JSONArray();
		for(String propertyKey: properties.keySet()){
			LLMProperty<?> property = properties.get(propertyKey);
			if(property.isRequiredForAdd() && !propertyObject.has(property.getMethodNameIdentifier())){
				missingProperties.put(property.getMethodNameIdentifier());
			}
		}
		if(!missingProperties.isEmpty()){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("Missing required properties",missingProperties);
			errorResponse.put("reason","These properties are required for adding a form and are missing.");
			errorResponse.put("status", "failure");
			return errorResponse;
		}
		return null;
	}
	
	/**
	 * Same scan as validateRequiredProperties but driven by isRequiredForUpdate, so an update may
	 * leave out fields that an add needs. Returns null when every required identifier is present.
	 */
	private JSONObject validateRequiredPropertiesForUpdate(JSONObject propertyObject, HashMap<String,LLMProperty<?>> properties)
	{
		JSONArray missingProperties = new JSONArray();
		for(String propertyKey: properties.keySet()){
			LLMProperty<?> property = properties.get(propertyKey);
			if(property.isRequiredForUpdate() && !propertyObject.has(property.getMethodNameIdentifier())){
				missingProperties.put(property.getMethodNameIdentifier());
			}
		}
		if(!missingProperties.isEmpty()){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("Missing required properties",missingProperties);
			errorResponse.put("reason","These properties are required for updating this component and are missing.");
			errorResponse.put("status", "failure");
			return errorResponse;
		}
		return null;
	}
	
	
	/**
	 * Looks only at keys present in propertyObject that are known properties and reports each
	 * declared dependency that is absent, keyed by dependency name with its description as value.
	 * Unknown keys are ignored, and only presence is tested, never the value. Example: input
	 * {"a":1} where "a" depends on "b" gives missingDependencies {"b": description of b}. A
	 * dependency shared by several keys appears once because JSONObject keys overwrite.
	 */
	private JSONObject checkMissingDependencies(JSONObject propertyObject, HashMap<String, LLMProperty<?>> properties){
		JSONObject missingDependencies = new JSONObject();
		Set<String> keys = propertyObject.keySet();
		for(String key : keys){
			LLMProperty<?> property = properties.get(key);
			if(property != null && property.getDependencies() != null && !property.getDependencies().isEmpty()){
				for(String dependency : property.getDependencies()){
					if(!propertyObject.has(dependency)){
						String description = properties.get(dependency).getDescription();
						missingDependencies.put(dependency,description);
					}
				}
			}
		}
		if(!missingDependencies.isEmpty()){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("missingDependencies", missingDependencies);
			errorResponse.put("reason","dependent properties are missing.");
			errorResponse.put("status", "failure");
			return errorResponse;
		}
		return null;
	}
	
	/**
	 * Checks the dependencies of one named property only and ignores every other key in
	 * propertyObject; addOrUpdateReport uses it for the config base property of a report. Returns
	 * null when the property is unknown, has no dependencies or has all of them present.
	 */
	private JSONObject checkMissingDependencies(JSONObject propertyObject, HashMap<String, LLMProperty<?>> properties, String propertyKey){
		JSONObject missingDependencies = new JSONObject();
		Set<String> keys = propertyObject.keySet();
		LLMProperty<?> property = properties.get(propertyKey);
		if(property != null && property.getDependencies() != null && !property.getDependencies().isEmpty()){
			for(String dependency : property.getDependencies()){
				if(!propertyObject.has(dependency)){
					String description = properties.get(dependency).getDescription();
					missingDependencies.put(dependency,description);
				}
			}
		}
		if(!missingDependencies.isEmpty()){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("missingDependencies", missingDependencies);
			errorResponse.put("reason","dependent properties are missing.");
			errorResponse.put("status", "failure");
			return errorResponse;
		}
		return null;
	}
	
	
	/**
	 * The failure object is built before the loop and returned at the first bad entry, so only one
	 * missingParameter is ever reported. Which one is reported depends on the map's iteration
	 * order. Returns null when all values pass.
	 */
	private JSONObject validateRequiredParams(Map<String, Object> params) 
	{
	    JSONObject errorResponse = new JSONObject();
        errorResponse.put("status", "failure");
        errorResponse.put("reason", "Invalid input parameters");
        
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String paramName = entry.getKey();
            Object paramValue = entry.getValue();
            
            // Null, an empty String and a Long equal to 0 count as missing; an Integer 0 or a
            // blank but non-empty string passes.
            if (paramValue == null || 
                (paramValue instanceof String && ((String) paramValue).isEmpty()) ||
                (paramValue instanceof Long && ((Long) paramValue) == 0)) {
                errorResponse.put("missingParameter", paramName);
                return errorResponse;
            }
        }
        
        return null;
    }
	
	/**
	 * Maps integer component type codes to the dataType names that getFieldObject reports; codes
	 * not listed have no entry.
	 */
	private static final Map<Integer,String> COMPONENT_TYPE_TO_FIELDNAME_MAP = new HashMap<>();
    
    static {
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(1, "text");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(3, "textarea");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(4, "email");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(5, "number");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(8, "phone");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(6, "currency");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(7, "percentage");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(9, "checkbox");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(10, "date");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(11, "time");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(12, "select");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(13, "multi_select");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(18, "file_upload");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(20, "image");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(21, "url");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(22, "date_time");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(24, "rich_text_area");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(31, "auto_number");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(33, "name");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(34, "address");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(36, "signature");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(42, "barcode");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(137, "audio");
        COMPONENT_TYPE_TO_FIELDNAME_MAP.put(138, "video");
    }

    /**
     * Returns null for any code not in the map, and getFieldObject then leaves dataType out.
     */
    public static String getFieldNameByComponentType(int componentType) {
        return COMPONENT_TYPE_TO_FIELDNAME_MAP.get(componentType);
    }


	/**
	 * Lists the account's production apps that pass the filter below as objects with app_id,
	 * app_name and app_link_name. Any exception while fetching is logged and gives an empty array
	 * instead of propagating.
	 */
	@Override
	public JSONArray getApplications()
	{
		JSONArray apps = new JSONArray();
		List<WebApplication> allAccountApps = new ArrayList<>();
		try{
			ZCAccount creatorApps = MetaManagerBeanImpl.getInstance().getAccount();
			allAccountApps = creatorApps.getProductionApps().stream().filter(app -> {
				// Only apps whose getAppType is 1 are listed.
				if(app.getAppType() != 1){
					return false;
				}
				// Apps with environments are listed only if some environment no longer needs setup
				if(app.getChildEntities("App_Environment", new String[]{"APPLICATION_ID"}).hasNext()){
					// Passes when at least one App_Environment row has a status other than
					// SETUP_REQUIRED.
					return app.getChildEntities("App_Environment", "APPLICATION_ID", App_Environment.statusNotEqual(Integer.valueOf(EnvironmentUtil.AppEnvStatus.SETUP_REQUIRED.getIntValue()))).hasNext();
				}
				return true;
			}).collect(Collectors.toList());
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Error while fetching apps", e);
		}
		// After a failed fetch allAccountApps is still the empty list, so the loop adds nothing.
		for(WebApplication webApp : allAccountApps){
			JSONObject eachAppJson = new JSONObject();
			// The id is written as a String, which is the form getAppId returns.
			eachAppJson.put("app_id",String.valueOf(webApp.getApplicationId()));
			eachAppJson.put("app_name",webApp.getApplicationName());
			eachAppJson.put("app_link_name",webApp.getLinkName());
			apps.put(eachAppJson);
		}
		return apps;
	}
	
	/**
	 * Linear search over getApplications, so only apps that pass its filters can be found; the
	 * first matching link name wins and "" means no match.
	 */
	public String getAppId(String appLinkName) throws Exception
	{
		JSONArray apps = getApplications();
		for(int i=0;i<apps.length();i++){
			JSONObject app = apps.getJSONObject(i);
			if(app.getString("app_link_name").equals(appLinkName)){
				return app.getString("app_id");
			}
		}
		return "";
	}
	
	/**
	 * Lists every form of the app found by numeric id, with id, display name, link name, success
	 * message and captcha option. A missing app is not turned into a failure reply here; whatever
	 * getApplication throws propagates.
	 */
	public JSONObject getForms(Long appId)throws Exception
	{
		JSONObject jsonObject =new JSONObject();
		ZCApplication zcApplication=CPAImplUtil.MMB.getApplication(appId);
		Iterator<ZCForm> formIterator=zcApplication.getForms();
		JSONArray formsAry=new JSONArray();
		while(formIterator.hasNext())
		{
			ZCForm zcForm=formIterator.next();
			JSONObject formObject=new JSONObject();
			formObject.put("formId",zcForm.getFormEntity().getFormId());
			formObject.put("formName",zcForm.getDisplayName());
			formObject.put("formLinkName",zcForm.getLinkName());
			formObject.put("successMessage",zcForm.getSuccessMessage());
			formObject.put("isCaptchaEnabled",zcForm.getCaptchaOption());
			formsAry.put(formObject);
		}
		jsonObject.put("forms",formsAry);
		return jsonObject;
	}
	
	/**
	 * Delegates to FormService scoped by scopeId. Only MissingMetaObjectException becomes a
	 * failure reply; a non-numeric scopeId makes Long.valueOf throw NumberFormatException before
	 * the service is built.
	 */
	@Override
	public JSONObject getFormProperties(String scopeId, String appLinkName, String formLinkName)throws Exception
	{
		try{
			return new FormService(Long.valueOf(scopeId)).getAllProperties(appLinkName, formLinkName);
		}catch(MissingMetaObjectException e){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("reason",e.getMessage());
			errorResponse.put("status", "failure");
			return errorResponse;
		}
	}

	/**
	 * Required properties are checked first (add or update set, chosen by isAdd), then
	 * dependencies, and the first failure is returned. On success nothing is written; the
	 * descriptor carries formPropObj and puts component_status on the outer object, not inside
	 * formPropObj.
	 */
	@Override
	public JSONObject addOrUpdateForm(boolean isAdd, String scopeId, JSONObject formPropObj, String appLinkName, String formLinkName) throws Exception 
	{
		JSONObject errorResponse = isAdd ? validateRequiredProperties(formPropObj,FormProperty.PROPERTIES) : validateRequiredPropertiesForUpdate(formPropObj,FormProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(formPropObj,FormProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		JSONObject addFormProperties = new JSONObject();
		if(isAdd){
			addFormProperties.put("component_status", ComponentStatus.ADDED.toString());
			addFormProperties.put("action","addForm");
		}else{
			addFormProperties.put("component_status", ComponentStatus.MODIFIED.toString());
			addFormProperties.put("action","updateForm");
		}
		addFormProperties.put("appLinkName",appLinkName);
		addFormProperties.put("formLinkName",formLinkName);
		addFormProperties.put("formPropObj",formPropObj);
		addFormProperties.put("componentType","form");
		// componentName falls back to formLinkName when the proposal has no display_name.
		addFormProperties.put("componentName",formPropObj.has("display_name") ? formPropObj.getString("display_name") : formLinkName);
		addFormProperties.put("status","success");
		return addFormProperties;
	}
	
	
	/**
	 * Only the dependency check runs here, with no required-property check, and the descriptor
	 * carries no component_status.
	 */
	public JSONObject updateForm(String scopeId, JSONObject formPropObj, String appLinkName, String formLinkName) throws Exception 
	{
		JSONObject missingDependencies = checkMissingDependencies(formPropObj,FormProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		JSONObject updateFormProperties = new JSONObject();
		updateFormProperties.put("action","updateForm");
		updateFormProperties.put("appLinkName",appLinkName);
		updateFormProperties.put("formLinkName",formLinkName);
		updateFormProperties.put("formPropObj",formPropObj);
		updateFormProperties.put("componentType","form");
		updateFormProperties.put("componentName",formPropObj.has("display_name") ? formPropObj.getString("display_name") : formLinkName);
		updateFormProperties.put("status","success");
		return updateFormProperties;
	}
	
	/**
	 * Loads the form only to report its link and display names; no deletion happens here. An
	 * unknown formId fails in getForm or the cast instead of giving a failure reply.
	 */
	public JSONObject deleteForm(String scopeId, Long formId)throws Exception
	{
		ZCForm formMeta = (ZCForm)MetaManagerBeanImpl.getInstance().getForm(formId);
		JSONObject deleteFormResp = new JSONObject();
		deleteFormResp.put("action","deleteForm");
		deleteFormResp.put("formId",formId);
		deleteFormResp.put("formLinkName",formMeta.getLinkName());
		deleteFormResp.put("componentType","form");
		deleteFormResp.put("componentName",formMeta.getDisplayName());
		deleteFormResp.put("status","success");
		return deleteFormResp;
	}
	
	
	/**
	 * Builds the FormBean, removes the built-in components and turns each remaining component into
	 * a field object through getFieldObject. A MissingMetaObjectException gives a failure reply;
	 * other exceptions are only logged.
	 */
	public JSONObject getFields(String scopeId, String appLinkName, String formLinkName)throws Exception
	{
		JSONObject fields = new JSONObject();
		JSONArray fieldsArray = new JSONArray();
		FormBean formBean = null;
		try{
			formBean = BeanCreationUtil.getFormBean(scopeId, appLinkName, formLinkName, null, true);
		}catch(MissingMetaObjectException e)
		{	
			LOGGER.log(Level.SEVERE,"getFields MissingMetaObjectException",e);
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("reason",e.getMessage());
			errorResponse.put("status", "failure");
			return errorResponse;
		}catch(Exception e)
		{	
			LOGGER.log(Level.SEVERE,"getFields Exception",e);
		}
		HashMap<String,FormComponentBean> formComponents = formBean.getFormComponents();
		// Link names of built-in components that are not user fields and must not be listed.
		String[] systemFormComponents = new String[]{
			"Modified_User",
			"Added_User",
			"Modified_Time",
			"Added_Time",
			"Section",
			"Record_Status",
			"ID",
			"submit",
			"update",
			"cancel",
			"reset"
			};
		Set<String> formFields = formComponents.keySet();
		// Removing from the keySet view also removes these entries from the map that
		// getFormComponents returned, so the loop below sees only user fields.
		List.of(systemFormComponents).forEach(formFields::remove);
		// Output order follows the map's key order, not sequence_number; callers can sort by the
		// sequence_number each field carries.
		for(String key : formFields){
			FormComponentBean formComponent = formComponents.get(key);
			JSONObject fieldObject = getFieldObject(formComponent);
			fieldsArray.put(fieldObject);
		}
		
		fields.put("fields", fieldsArray);
		return fields;
	}
	

	/**
	 * Validates in the same order as addOrUpdateForm. The outer descriptor is always MODIFIED
	 * because the form changes, while the caller's fieldPropObj is itself marked ADDED or
	 * MODIFIED; the argument is changed in place.
	 */
	@Override
	public JSONObject addOrUpdateField(boolean isAdd, String scopeId, String appLinkName, String formLinkName, JSONObject fieldPropObj) throws Exception
	{
		JSONObject errorResponse = isAdd ? validateRequiredProperties(fieldPropObj,FormFieldProperty.PROPERTIES) : validateRequiredPropertiesForUpdate(fieldPropObj,FormFieldProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(fieldPropObj,FormFieldProperty.PROPERTIES);
        if(missingDependencies != null){
            return missingDependencies;
        }
		JSONObject addFieldProperties = new JSONObject();
		addFieldProperties.put("component_status",ComponentStatus.MODIFIED.toString());
		if(isAdd){
			fieldPropObj.put("component_status",ComponentStatus.ADDED.toString());
			addFieldProperties.put("action","add_fields");
		}else{
			fieldPropObj.put("component_status",ComponentStatus.MODIFIED.toString());
			addFieldProperties.put("action","update_fields");
		}
		addFieldProperties.put("appLinkName",appLinkName);
		addFieldProperties.put("formLinkName",formLinkName);
		// fieldPropObj must contain link_name, otherwise getString throws JSONException.
		addFieldProperties.put("fieldLinkName",fieldPropObj.getString("link_name"));
		addFieldProperties.put("fieldPropObj",fieldPropObj);
		addFieldProperties.put("componentType","field");
		addFieldProperties.put("componentName",fieldPropObj.has("display_name") ? fieldPropObj.getString("display_name") : fieldPropObj.getString("link_name"));
		addFieldProperties.put("status","success");
		return addFieldProperties;
	}
	
	/**
	 * Only the dependency check runs before the caller's fieldPropObj is marked MODIFIED in place.
	 * fieldLinkName comes from the parameter, but the componentName fallback reads link_name from
	 * fieldPropObj, so an object with neither display_name nor link_name makes getString throw.
	 */
	public JSONObject updateField(String scopeId, String appLinkName, String formLinkName, String fieldLinkName, JSONObject fieldPropObj) throws Exception
	{
		JSONObject missingDependencies = checkMissingDependencies(fieldPropObj,FormFieldProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		fieldPropObj.put("component_status",ComponentStatus.MODIFIED.toString());
		
		JSONObject updateFieldProperties = new JSONObject();
		updateFieldProperties.put("component_status",ComponentStatus.MODIFIED.toString());
		updateFieldProperties.put("action","update_fields");
		updateFieldProperties.put("appLinkName",appLinkName);
		updateFieldProperties.put("formLinkName",formLinkName);
		updateFieldProperties.put("fieldLinkName",fieldLinkName);
		updateFieldProperties.put("fieldPropObj",fieldPropObj);
		updateFieldProperties.put("componentType","field");
		updateFieldProperties.put("componentName",fieldPropObj.has("display_name") ? fieldPropObj.getString("display_name") : fieldPropObj.getString("link_name"));
		updateFieldProperties.put("status","success");
		return updateFieldProperties;
	}
	
	/**
	 * Resolves the field's display name only to label the reply; nothing is deleted here. Any
	 * exception during the lookup gives a failure reply, with the text under "message" rather than
	 * "reason".
	 */
	public JSONObject deleteField(String scopeId, Long formId, String fieldLinkName)throws Exception
	{
		String displayName = null;
		try{
			ZCForm formMeta = (ZCForm)MetaManagerBeanImpl.getInstance().getForm(formId);
			displayName = new FormFieldService(Long.valueOf(scopeId)).getDisplayName(formMeta.getApplicationMeta().getApplicationLinkName(), formMeta.getLinkName(), fieldLinkName);
		}catch(Exception e){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("status","failure");
			errorResponse.put("message",e.getMessage());
			return errorResponse;
		}
		JSONObject deleteFieldResp = new JSONObject();
		deleteFieldResp.put("action","deleteField");
		deleteFieldResp.put("formId",formId);
		deleteFieldResp.put("fieldLinkName",fieldLinkName);
		deleteFieldResp.put("componentType","field");
		// A null display name from the service falls back to the field link name.
		deleteFieldResp.put("componentName",displayName != null ? displayName : fieldLinkName);
		deleteFieldResp.put("status","success");
		return deleteFieldResp;
	}
	
	/**
	 * Copies the common field attributes, then adds type-specific ones. The two instanceof blocks
	 * are independent, so a bean matching both would have initialValue, defaultValue and maxLength
	 * overwritten by the single-line values.
	 */
	private static JSONObject getFieldObject(FormComponentBean formComponent){
		JSONObject fieldObject = new JSONObject();
		fieldObject.put("fieldId",formComponent.getFormComponentId());
		fieldObject.put("fieldLinkName",formComponent.getLabelName());
		fieldObject.put("fieldName",formComponent.getDisplayName());
		// A type code missing from COMPONENT_TYPE_TO_FIELDNAME_MAP leaves dataType out.
		String componentType = getFieldNameByComponentType(formComponent.getComponentType());
		if(componentType != null){
			fieldObject.put("dataType",componentType);
		}
		fieldObject.put("isRequired",formComponent.getIsMandatory());
		fieldObject.put("isUnique",formComponent.getIsUnique());
		fieldObject.put("isPii",formComponent.getIsPii());
		fieldObject.put("isQrcode",formComponent.getIsQrcode());
		fieldObject.put("isBarcode",formComponent.getIsBarcode());
		fieldObject.put("isEncrypted",formComponent.getIsEncrypted());
		fieldObject.put("isHealthInfo",formComponent.getIsEphi());
		fieldObject.put("descriptionType",formComponent.getDescriptionType());
		fieldObject.put("description",formComponent.getDescription());
		fieldObject.put("fieldSize",formComponent.getFieldSize());
		fieldObject.put("sequence_number",formComponent.getSequenceNumber());
		if(formComponent instanceof NumberComponentBean){
			NumberComponentBean numberComponent = (NumberComponentBean)formComponent;
			// org.json's put removes a key when given null, so a null value becomes "" and the key
			// stays in the reply.
			fieldObject.put("initialValue",numberComponent.getInitialValue() == null ? "" : numberComponent.getInitialValue());
			fieldObject.put("defaultValue",numberComponent.getDefaultValue() == null ? "" : numberComponent.getDefaultValue());
			fieldObject.put("maxLength",numberComponent.getMaxLength());
			fieldObject.put("decimalLength",numberComponent.getDecimalLength());
			fieldObject.put("format",numberComponent.getFormat());
			fieldObject.put("displayType",numberComponent.getDisplayType());
		}
		if(formComponent instanceof SingleLineComponentBean){
			SingleLineComponentBean singleLineComponent = (SingleLineComponentBean)formComponent;
			// Same null-to-"" rule as for number fields.
			fieldObject.put("initialValue",singleLineComponent.getInitialValue() == null ? "" : singleLineComponent.getInitialValue());
			fieldObject.put("defaultValue",singleLineComponent.getDefaultValue() == null ? "" : singleLineComponent.getDefaultValue());
			fieldObject.put("maxLength",singleLineComponent.getMaxLength());
		}
		return fieldObject;
	}
	
	
	/**
	 * Lists the reports built on one form of the app. The form is looked up by link name inside
	 * the app loaded by id, and a missing form gives a failure reply.
	 */
	public JSONObject getReports(Long appId, String appLinkName, String formLinkName)throws Exception
	{
		// The check catches appId 0 and empty link names; the first bad entry found in map order
		// is reported.
		JSONObject validationResponse = validateRequiredParams(Map.of("appId", appId, "appLinkName", appLinkName, "formLinkName", formLinkName));
		if(validationResponse != null){
			return validationResponse;
		}
		JSONObject returnJSON =new JSONObject();
		ZCApplication zcApplication=CPAImplUtil.MMB.getApplication(appId);
		JSONArray reportsArray=new JSONArray();
		ZCForm form;
		try{
			form= zcApplication.getForm(formLinkName);
		}catch(MissingMetaObjectException e){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("reason",e.getMessage());
			errorResponse.put("status", "failure");
			return errorResponse;
		}
		// Null entries in the form's view list are skipped; each view id is then loaded as a
		// ZCView for its names.
		for(AppCreator_Views view:form.getViews())
		{
			if(view!=null)
			{
				ZCView zcView = zcApplication.getView(view.getViewId());
				JSONObject reportJSON = new JSONObject();
				reportJSON.put("reportId",zcView.getViewId());
				reportJSON.put("reportDisplayName",zcView.getDisplayName());
				reportJSON.put("reportLinkName",zcView.getLinkName());
				reportsArray.put( reportJSON);
			}
		}
		returnJSON.put("reports",reportsArray);
		return returnJSON;
	}
	
	
	/**
	 * Looks up the view by link name and returns BeanCreationUtil's view JSON; a missing app or
	 * view is not turned into a failure reply.
	 */
	@Override
	public JSONObject getReportProperties(Long appId, String reportLinkName)throws Exception
	{
		ZCApplication zcApplication = CPAImplUtil.MMB.getApplication(appId);
		ZCView zcView = zcApplication.getView(reportLinkName);
		return BeanCreationUtil.getViewJSON(zcView,true, false);
	}

	/**
	 * Checks run in this order, each returning at the first failure: required properties,
	 * dependencies, criteria syntax and, for added non-list reports, the config base property and
	 * field types. After the checks pass, reportPropObj is marked ADDED or MODIFIED in place and
	 * returned in the descriptor; nothing is saved here.
	 */
	@Override
	public JSONObject addOrUpdateReport(boolean isAdd,String scopeId,String appLinkName,String viewLinkName, JSONObject reportPropObj) throws Exception {
		ZCApplication zcApplication=CPAImplUtil.MMB.getApplication(appLinkName);
		JSONObject errorResponse = isAdd ? validateRequiredProperties(reportPropObj,ViewProperty.PROPERTIES) : validateRequiredPropertiesForUpdate(reportPropObj,ViewProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(reportPropObj,ViewProperty.PROPERTIES);
        if(missingDependencies != null){
            return missingDependencies;
        }
		// The criteria is parsed against the form named by based_on_form, which must then be
		// present, because getString and getForm run outside the try. Any parse exception becomes
		// a failure reply that carries the property's description as the reason.
		if(reportPropObj.has("report_base_criteria")){
			String reportCriteria = reportPropObj.getString("report_base_criteria");
			ApplicationBean appBean = BeanCreationUtil.getAppBean("" + scopeId, appLinkName);
			TreeWalker treeWalker = TreeWalker.getInstance(Long.valueOf(scopeId), appBean);
			ZCForm zcForm = zcApplication.getForm(reportPropObj.getString("based_on_form"));
			try{
				treeWalker.validateCriteria(reportCriteria, appBean.getAppID(), zcForm.getFormId());
			}catch(Exception ex){
				errorResponse = new JSONObject();
				LLMProperty<?> property = ViewProperty.PROPERTIES.get("report_base_criteria");
				errorResponse.put("Issue", "Wrong syntax in Criteria");
				errorResponse.put("reason", property.getDescription());
				errorResponse.put("status", "failure");
				return errorResponse;
			}
		}
		// report_type must be present for adds and updates alike, otherwise getString throws
		// JSONException.
		String reportType = reportPropObj.getString("report_type");
		// Only added reports of a type other than list get the config checks; updates skip them.
		if(isAdd && !reportType.equals("list")){
			// Each checked report type needs one config key pointing at the field it is based on;
			// types not listed here keep baseProperty null and skip the checks.
			String baseProperty = null;
			if(reportType.equals("calendar")){
				baseProperty = "calender_start_date";
			}else if(reportType.equals("timeline")){
				baseProperty = "timeline_start_datetime";
			}else if(reportType.equals("map")){
				baseProperty = "map_based_on_address";
			}else if(reportType.equals("kanban")){
				baseProperty = "kanban_based_on_catagory";
			}
			// The checks are skipped entirely when the proposal has no config object.
			if(baseProperty != null && reportPropObj.has("config")){
				JSONObject configJSON = reportPropObj.getJSONObject("config");
				// The reply names the base property by its getMethodNameIdentifier from
				// ViewConfigProperty.
				if(!configJSON.has(baseProperty)){
					JSONArray missingProperties = new JSONArray();
					LLMProperty<?> property = ViewConfigProperty.PROPERTIES.get(baseProperty);
					missingProperties.put(property.getMethodNameIdentifier());
					errorResponse = new JSONObject();
					errorResponse.put("Missing required properties",missingProperties);
					errorResponse.put("reason","These properties are required for updating this component and are missing.");
					errorResponse.put("status", "failure");
					return errorResponse;
				}
				// Only the base property's own dependencies inside config are checked, not those
				// of other config keys.
				JSONObject missingConfigDependencies = checkMissingDependencies(configJSON, ViewConfigProperty.PROPERTIES, baseProperty);
				if(missingConfigDependencies != null){
		            return missingConfigDependencies;
		        }
				ZCForm zcForm = zcApplication.getForm(reportPropObj.getString("based_on_form"));
				// The config value is a field label name; the type of the field with that label
				// decides whether the report type fits.
				int compType = zcForm.getFormComponentByLabelName(configJSON.getString(baseProperty)).getComponentType();
				// Component types: 10 date, 22 date-time, 34 address, 29 and 12 for kanban categories
				if(reportType.equals("calendar")) {
					// Start and end problems are collected together so one reply names every wrong
					// property. Example: a start field of type 22 and an end field of type 10 give
					// ["calender_start_date"].
					JSONArray propertyArray = new JSONArray();
					if(compType != 10){
						propertyArray.put(baseProperty);
					}
					// The end date is optional and is only type-checked when given.
					if(configJSON.has("calender_end_date")){
						if(zcForm.getFormComponentByLabelName(configJSON.getString("calender_end_date")).getComponentType() != 10){
							propertyArray.put("calender_end_date");
						}
					}
					if(propertyArray.length()>0){
						errorResponse = new JSONObject();
						errorResponse.put("Error in property", propertyArray);
						errorResponse.put("reason","Start date or end date of calendar report should be a date type field.");
						errorResponse.put("status", "failure");
						return errorResponse;
					}
				}else if(reportType.equals("timeline")){
					JSONArray propertyArray = new JSONArray();
					if(compType != 22){
						propertyArray.put(baseProperty);
					}
					// Timeline end is optional too and must be type 22 when present.
					if(configJSON.has("timeline_end_datetime")){
						if(zcForm.getFormComponentByLabelName(configJSON.getString("timeline_end_datetime")).getComponentType() != 22){
							propertyArray.put("timeline_end_datetime");
						}
					}
					if(propertyArray.length()>0){
						errorResponse = new JSONObject();
						errorResponse.put("Error in property", propertyArray);
						errorResponse.put("reason","Start datetime or end datetime of timeline report should be a datetime type field.");
						errorResponse.put("status", "failure");
						return errorResponse;
					}
				}else if(reportType.equals("map")){
					// Map reports check only the base field and report it as a single string, not
					// an array.
					if(compType != 34){
						errorResponse = new JSONObject();
						errorResponse.put("Error in property", baseProperty);
						errorResponse.put("reason","Based on address of map report should be an address type field.");
						errorResponse.put("status", "failure");
						return errorResponse;
					}
				}else if(reportType.equals("kanban")){
					// Kanban accepts either of the two category codes; any other type fails.
					if(compType != 29 && compType != 12){
						errorResponse = new JSONObject();
						errorResponse.put("Error in property", baseProperty);
						errorResponse.put("reason","Based on field of kanban report should be a dropdown or lookup type field.");
						errorResponse.put("status", "failure");
						return errorResponse;
					}
				}
			}
		}
		// component_status goes inside reportPropObj here, while action and componentName sit on
		// the outer descriptor.
		JSONObject addReportProperties = new JSONObject();
		if(isAdd){
			reportPropObj.put("component_status",ComponentStatus.ADDED.toString());
			addReportProperties.put("action","addReport");
		}else{
			reportPropObj.put("component_status",ComponentStatus.MODIFIED.toString());
			addReportProperties.put("action","updateReport");
		}
		addReportProperties.put("appLinkName",appLinkName);
		addReportProperties.put("viewLinkName",viewLinkName);
		addReportProperties.put("reportPropObj",reportPropObj);
		addReportProperties.put("componentType","report");
		addReportProperties.put("componentName",reportPropObj.has("display_name") ? reportPropObj.getString("display_name") : viewLinkName);
		addReportProperties.put("status","success");
		return addReportProperties;
	}
	
	/**
	 * Checks the add-time required set and dependencies only; no criteria or config type checks
	 * run. reportPropObj is marked MODIFIED in place and returned under action updateReport.
	 */
	public JSONObject updateReport(String scopeId, String appLinkName, String viewLinkName, JSONObject reportPropObj) throws Exception
	{
		JSONObject errorResponse = validateRequiredProperties(reportPropObj,ViewProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(reportPropObj,ViewProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		reportPropObj.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		JSONObject updateReportProperties = new JSONObject();
		updateReportProperties.put("action","updateReport");
		updateReportProperties.put("appLinkName",appLinkName);
		updateReportProperties.put("viewLinkName",viewLinkName);
		updateReportProperties.put("reportPropObj",reportPropObj);
		updateReportProperties.put("componentType","report");
		updateReportProperties.put("componentName",reportPropObj.has("display_name") ? reportPropObj.getString("display_name") : viewLinkName);
		updateReportProperties.put("status","success");
		return updateReportProperties;
	}
	

	/**
	 * Unlike form and report adds, this calls BlueprintService.addBlueprint at once and then
	 * records the proposal under form and link name, so later stage and transition calls read it
	 * through getBlueprintPropJSON. link_name must be present: it keys the service, the record and
	 * the reply.
	 */
	@Override
	public JSONObject addBlueprint(String appLinkName, String formLinkName, JSONObject blueprintPropObj) throws Exception {
		JSONObject errorResponse = validateRequiredProperties(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		new BlueprintService(appLinkName, formLinkName, blueprintPropObj.getString("link_name")).addBlueprint(blueprintPropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintPropObj.getString("link_name"), blueprintPropObj);
		// The ADDED status is set after the object has been handed to the service and recorded.
		blueprintPropObj.put("component_status",ComponentStatus.ADDED.getStringValue());
		JSONObject addBlueprintProperties = new JSONObject();
		addBlueprintProperties.put("action","addBlueprint");
		addBlueprintProperties.put("appLinkName",appLinkName);
		addBlueprintProperties.put("form_link_name",formLinkName);
		addBlueprintProperties.put("link_name",blueprintPropObj.getString("link_name"));
		addBlueprintProperties.put("blueprintPropObj",blueprintPropObj);
		addBlueprintProperties.put("componentType","blueprint");
		addBlueprintProperties.put("componentName",blueprintPropObj.has("display_name") ? blueprintPropObj.getString("display_name") : blueprintPropObj.getString("link_name"));
		addBlueprintProperties.put("status","success");
		return addBlueprintProperties;
	}
	
	/**
	 * Reads Blueprint rows for the form, ordered by SEQUENCE_NUMBER, and expands each row's link
	 * name into the full property JSON through BlueprintService. A missing form gives a failure
	 * reply with no "blueprints" key.
	 */
	public JSONObject getBlueprints(String appLinkName, String formLinkName, String bpLinkName)throws Exception
	{
		JSONObject jsonObject =new JSONObject();
		ZCApplication zcApplication=CPAImplUtil.MMB.getApplication(appLinkName);
		ZCForm form;
		try{
			form= zcApplication.getForm(formLinkName);
		}catch(MissingMetaObjectException e){
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("reason",e.getMessage());
			errorResponse.put("status", "failure");
			return errorResponse;
		}
		SelectQuery bpQuery = new SelectQueryImpl(new Table("Blueprint"));
		bpQuery.addSelectColumn(new Column("Blueprint","BLUEPRINT_ID"));
		bpQuery.addSelectColumn(new Column("Blueprint","LINK_NAME"));
		bpQuery.addSelectColumn(new Column("Blueprint","SEQUENCE_NUMBER"));
		bpQuery.addSelectColumn(new Column("Blueprint","FORM_ID"));
		// true sorts ascending, so blueprints come back in sequence order.
		bpQuery.addSortColumn(new SortColumn("Blueprint","SEQUENCE_NUMBER",true));
		// Limits the query to blueprints of the form resolved above.
		bpQuery.setCriteria(ZCCriteria.get(new Column("Blueprint", "FORM_ID"), form.getFormId(), 0));
		if(bpLinkName != null){
			bpQuery.setCriteria(ZCCriteria.get(new Column("Blueprint", "LINK_NAME"), bpLinkName, 0));
		}
		// Only the columns selected above are read; everything else comes from getAllProperties
		// per row.
		DataObject blueprintDob = AppCreatorUtil.getPersistenceLite().get(bpQuery);
		Iterator<Row> blueprintItr=blueprintDob.getRows("Blueprint");
		JSONArray blueprintAry=new JSONArray();
		while(blueprintItr.hasNext())
		{
			Row blueprintRow=blueprintItr.next();
			String blueprintLinkName= String.valueOf(blueprintRow.get("LINK_NAME"));
			BlueprintService blueprintService = new BlueprintService(appLinkName, formLinkName, blueprintLinkName);
			// The form's own link name from metadata is passed, not the caller's string.
			JSONObject blueprintObject = blueprintService.getAllProperties(appLinkName, form.getLinkName(), blueprintLinkName);
			blueprintAry.put(blueprintObject);
		}
		jsonObject.put("blueprints",blueprintAry);
		return jsonObject;
	}
	
	/**
	 * A link name change is refused at the start. The update keys are merged over the current
	 * properties, pending edit first, so required and dependency checks see the whole blueprint.
	 * Only the caller's delta goes to the service and the pending record.
	 */
	public JSONObject updateBlueprint(String appLinkName, String formLinkName, String blueprintLinkName, JSONObject blueprintPropObj)throws Exception
	{
		if(blueprintPropObj.has("new_link_name"))
		{
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status","failure");
			errorJSON.put("reason","Link name is not allowed to be updated currently");
			return errorJSON;
		}
		JSONObject blueprintDetails = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		// Keys in the update overwrite the current values one by one; keys not sent keep their
		// current values.
		Iterator updatedBlueprintDetailsItr = blueprintPropObj.keys();
		while(updatedBlueprintDetailsItr.hasNext())
		{
			String key = (String)updatedBlueprintDetailsItr.next();
			blueprintDetails.put(key,blueprintPropObj.get(key));
		}
		JSONObject errorResponse = validateRequiredPropertiesForUpdate(blueprintDetails,BlueprintProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(blueprintDetails,BlueprintProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		// new_display_name is copied into the merged object used for the checks.
		if(blueprintPropObj.has("new_display_name"))
		{
			blueprintDetails.put("display_name",blueprintPropObj.getString("new_display_name"));
		}
		new BlueprintService(appLinkName,formLinkName,blueprintLinkName).updateBlueprint(blueprintPropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		blueprintPropObj.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		JSONObject updateBlueprintResp = new JSONObject();
		updateBlueprintResp.put("action","updateBlueprint");
		updateBlueprintResp.put("appLinkName",appLinkName);
		updateBlueprintResp.put("form_link_name",formLinkName);
		updateBlueprintResp.put("link_name",blueprintLinkName);
		updateBlueprintResp.put("blueprintPropObj",blueprintPropObj);
		updateBlueprintResp.put("componentType","blueprint");
		// componentName reads display_name, then link_name, from the delta; if it has neither,
		// getString throws JSONException.
		updateBlueprintResp.put("componentName",blueprintPropObj.has("display_name") ? blueprintPropObj.getString("display_name") : blueprintPropObj.getString("link_name"));
		updateBlueprintResp.put("status","success");
		return updateBlueprintResp;
	}
	
	/**
	 * The display name is read before deleteBlueprint so the reply can still carry it once the
	 * blueprint is gone.
	 */
	public JSONObject deleteBlueprint(String appLinkName, String formLinkName, String blueprintLinkName)throws Exception
	{
		BlueprintService blueprintService = new BlueprintService(appLinkName,formLinkName,blueprintLinkName);
		String displayName = blueprintService.getDisplayName(appLinkName, formLinkName, blueprintLinkName);
		blueprintService.deleteBlueprint();
		JSONObject deleteBlueprintResp = new JSONObject();
		deleteBlueprintResp.put("action","deleteBlueprint");
		deleteBlueprintResp.put("appLinkName",appLinkName);
		deleteBlueprintResp.put("form_link_name",formLinkName);
		deleteBlueprintResp.put("link_name",blueprintLinkName);
		deleteBlueprintResp.put("componentType","blueprint");
		deleteBlueprintResp.put("componentName",displayName);
		deleteBlueprintResp.put("status","success");
		return deleteBlueprintResp;
	}
	
	
	
	//Blueprint Transition Related Tools
	public JSONObject addTransition(String appLinkName, String formLinkName, String blueprintLinkName, JSONObject transitionPropObj)throws Exception
	{
		// Uses the current blueprint, pending edit first, checks it with the update rules and the
		// new transition with the add rules, then lets TransitionService add the transition. The
		// blueprint object is recorded again after the call. The reply marks the blueprint
		// MODIFIED and the transition ADDED.
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		JSONObject blueprintErrorResponse = validateRequiredPropertiesForUpdate(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(blueprintErrorResponse != null){
			return blueprintErrorResponse;
		}
		JSONObject blueprintMissingDependencies = checkMissingDependencies(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(blueprintMissingDependencies != null){
			return blueprintMissingDependencies;
		}
		JSONObject transitionErrorResponse = validateRequiredProperties(transitionPropObj,TransitionProperty.PROPERTIES);
		if(transitionErrorResponse != null){
			return transitionErrorResponse;
		}
		JSONObject transitionMissingDependencies = checkMissingDependencies(transitionPropObj,TransitionProperty.PROPERTIES);
		if(transitionMissingDependencies != null){
			return transitionMissingDependencies;
		}
		JSONObject response = new JSONObject();
		// display_name is read before the service call; the placeholder from getBlueprintPropJSON
		// also carries it, so unknown blueprints do not fail here.
		String displayName = blueprintPropObj.getString("display_name");
		TransitionService transitionService=new TransitionService(appLinkName, formLinkName, blueprintLinkName);
		transitionService.addTransition(blueprintPropObj,transitionPropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		transitionPropObj.put("component_status",ComponentStatus.ADDED.getStringValue());
		response.put("action","addTransition");
		response.put("appLinkName",appLinkName);
		response.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		response.put("form_link_name",formLinkName);
		response.put("link_name",blueprintLinkName);
		response.put("transitionPropObj",transitionPropObj);
		response.put("componentType","blueprint");
		response.put("display_name",displayName);
		response.put("status","success");
		return response;
	}
	
	
	/**
	 * Link name changes are refused first. from_stage and to_stage must be keys of the blueprint's
	 * stage_map, so the stages have to exist before a transition can point at them. Blueprint and
	 * transition are then checked with update rules before TransitionService updates the
	 * transition and the blueprint is recorded again.
	 */
	public JSONObject updateTransition(String appLinkName,String formLinkName,String blueprintLinkName, JSONObject transitionPropObj)throws Exception
	{
		if(transitionPropObj.has("new_link_name"))
		{
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status","failure");
			errorJSON.put("reason","Link name is not allowed to be updated currently");
			return errorJSON;
		}
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		// getJSONObject throws JSONException when stage_map is absent, as in the placeholder built
		// for an unknown blueprint.
		JSONObject stageMap=blueprintPropObj.getJSONObject("stage_map");
		// Each stage is checked only when the update names it.
		if(transitionPropObj.has("from_stage"))
		{
			if(!stageMap.has(transitionPropObj.getString("from_stage")))
			{
				JSONObject errorJSON = new JSONObject();
				errorJSON.put("status","failure");
				errorJSON.put("reason","This stage is not available in the stage map of the blueprint, add the stage to the blueprint to proceed further");
				errorJSON.put("stage_name",transitionPropObj.getString("from_stage"));
				return errorJSON;
				
			}
		}
		if(transitionPropObj.has("to_stage"))
		{
			if(!stageMap.has(transitionPropObj.getString("to_stage")))
			{
				JSONObject errorJSON = new JSONObject();
				errorJSON.put("status","failure");
				errorJSON.put("reason","This stage is not available in the stage map of the blueprint, add the stage to the blueprint to proceed further");
				errorJSON.put("stage_name",transitionPropObj.getString("to_stage"));
				return errorJSON;
			}
		}
		JSONObject errorResponse = validateRequiredPropertiesForUpdate(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		errorResponse = validateRequiredPropertiesForUpdate(transitionPropObj,TransitionProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		missingDependencies = checkMissingDependencies(transitionPropObj,TransitionProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		JSONObject response = new JSONObject();
		String displayName = blueprintPropObj.getString("display_name");
		// new_display_name becomes display_name before the service sees the transition.
		if(transitionPropObj.has("new_display_name"))
		{
			transitionPropObj.put("display_name",transitionPropObj.get("new_display_name"));
		}
		TransitionService transitionService=new TransitionService(appLinkName, formLinkName, blueprintLinkName);
		transitionService.updateTransition(blueprintPropObj,transitionPropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		transitionPropObj.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		response.put("action","updateTransition");
		response.put("appLinkName",appLinkName);
		response.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		response.put("form_link_name",formLinkName);
		response.put("link_name",blueprintLinkName);
		// The transition's link_name must be in the update, otherwise getString throws after the
		// service has already run.
		response.put("transitionLinkName",transitionPropObj.getString("link_name"));
		response.put("blueprintPropObj",blueprintPropObj);
		response.put("transitionPropObj",transitionPropObj);
		response.put("componentType","blueprint");
		response.put("display_name",displayName);
		response.put("status","success");
		return response;
	}
	
	/**
	 * Only form_link_name and link_name are read from the passed blueprint object; it is then
	 * replaced by the current blueprint, so stale fields sent by the caller are ignored. No
	 * property checks run before the transition is removed and the blueprint is recorded again.
	 */
	public JSONObject deleteTransition(String appLinkName,JSONObject blueprintPropObj,String transitionLinkName)throws Exception
	{
		JSONObject response = new JSONObject();
		String formLinkName=blueprintPropObj.getString("form_link_name");
		String blueprintLinkName=blueprintPropObj.getString("link_name");
		blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		String displayName = blueprintPropObj.getString("display_name");
		new TransitionService(appLinkName,formLinkName,blueprintLinkName).deleteTransition(blueprintPropObj,transitionLinkName);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		response.put("action","deleteTransition");
		response.put("appLinkName",appLinkName);
		response.put("form_link_name",formLinkName);
		response.put("link_name",blueprintLinkName);
		// String.valueOf turns a null link name into the text "null".
		response.put("transitionLinkName",String.valueOf(transitionLinkName));
		response.put("componentType","blueprint");
		response.put("blueprintPropObj",blueprintPropObj);
		response.put("componentName",displayName);
		response.put("status","success");
		return response;
	}
	
	//Blueprint Stage Related Tools
	public JSONObject addBlueprintStage(String appLinkName,String formLinkName,String blueprintLinkName, JSONObject stagePropObj)throws Exception
	{
		// Checks the current blueprint and the new stage with the add rules, then their
		// dependencies, before BlueprintStageService adds the stage and the blueprint is recorded
		// again. The reply marks the blueprint MODIFIED and the stage ADDED.
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		JSONObject blueprintErrorResponse = validateRequiredProperties(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(blueprintErrorResponse != null){
			return blueprintErrorResponse;
		}
		JSONObject stageErrorResponse = validateRequiredProperties(stagePropObj,StageProperty.PROPERTIES);
		if(stageErrorResponse != null){
			return stageErrorResponse;
		}
		JSONObject blueprintMissingDependencies = checkMissingDependencies(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(blueprintMissingDependencies != null){
			return blueprintMissingDependencies;
		}
		JSONObject stageMissingDependencies = checkMissingDependencies(stagePropObj,StageProperty.PROPERTIES);
		if(stageMissingDependencies != null){
			return stageMissingDependencies;
		}
		JSONObject response = new JSONObject();
		String displayName = blueprintPropObj.getString("display_name");
		BlueprintStageService stageService = new BlueprintStageService(appLinkName, formLinkName, blueprintLinkName);
		stageService.addStage(blueprintPropObj, stagePropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		stagePropObj.put("component_status",ComponentStatus.ADDED.getStringValue());
		response.put("action","addStage");
		response.put("appLinkName",appLinkName);
		response.put("form_link_name",formLinkName);
		response.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		response.put("link_name",blueprintLinkName);
		response.put("stagePropObj",stagePropObj);
		response.put("componentType","blueprint");
		response.put("display_name",displayName);
		response.put("status","success");
		return response;
	}
	
	/**
	 * The current blueprint is loaded first, then a stage rename is refused. The blueprint is
	 * checked with update rules and the stage with add rules before BlueprintStageService updates
	 * it and the blueprint is recorded again.
	 */
	public JSONObject updateBlueprintStage(String appLinkName,String formLinkName,String blueprintLinkName, JSONObject stagePropObj)throws Exception
	{
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		if(stagePropObj.has("new_stage_name"))
		{
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status","failure");
			errorJSON.put("reason","Stage name is not allowed to be updated currently");
			return errorJSON;
		}
		JSONObject errorResponse = validateRequiredPropertiesForUpdate(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		errorResponse = validateRequiredProperties(stagePropObj,StageProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(blueprintPropObj,BlueprintProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		missingDependencies = checkMissingDependencies(stagePropObj,StageProperty.PROPERTIES);
		if(missingDependencies != null){
			return missingDependencies;
		}
		JSONObject response = new JSONObject();
		String displayName = blueprintPropObj.getString("display_name");
		if(stagePropObj.has("new_stage_name"))
		{
			stagePropObj.put("new_stage_name",stagePropObj.get("new_stage_name"));
		}
		new BlueprintStageService(appLinkName,formLinkName,blueprintLinkName).updateStage(blueprintPropObj,stagePropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		stagePropObj.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		response.put("action","updateStage");
		response.put("appLinkName",appLinkName);
		response.put("form_link_name",formLinkName);
		response.put("component_status",ComponentStatus.MODIFIED.getStringValue());
		response.put("link_name",blueprintLinkName);
		// stage_name must be in the update; it names the stage in the reply.
		response.put("stageName",stagePropObj.getString("stage_name"));
		response.put("blueprintPropObj",blueprintPropObj);
		response.put("stagePropObj",stagePropObj);
		response.put("componentType","blueprint");
		response.put("display_name",displayName);
		response.put("status","success");
		return response;
	}
	
	/**
	 * A replacement stage name is required, and removeStageFromBlueprint gets both names. Only a
	 * null is refused; an empty string passes. As in deleteTransition, just form_link_name and
	 * link_name are read from the passed blueprint before it is reloaded.
	 */
	public JSONObject deleteBlueprintStage(String appLinkName,JSONObject blueprintPropObj, String stageName, String replacedStageName)throws Exception
	{
		if(replacedStageName == null)
		{
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason","Provide a new stage to be replaced");
			return errorJSON;
		}
		JSONObject response = new JSONObject();
		String formLinkName=blueprintPropObj.getString("form_link_name");
		String blueprintLinkName=blueprintPropObj.getString("link_name");
		blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		String displayName = blueprintPropObj.getString("display_name");
		new BlueprintStageService(appLinkName, formLinkName, blueprintLinkName).removeStageFromBlueprint(blueprintPropObj, stageName, replacedStageName);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		response.put("action","deleteStage");
		response.put("appLinkName",appLinkName);
		response.put("form_link_name",formLinkName);
		response.put("link_name",blueprintLinkName);
		response.put("stageLinkName",stageName);
		response.put("componentType","blueprint");
		response.put("componentName",displayName);
		response.put("blueprintPropObj",blueprintPropObj);
		response.put("status","success");
		return response;
	}
	
	/**
	 * applyAIChanges runs first; if it throws, the exception propagates and pending blueprint
	 * edits stay in place. Otherwise the reply is always status "success".
	 */
	public JSONObject applyChanges(JSONObject applyJSONChanges,String scopeID) throws Exception
	{
		ApplicationService applicationService = new ApplicationService();
		applicationService.applyAIChanges(applyJSONChanges, Long.parseLong(scopeID));
		// Pending blueprint edits are cleared only when the change set contains actions.workflows;
		// other change sets leave them for later calls.
		if(applyJSONChanges.has("actions") && applyJSONChanges.getJSONObject("actions").has("workflows")){
			BlueprintAIEditImpl.clearUpdatedComponents(applyJSONChanges);
		}
		JSONObject response = new JSONObject();
		response.put("status","success");
		return response;
	}
	
	// Pending edits win over the stored blueprint; an unknown blueprint gets a minimal placeholder
	private JSONObject getBlueprintPropJSON(String appLinkName, String formLinkName, String blueprintLinkName) throws Exception{
		// A pending edit from BlueprintAIEditImpl is returned as is, without reading the database.
		JSONObject blueprintPropObj = BlueprintAIEditImpl.getUpdatedComponent(formLinkName, blueprintLinkName);
        if(blueprintPropObj == null)
        {
            // Filtering by link name means the first entry, if any, is the wanted blueprint. When
            // the form is missing, the failure reply has no "blueprints" key and the get below
            // throws JSONException.
            JSONObject blueprintDetails = getBlueprints(appLinkName, formLinkName, blueprintLinkName);
            if(((JSONArray) blueprintDetails.get("blueprints")).length() > 0)
                blueprintPropObj = (JSONObject) ((JSONArray) blueprintDetails.get("blueprints")).get(0);
            else{
            	// The placeholder carries only link_name, form_link_name, status and display_name
            	// (set to the link name); it has no stage_map.
            	blueprintPropObj = new JSONObject();
            	blueprintPropObj.put("link_name", blueprintLinkName);
            	blueprintPropObj.put("form_link_name", formLinkName);
            	blueprintPropObj.put("status", true);
            	blueprintPropObj.put("display_name", blueprintLinkName);
            }
        }
        return blueprintPropObj;
	}
	
}
