/*
 * Implements the AgentTool operations: it answers tool calls about an application's forms, fields,
 * reports, form workflows and blueprints with JSONObject or JSONArray replies. Read operations
 * query metadata and return property lists. Add, update and delete operations first check the
 * caller's property object against the LLMProperty table for that component kind, required keys
 * first and then dependencies, and return a failure object rather than throwing when a check
 * fails. Form, field and report changes are only described in the reply, through action,
 * componentType, componentName and a component_status of ADDED or MODIFIED. Workflow, action,
 * blueprint, stage and transition changes are also passed to their services and registered through
 * the static addUpdatedComponentToJSON methods, and getBlueprintPropJSON and
 * getFormWorkflowPropJSON ask getUpdatedComponent, with the same form and link names, before
 * falling back to stored metadata.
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
import com.zoho.creator.ai.assistant.util.AIAssistantUtil;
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
import com.zoho.creator.edit.util.ReportUtil;
import com.zoho.creator.edit.view.aiservice.view.ViewProperty;
import com.zoho.creator.edit.view.aiservice.viewconfig.ViewConfigProperty;
import com.zoho.creator.edit.workflow.aiservice.blueprint.BlueprintAIEditImpl;
import com.zoho.creator.edit.workflow.aiservice.blueprint.property.BlueprintProperty;
import com.zoho.creator.edit.workflow.aiservice.blueprint.property.StageProperty;
import com.zoho.creator.edit.workflow.aiservice.blueprint.property.TransitionProperty;
import com.zoho.creator.edit.workflow.aiservice.blueprint.service.BlueprintService;
import com.zoho.creator.edit.workflow.aiservice.blueprint.service.BlueprintStageService;
import com.zoho.creator.edit.workflow.aiservice.blueprint.service.TransitionService;
import com.zoho.creator.edit.workflow.aiservice.formworkflow.FormWorkflowAIEditImpl;
import com.zoho.creator.edit.workflow.aiservice.formworkflow.property.FormWorkflowProperty;
import com.zoho.creator.edit.workflow.aiservice.formworkflow.property.WorkflowActionProperty;
import com.zoho.creator.edit.workflow.aiservice.formworkflow.service.FormWorkflowService;
import com.zoho.creator.entitymodel.appcreator.AppCreator_Views;
import com.zoho.creator.entitymodel.appcreator.App_Environment;
import com.zoho.creator.entitymodel.appcreator.App_Workflows;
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
import java.util.Arrays;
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
 * The only field is the static logger, so an instance carries no per-call state. Anything that
 * links one call to the next goes through the static addUpdatedComponentToJSON and
 * getUpdatedComponent methods of BlueprintAIEditImpl and FormWorkflowAIEditImpl.
 */
public class AgentToolImpl implements AgentTool{

	private static final Logger LOGGER = Logger.getLogger(AgentToolImpl.class.getName());
	
	/**
	 * Echoes the given thought back with status success. Nothing is validated or stored, so any
	 * string, even an empty one, gives the same two-key shape.
	 */
	public JSONObject updateReasoning(String reasoningThought) {
		JSONObject reasoning = new JSONObject();
		reasoning.put("reasoningThought", reasoningThought);
		reasoning.put("status", "success");
		return reasoning;
	}
	
	/**
	 * Only builds a request object tagged with action getUserResponse. It does not wait for an
	 * answer. Because org.json drops a key when put is given a null value, a null query or context
	 * leaves that key out of the result.
	 */
	public JSONObject getUserResponse(String query, String context) throws Exception {
		JSONObject userInput = new JSONObject();
		userInput.put("action", "getUserResponse");
		userInput.put("query", query);
		userInput.put("context", context);
		return userInput;
	}
	
	/**
	 * Wraps the answer under content only. Unlike most replies in this class it carries no status
	 * key, and a null answer gives an empty object.
	 */
	public JSONObject updateFinalAnswer(String final_answer) throws Exception {
		JSONObject finalAnswer = new JSONObject();
		finalAnswer.put("content", final_answer);
		return finalAnswer;
	}
	
	/**
	 * Validates that all required properties for adding a component are present in the property object.
	 * Returns an error JSONObject if any required properties are missing, otherwise returns null.
	 *
	 * @param propertyObject The JSONObject containing the properties to validate.
	 * @return JSONObject representing the error response if required properties are missing, otherwise null.
	 */
	private JSONObject validateRequiredProperties(JSONObject propertyObject, HashMap<String, LLMProperty<?>> properties) {
		// Collect all required properties that are missing from the provided propertyObject
	    JSONArray missingProperties = new JSONArray();
	    // Walks every entry of the property table, not the keys of the input. The name looked up
	    // in the input is getMethodNameIdentifier, so the caller's JSON must use that identifier
	    // even where it differs from the map key.
	    for (String propertyKey : properties.keySet()) {
	        LLMProperty<?> property = properties.get(propertyKey);
	        // Only the add-time flag counts here. An empty input object therefore lists every
	        // property marked isRequiredForAdd, and properties that are required only for updates
	        // are ignored.
	        if (property.isRequiredForAdd() && !propertyObject.has(property.getMethodNameIdentifier())) {
	            missingProperties.put(property.getMethodNameIdentifier());
	        }
	    }

	    // If there are missing required properties, build an error response JSONObject
	    if (!missingProperties.isEmpty()) {
	        JSONObject errorResponse = new JSONObject();
	        // All missing identifiers are collected before returning, so the caller learns of
	        // every gap in one reply. For example, two absent required keys a and b give Missing
	        // required properties = [a, b], in the map's iteration order.
	        errorResponse.put("Missing required properties", missingProperties);
	        errorResponse.put("reason", "These properties are required for adding a form and are missing.");
	        errorResponse.put("status", "failure");
	        return errorResponse;
	    }

	    // All required properties are present, so return null (no error)
	    return null;
	}
	
	
	/**
	 * Validates that all required properties for updating a component are present in the property object.
	 * Returns an error JSONObject if any required properties are missing, otherwise returns null.
	 *
	 * @param propertyObject The JSONObject containing the properties to validate.
	 * @return JSONObject representing the error response if required properties are missing, otherwise null.
	 */
	private JSONObject validateRequiredPropertiesForUpdate(JSONObject propertyObject, HashMap<String, LLMProperty<?>> properties) {
		// Collect all required properties that are missing from the provided propertyObject
	    JSONArray missingProperties = new JSONArray();
	    // Identical to the add variant except that it tests isRequiredForUpdate. An update that
	    // sends only the changed keys passes as long as every property flagged for update is
	    // present.
	    for (String propertyKey : properties.keySet()) {
	        LLMProperty<?> property = properties.get(propertyKey);
	        if (property.isRequiredForUpdate() && !propertyObject.has(property.getMethodNameIdentifier())) {
	            missingProperties.put(property.getMethodNameIdentifier());
	        }
	    }

	    // If there are missing required properties, build an error response JSONObject
	    if (!missingProperties.isEmpty()) {
	        JSONObject errorResponse = new JSONObject();
	        errorResponse.put("Missing required properties", missingProperties);
	        errorResponse.put("reason", "These properties are required for updating this component and are missing.");
	        errorResponse.put("status", "failure");
	        return errorResponse;
	    }

	    // All required properties are present, so return null (no error)
	    return null;
	}
	
	
	/**
	 * Only keys the caller actually sent are examined, and a key with no entry in the table is
	 * skipped. Keys are matched against map keys here, not against getMethodNameIdentifier. For
	 * example, if property a lists dependency b and the input is {a: 1}, the result holds
	 * missingDependencies {b: description of b}. A dependency shared by several sent keys appears
	 * once, because JSONObject keys are unique.
	 */
	private JSONObject checkMissingDependencies(JSONObject propertyObject, HashMap<String, LLMProperty<?>> properties) {
		// Returns a JSONObject containing details about missing dependent properties, or null if none are missing.
	    JSONObject missingDependencies = new JSONObject();
	    Set<String> keys = propertyObject.keySet();
	    for (String key : keys) {
	    	LLMProperty<?> property = properties.get(key);
	    	// Check if the property has dependencies and if any dependency is missing in the input
	    	if (property != null && property.getDependencies() != null && !property.getDependencies().isEmpty()) {
	    		for (String dependency : property.getDependencies()) {
	    			if (!propertyObject.has(dependency)) {
	    			    // The dependency name is looked up in the same table to fetch its
	    			    // description, so dependency names must be map keys of that table.
	    			    String description = properties.get(dependency).getDescription();
	    			    missingDependencies.put(dependency, description);
	    			}
	    		}	
	    	}	
	    }
	    
	    // If any dependencies are missing, build an error response JSONObject
	    if (!missingDependencies.isEmpty()) {
	    	JSONObject errorResponse = new JSONObject();
			errorResponse.put("missingDependencies", missingDependencies);
			errorResponse.put("reason", "dependent properties are missing.");
			errorResponse.put("status", "failure");
			return errorResponse;
	    }
	    return null;
		
	}
	
	/**
	 * Narrows the dependency check to the single property named by propertyKey, whether or not the
	 * input contains that key. addOrUpdateReport uses it so that only the base property of a
	 * report configuration is checked.
	 */
	private JSONObject checkMissingDependencies(JSONObject propertyObject, HashMap<String, LLMProperty<?>> properties, String propertyKey) {
		// Returns a JSONObject containing details about missing dependent properties, or null if none are missing for the specified propertyKey.
		JSONObject missingDependencies = new JSONObject();
	    LLMProperty<?> property = properties.get(propertyKey);
    	// Check if the property has dependencies and if any dependency is missing in the input
    	if (property != null && property.getDependencies() != null && !property.getDependencies().isEmpty()) {
    		for (String dependency : property.getDependencies()) {
    			if (!propertyObject.has(dependency)) {
    			    String description = properties.get(dependency).getDescription();
    			    missingDependencies.put(dependency, description);
    			}
    		}	
    	}	
	    
	    
	    // If any dependencies are missing, build an error response JSONObject
	    if (!missingDependencies.isEmpty()) {
	    	JSONObject errorResponse = new JSONObject();
			errorResponse.put("missingDependencies", missingDependencies);
			errorResponse.put("reason", "dependent properties are missing.");
			errorResponse.put("status", "failure");
			return errorResponse;
	    }
	    return null;
		
	}
	
	/**
	 * Treats null, an empty String and a Long equal to zero as missing, and returns on the first
	 * one it finds. Other numeric types, such as an Integer zero, pass. Iteration follows HashMap
	 * order, so when several parameters are missing, which name is reported is not fixed. For
	 * example, appId = 0L with the other values set gives {status: failure, reason: Invalid input
	 * parameters, missingParameter: appId}.
	 */
	private JSONObject validateRequiredParams(Map<String, Object> params) {
		JSONObject errorResponse = new JSONObject();
		errorResponse.put("status", "failure");
		errorResponse.put("reason", "Invalid input parameters");
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String paramName = entry.getKey();
			Object paramValue = entry.getValue();
			if (paramValue == null) {
	            errorResponse.put("missingParameter", paramName);
	            return errorResponse;
	        }
			if (paramValue instanceof String && ((String) paramValue).isEmpty()) {
				errorResponse.put("missingParameter", paramName);
				return errorResponse;
			}
			if (paramValue instanceof Long && ((Long) paramValue).longValue() == 0) {
				errorResponse.put("missingParameter", paramName);
				return errorResponse;
			}
		}
		return null;
		
	}
	
	/**
	 * Maps a component type code to the dataType label that getFieldObject reports. Codes without
	 * an entry, such as 29, which the kanban check accepts, produce no dataType at all.
	 */
	private static final Map<Integer, String> COMPONENT_TYPE_TO_FIELDNAME_MAP = new HashMap<>();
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
	 * Returns null for any code outside the map, for example 2. Callers must handle null rather
	 * than expect a default label.
	 */
	public static String getFieldNameByComponentType(int componentType) {
		return COMPONENT_TYPE_TO_FIELDNAME_MAP.get(componentType);
	}
	
	@Override
	public JSONArray getApplications() {
		JSONArray apps = new JSONArray();
		
		List<WebApplication> allAccountApps=new ArrayList<>();
		try {
			ZCAccount creatorApps=MetaManagerBeanImpl.getInstance().getAccount();
			allAccountApps = creatorApps.getProductionApps().stream().filter((WebApplication app) -> {
							// Only app type 1 is listed
							if(app.getAppType().intValue() != 1) { 
								return false;
							}
							// Apps with environments are listed only if some environment is past setup
							if(app.getChildEntities("App_Environment", new String[]{"APPLICATION_ID"}).hasNext()) {
								return app.getChildEntities("App_Environment", "APPLICATION_ID", App_Environment.statusNotEqual(EnvironmentUtil.AppEnvStatus.SETUP_REQUIRED.getIntValue())).hasNext();
							}
							return true;
						}).collect(Collectors.toList());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error while fetching apps",e);
		}
		
		// Runs over whatever the filter kept. After a failure that is the empty list created
		// above, so the reply is simply [].
		for (WebApplication webApp: allAccountApps) {
			 JSONObject eachAppJson = new JSONObject();
			 eachAppJson.put("app_id",String.valueOf(webApp.getApplicationId()));
			 eachAppJson.put("app_name",webApp.getApplicationName());
			 eachAppJson.put("app_link_name",webApp.getLinkName());			 
			 apps.put(eachAppJson);
		}
		return apps;
	}
	
	/**
	 * Scans the filtered list from getApplications, so an app the filter dropped is never found.
	 * Each call fetches the account again. The first app whose link name matches wins, and an
	 * empty string means no match, not an error.
	 */
	public String getAppId( String appLinkName) throws Exception{
		
		JSONArray apps = getApplications();
		
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			if(app.getString("app_link_name").equals(appLinkName)) {
				return app.getString("app_id");
			}
		}
		
		return "";
	}

	@Override
	public JSONObject getForms( Long appId) throws Exception {

		JSONObject jsonObject = new JSONObject();
		ZCApplication zcApplication = CPAImplUtil.MMB.getApplication(appId);
		Iterator<ZCForm> formIterator = zcApplication.getForms(); 
		JSONArray formsAry = new JSONArray();
		while(formIterator.hasNext()) {
			ZCForm zcForm = formIterator.next();
			JSONObject formObject = new JSONObject();
			formObject.put("formId",zcForm.getFormEntity().getFormId());
			formObject.put("formName",zcForm.getDisplayName());
			formObject.put("formLinkName",zcForm.getLinkName());
			formObject.put("successMessage",zcForm.getSuccessMessage());
			formObject.put("isCaptchaEnabled",zcForm.getCaptchaOption());
			formsAry.put(formObject);
		}
		jsonObject.put("forms", formsAry);
		return jsonObject;
	}

		
	
	
	@Override
	public JSONObject getFormProperties(String scopeId, String appLinkName, String formLinkName) throws Exception {
	    try {
	        JSONObject response =  new FormService(Long.valueOf(scopeId)).getAllProperties(appLinkName, formLinkName);
	        return response;
	    } catch (MissingMetaObjectException e) {
	        JSONObject errorResponse = new JSONObject();
	        errorResponse.put("reason", e.getMessage());
	        errorResponse.put("status", "failure");
	        return errorResponse;
	    }
	}
	
	@Override
	public JSONObject addOrUpdateForm(boolean isAdd, String scopeId, JSONObject formPropObj, String appLinkName, String formLinkName) throws Exception {
		// The add or update rule set is chosen by isAdd. The dependency check runs only after this
		// passes, so a caller sees missing required keys and missing dependencies in separate
		// replies, never together.
		JSONObject errorResponse = isAdd ? validateRequiredProperties(formPropObj, FormProperty.PROPERTIES) : validateRequiredPropertiesForUpdate(formPropObj, FormProperty.PROPERTIES);
	    if (errorResponse != null) {
	    	// If required properties are missing, return the error response
	        return errorResponse;
	    }	
	   
	    JSONObject missingDependencies = checkMissingDependencies(formPropObj, FormProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	    	// If dependencies are missing, return the missing dependencies JSON
	        return missingDependencies;
	    }
	    
	    JSONObject addFormProperties = new JSONObject();
	    // The add or update choice sets both the component_status (ADDED or MODIFIED) and the
	    // action name (addForm or updateForm) that consumers of the reply switch on.
	    if(isAdd) {
	    	addFormProperties.put("component_status", ComponentStatus.ADDED.toString());
	    	addFormProperties.put("action", "addForm");
	    }else {
	    	addFormProperties.put("component_status", ComponentStatus.MODIFIED.toString());
	    	addFormProperties.put("action", "updateForm");
	    }
	    addFormProperties.put("appLinkName", appLinkName);
	    addFormProperties.put("formLinkName", formLinkName);
	    addFormProperties.put("formPropObj", formPropObj);
	    addFormProperties.put("componentType", "form");
	    // Uses the new display_name when one is sent. Otherwise it falls back to the form link
	    // name, so componentName is never left absent.
	    addFormProperties.put("componentName", formPropObj.has("display_name")?formPropObj.getString("display_name"):formLinkName);
	    addFormProperties.put("status", "success");
		return addFormProperties;	
	}
	
	/**
	 * Skips the required-property check completely and runs only the dependency check. Unlike
	 * addOrUpdateForm with isAdd false, its reply carries no component_status key.
	 */
	public JSONObject updateForm(String scopeId, JSONObject formPropObj, String appLinkName, String formLinkName) throws Exception {
		JSONObject missingDependencies = checkMissingDependencies(formPropObj, FormProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	    	// If dependencies are missing, return the missing dependencies JSON
	        return missingDependencies;
	    }
		JSONObject updateFormProperties = new JSONObject();
	    updateFormProperties.put("action", "updateForm");
	    updateFormProperties.put("appLinkName", appLinkName);
	    updateFormProperties.put("formLinkName", formLinkName);
	    updateFormProperties.put("formPropObj", formPropObj);
	    updateFormProperties.put("componentType", "form");
	    updateFormProperties.put("componentName", formPropObj.has("display_name")?formPropObj.getString("display_name"):formLinkName);
	    updateFormProperties.put("status", "success");
		return updateFormProperties;
	    
	}
	
	
	@Override
	public JSONObject deleteForm( String scopeId, Long formId) throws Exception{
		
		ZCForm formMeta = (ZCForm) MetaManagerBeanImpl.getInstance().getForm(formId);
		
		JSONObject deleteFormResp = new JSONObject();
		
		deleteFormResp.put("action", "deleteForm");
		deleteFormResp.put("formId", formId);
		deleteFormResp.put("formLinkName", formMeta.getLinkName());
		deleteFormResp.put("componentType", "form");
		deleteFormResp.put("componentName", formMeta.getDisplayName());
		deleteFormResp.put("status", "success");
		return deleteFormResp;
	}
	
	@Override
	public JSONObject getFields( String scopeId, String appLinkName, String formLinkName) throws Exception {
		
		JSONObject fields = new JSONObject();
		JSONArray fieldsArray = new JSONArray();
		FormBean formBean = null;
		try {
			
			formBean = BeanCreationUtil.getFormBean(scopeId, appLinkName, formLinkName, null, true);
		}
		catch(MissingMetaObjectException e) {
			LOGGER.log(Level.SEVERE,"getFields MissingMetaObjectException",e);
	        JSONObject errorResponse = new JSONObject();
	        errorResponse.put("reason", e.getMessage());
	        errorResponse.put("status", "failure");
	        return errorResponse;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"getFields Exception",e);
		}
		HashMap<String, FormComponentBean> formComponents = formBean.getFormComponents();
		// These link names are removed through keySet, which is a live view of the map, so the
		// entries also disappear from the map returned by getFormComponents. Names that the form
		// does not contain are simply ignored by remove.
		String[] systemFormComponents = new String[] {"Modified_User", "Added_User", "Modified_Time", "Added_Time", "Section", "Record_Status", "ID", "submit", "update", "cancel", "reset" };
		Set<String> formFields = formComponents.keySet();
		List.of(systemFormComponents).forEach(formFields::remove);

		for (String fieldName : formFields) {
			FormComponentBean formComponent = formComponents.get(fieldName);
			JSONObject fieldObject = getFieldObject(formComponent);
			fieldsArray.put(fieldObject);
		}
		fields.put("fields", fieldsArray);
		return fields;
	}
	
	@Override
	public JSONObject addOrUpdateField(boolean isAdd, String scopeId, String appLinkName, String formLinkName, JSONObject fieldPropObj) throws Exception {
		JSONObject errorResponse = isAdd ? validateRequiredProperties(fieldPropObj, FormFieldProperty.PROPERTIES) : validateRequiredPropertiesForUpdate(fieldPropObj, FormFieldProperty.PROPERTIES);
        if (errorResponse != null) {
            return errorResponse;
        }

        JSONObject missingDependencies = checkMissingDependencies(fieldPropObj, FormFieldProperty.PROPERTIES);
        if (missingDependencies != null) {
            return missingDependencies;
        }
        
        JSONObject addFieldProperties = new JSONObject();
        addFieldProperties.put("component_status", ComponentStatus.MODIFIED.toString());
        
        if(isAdd) {
        	 fieldPropObj.put("component_status", ComponentStatus.ADDED.toString());
        	 addFieldProperties.put("action", "add_fields");
        }else {
        	 fieldPropObj.put("component_status", ComponentStatus.MODIFIED.toString());
        	 addFieldProperties.put("action", "update_fields");
        }
        addFieldProperties.put("appLinkName", appLinkName);
        addFieldProperties.put("formLinkName", formLinkName);
        addFieldProperties.put("fieldLinkName", fieldPropObj.getString("link_name"));
        addFieldProperties.put("fieldPropObj", fieldPropObj);
        addFieldProperties.put("componentType", "field");
        addFieldProperties.put("componentName", fieldPropObj.has("display_name")?fieldPropObj.getString("display_name"):fieldPropObj.getString("link_name"));
        addFieldProperties.put("status", "success");
        return addFieldProperties;
	}
	
	/**
	 * Runs only the dependency check. The field is identified by the fieldLinkName parameter, but
	 * when display_name is absent the componentName comes from fieldPropObj link_name, which must
	 * then be present.
	 */
	public JSONObject updateField(String scopeId, String appLinkName, String formLinkName, String fieldLinkName, JSONObject fieldPropObj) throws Exception {
	    
		JSONObject missingDependencies = checkMissingDependencies(fieldPropObj, FormFieldProperty.PROPERTIES);
        if (missingDependencies != null) {
            return missingDependencies;
        }
        fieldPropObj.put("component_status", ComponentStatus.MODIFIED.toString());
        
        JSONObject updateFieldProperties = new JSONObject();
        updateFieldProperties.put("component_status", ComponentStatus.MODIFIED.toString());
        updateFieldProperties.put("action", "update_fields");
        
        updateFieldProperties.put("appLinkName", appLinkName);
        updateFieldProperties.put("formLinkName", formLinkName);
        updateFieldProperties.put("fieldLinkName", fieldLinkName);
        updateFieldProperties.put("fieldPropObj", fieldPropObj);
        updateFieldProperties.put("componentType", "field");
        updateFieldProperties.put("componentName", fieldPropObj.has("display_name")?fieldPropObj.getString("display_name"):fieldPropObj.getString("link_name"));
        updateFieldProperties.put("status", "success");
        return updateFieldProperties;
	}
	
	@Override
	public JSONObject deleteField(String scopeId, Long formId, String fieldLinkName) throws Exception{
		
		String displayName = null;
		try {
			ZCForm formMeta = (ZCForm) MetaManagerBeanImpl.getInstance().getForm(formId);
			displayName = new FormFieldService(Long.valueOf(scopeId)).getDisplayName(formMeta.getApplicationMeta().getApplicationLinkName(), formMeta.getLinkName(), fieldLinkName);
		}
		catch(Exception e) {
			JSONObject errorResponse = new JSONObject();
	        errorResponse.put("status", "failure");
	        errorResponse.put("message", e.getMessage());
	        return errorResponse;
		}
		
		JSONObject deleteFieldResp = new JSONObject();
		
		deleteFieldResp.put("action", "deleteField");
		deleteFieldResp.put("formId", formId);
		deleteFieldResp.put("fieldLinkName", fieldLinkName);
		deleteFieldResp.put("componentType", "field");
		// A null display name falls back to the field link name, so componentName is always
		// filled.
		deleteFieldResp.put("componentName", displayName != null ? displayName : fieldLinkName);
		deleteFieldResp.put("status", "success");
		return deleteFieldResp;
	}
	
	/**
	 * Copies the common flags of any component. fieldLinkName is taken from getLabelName, which is
	 * the same label key that getFormComponentByLabelName uses in the report checks.
	 */
	private static JSONObject getFieldObject(FormComponentBean formComponent) {
		JSONObject fieldObject = new JSONObject();
		fieldObject.put("fieldId", formComponent.getFormComponentId());
		fieldObject.put("fieldLinkName", formComponent.getLabelName());
		fieldObject.put("fieldName", formComponent.getDisplayName());
		
		// dataType is added only when the type code is in the map. Consumers must treat a missing
		// dataType as unknown, not as an error.
		String componentType = getFieldNameByComponentType(formComponent.getComponentType());
		if (componentType != null) {
			fieldObject.put("dataType", componentType);
		}
		
		fieldObject.put("isRequired", formComponent.getIsMandatory());
		fieldObject.put("isUnique", formComponent.getIsUnique());
		fieldObject.put("isPii", formComponent.getIsPii());
		fieldObject.put("isQrcode", formComponent.getIsQrcode());
		fieldObject.put("isBarcode", formComponent.getIsBarcode());
		fieldObject.put("isEncrypted", formComponent.getIsEncrypted());
		fieldObject.put("isHealthInfo", formComponent.getIsEphi());
		fieldObject.put("descriptionType", formComponent.getDescriptionType());
		fieldObject.put("description", formComponent.getDescription());
		fieldObject.put("fieldSize", formComponent.getFieldSize());
		fieldObject.put("sequence_number", formComponent.getSequenceNumber());

        // A null initial or default value is written as an empty string, so these keys are always
        // present for number and single-line fields. A plain put with null would instead drop the
        // key.
        if (formComponent instanceof NumberComponentBean) {
            NumberComponentBean numberComponent = (NumberComponentBean) formComponent;
            fieldObject.put("initialValue", numberComponent.getInitialValue() == null ? "" : numberComponent.getInitialValue());
            fieldObject.put("defaultValue", numberComponent.getDefaultValue() == null ? "" : numberComponent.getDefaultValue());
            fieldObject.put("maxLength", numberComponent.getMaxLength());
            fieldObject.put("decimalLength", numberComponent.getDecimalLength());
            fieldObject.put("format", numberComponent.getFormat());
            fieldObject.put("displayType", numberComponent.getDisplayType());
        }
        if (formComponent instanceof SingleLineComponentBean) {
            SingleLineComponentBean singleLineComponent = (SingleLineComponentBean) formComponent;
            fieldObject.put("initialValue", singleLineComponent.getInitialValue() == null ? "" : singleLineComponent.getInitialValue());
            fieldObject.put("defaultValue", singleLineComponent.getDefaultValue() == null ? "" : singleLineComponent.getDefaultValue());
            fieldObject.put("maxLength", singleLineComponent.getMaxLength());
        }
		return fieldObject;
	}

	
	@Override
	public JSONObject getReports(Long appId, String appLinkName, String formLinkName) throws Exception {
		
		// A HashMap is used since the parameters may be null
		Map<String, Object> params = new HashMap<>();
		params.put("appId", appId);
		params.put("appLinkName", appLinkName);
		params.put("formLinkName", formLinkName);
		JSONObject validationResponse = validateRequiredParams(params);
		if (validationResponse != null) {
		    return validationResponse;  // Missing parameter, return the error response
		}
		
		JSONObject returnJSON = new JSONObject();
		ZCApplication zcApplication = CPAImplUtil.MMB.getApplication(appId);
		JSONArray reportsArray = new JSONArray();
		ZCForm form;
		try {
			// Only a missing form is converted into a failure reply. A missing application raises
			// from getApplication and propagates.
			form = zcApplication.getForm(formLinkName);	 
		} catch(MissingMetaObjectException e) {
	        JSONObject errorResponse = new JSONObject();
	        errorResponse.put("reason", e.getMessage());
	        errorResponse.put("status", "failure");
	        return errorResponse;
		}
		
		// Null entries in the form's view list are skipped. Each view is fetched again through the
		// application by id to read its display and link names.
		for (AppCreator_Views view : form.getViews()) {
			if(view != null) {
				ZCView zcView = zcApplication.getView(view.getViewId());
				JSONObject reportJSON = new JSONObject();
				reportJSON.put("reportId", zcView.getViewId());
				reportJSON.put("reportDisplayName", zcView.getDisplayName());
				reportJSON.put("reportLinkName", zcView.getLinkName());
				reportsArray.put(reportJSON);
			}	
		}
		returnJSON.put("reports", reportsArray);
		return returnJSON;
	}
	
	@Override
	public JSONObject getReportProperties(Long appId, String reportLinkName) throws Exception {
		ZCApplication zcApplication = CPAImplUtil.MMB.getApplication(appId);
		ZCView zcView = zcApplication.getView(reportLinkName);
		return ReportUtil.getViewJSON(zcView,true, false);
	}
	
	@Override
	public JSONObject addOrUpdateReport(boolean isAdd, String scopeId, String appLinkName, String viewLinkName, JSONObject reportPropObj) throws Exception {
		ZCApplication zcApplication=CPAImplUtil.MMB.getApplication(appLinkName);
		JSONObject errorResponse = isAdd ? validateRequiredProperties(reportPropObj,ViewProperty.PROPERTIES) : validateRequiredPropertiesForUpdate(reportPropObj,ViewProperty.PROPERTIES);
		if(errorResponse != null){
			return errorResponse;
		}
		JSONObject missingDependencies = checkMissingDependencies(reportPropObj,ViewProperty.PROPERTIES);
        if(missingDependencies != null){
            return missingDependencies;
        }
		// When a criteria string is sent, based_on_form must also be present. Any exception from
		// validateCriteria, whatever its cause, becomes one generic failure whose reason is the
		// criteria property's description, and the exception itself is discarded.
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
		// report_type is read unconditionally, so an object without it throws JSONException even
		// on updates.
		String reportType = reportPropObj.getString("report_type");
		// Type-specific field checks apply only when adding a report that is not of type list.
		// Updates and list reports go straight to building the descriptor.
		if(isAdd && !reportType.equals("list")){
			String baseProperty = null;
			// Picks the configuration key that must name the report's anchor field. Any report
			// type other than these four leaves baseProperty null, which skips every check below.
			if(reportType.equals("calendar")){
				baseProperty = "calender_start_date";
			}else if(reportType.equals("timeline")){
				baseProperty = "timeline_start_datetime";
			}else if(reportType.equals("map")){
				baseProperty = "map_based_on_address";
			}else if(reportType.equals("kanban")){
				baseProperty = "kanban_based_on_catagory";
			}
			// The checks also need a config object. If config is absent, the report passes through
			// without any field-type verification.
			if(baseProperty != null && reportPropObj.has("config")){
				JSONObject configJSON = reportPropObj.getJSONObject("config");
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
				// Only the dependencies of the base property are checked, using the view-config
				// property table rather than the view table.
				JSONObject missingConfigDependencies = checkMissingDependencies(configJSON, ViewConfigProperty.PROPERTIES, baseProperty);
				if(missingConfigDependencies != null){
		            return missingConfigDependencies;
		        }
				ZCForm zcForm = zcApplication.getForm(reportPropObj.getString("based_on_form"));
				// The type code comes from the form field whose label name is the configured
				// value. For example, a calendar whose calender_start_date names a date-time field
				// gets 22 here and is rejected just below.
				int compType = zcForm.getFormComponentByLabelName(configJSON.getString(baseProperty)).getComponentType();
				// Component types: 10 date, 22 date-time, 34 address, 29 and 12 for kanban categories
				if(reportType.equals("calendar")) {
					JSONArray propertyArray = new JSONArray();
					// Both the start and, if given, the end field must have type 10. Every failing
					// key is collected, so one reply can flag both, as in [calender_start_date,
					// calender_end_date].
					if(compType != 10){
						propertyArray.put(baseProperty);
					}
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
					// Timeline fields must both be type 22. As with the calendar check, start and
					// end failures are reported together in one array.
					if(compType != 22){
						propertyArray.put(baseProperty);
					}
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
					// A map report accepts only a type 34 field. The failing key is reported as a
					// single string, not as an array.
					if(compType != 34){
						errorResponse = new JSONObject();
						errorResponse.put("Error in property", baseProperty);
						errorResponse.put("reason","Based on address of map report should be an address type field.");
						errorResponse.put("status", "failure");
						return errorResponse;
					}
				}else if(reportType.equals("kanban")){
					// A kanban report accepts type 29 or 12 only. Any other code, for example 1,
					// returns a failure naming kanban_based_on_catagory.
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
		JSONObject addReportProperties = new JSONObject();
		// The status is stamped onto the caller's reportPropObj itself, so the nested object and
		// the action name (addReport or updateReport) agree.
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
		addReportProperties.put("componentName",reportPropObj.has("report_display_name") ? reportPropObj.getString("report_display_name") : viewLinkName);
		addReportProperties.put("status","success");
		return addReportProperties;
	}
	
	@Override
	public JSONObject addFormWorkflow(String appLinkName, String formLinkName,JSONObject formWorkflowPropObj) throws Exception {
		JSONObject errorResponse = validateRequiredProperties(formWorkflowPropObj, FormWorkflowProperty.PROPERTIES);
	    if (errorResponse != null) {
	    	// If required properties are missing, return the error response
	        return errorResponse;
	    }	
	   
	    JSONObject missingDependencies = checkMissingDependencies(formWorkflowPropObj, FormWorkflowProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	    	// If dependencies are missing, return the missing dependencies JSON
	        return missingDependencies;
	    }
	    
	    new FormWorkflowService(appLinkName, formLinkName, formWorkflowPropObj.getString("link_name")).addFormWorkflow(formWorkflowPropObj);
		FormWorkflowAIEditImpl.addUpdatedComponentToJSON(formLinkName, formWorkflowPropObj.getString("link_name"), formWorkflowPropObj);
		formWorkflowPropObj.put("component_status", ComponentStatus.ADDED.getStringValue());
	    
	    JSONObject addWorkflowProperties = new JSONObject();
	    addWorkflowProperties.put("action", "addFormWorkflow");
	    addWorkflowProperties.put("appLinkName", appLinkName);
	    addWorkflowProperties.put("form_link_name", formLinkName);
	    addWorkflowProperties.put("link_name", formWorkflowPropObj.getString("link_name"));
	    addWorkflowProperties.put("formWorkflowPropObj", formWorkflowPropObj);
	    addWorkflowProperties.put("componentType", "form_workflow");
	    addWorkflowProperties.put("componentName", formWorkflowPropObj.has("display_name")?formWorkflowPropObj.getString("display_name"):formWorkflowPropObj.getString("link_name"));
	    addWorkflowProperties.put("status", "success");
		return addWorkflowProperties;
	}

	@Override
	public JSONObject getFormWorkflows(String appLinkName, String formLinkName, String workflowLinkName) throws Exception {	
		JSONObject jsonObject = new JSONObject();
		ZCApplication zcApplication = CPAImplUtil.MMB.getApplication(appLinkName);
		ZCForm form;
		try {	
			form = zcApplication.getForm(formLinkName);
		} catch(MissingMetaObjectException e) {
	        JSONObject errorResponse = new JSONObject();
	        errorResponse.put("reason", e.getMessage());
	        errorResponse.put("status", "failure");
	        return errorResponse;
		}
		
		Iterator<App_Workflows> workflows;
		if(workflowLinkName!=null) {
			List<App_Workflows> appWorkflows = new ArrayList<>();
			// A named workflow becomes a one-element iterator, so both branches share the loop
			// below.
			appWorkflows.add( zcApplication.getAppWorkflowDetails().getWorkflowEntity(workflowLinkName));
			workflows = appWorkflows.iterator();
		}else {
			// Workflow types 1 and 6 of the form
			workflows = zcApplication.getWorkflowsForWFType(form.getFormId(), new ArrayList<>(Arrays.asList(Integer.valueOf(1), Integer.valueOf(6))));
		}
		JSONArray formWorkflowsDetails = new JSONArray();
		
		while(workflows.hasNext()) {
			App_Workflows app_workflow = (App_Workflows) workflows.next();
			// Each row supplies only its LINK_NAME. A fresh FormWorkflowService is built per
			// workflow to load its full property set.
			String wfLinkName = (String) app_workflow.get("LINK_NAME");
			
			FormWorkflowService formWorkflowService = new FormWorkflowService(appLinkName, formLinkName, wfLinkName);
			JSONObject formWorkflowProperties = formWorkflowService.getAllProperties(appLinkName, formLinkName, wfLinkName);
			formWorkflowsDetails.put(formWorkflowProperties);
		}
		jsonObject.put("form_workflows", formWorkflowsDetails);
		return jsonObject;
	}

	@Override
	public JSONObject updateFormWorkflow(String appLinkName, String formLinkName, String workflowLinkName, JSONObject formWorkflowPropObj) throws Exception{
		if(formWorkflowPropObj.has("new_link_name")) {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason", "Link name is not allowed to be updated currently");
			return errorJSON;
		}
		JSONObject workflowDetails = getFormWorkflowPropJSON(appLinkName, formLinkName, workflowLinkName);
		// Caller values overwrite current ones key by key. For example, current {display_name: A,
		// x: 1} with changes {x: 2} gives {display_name: A, x: 2}.
		Iterator updatedWorkflowDetailsItr = formWorkflowPropObj.keys();
		while(updatedWorkflowDetailsItr.hasNext()) {
			String key = (String) updatedWorkflowDetailsItr.next();
			workflowDetails.put(key, formWorkflowPropObj.get(key));
		}
		
		JSONObject errorResponse = validateRequiredPropertiesForUpdate(workflowDetails, FormWorkflowProperty.PROPERTIES);
	    if (errorResponse != null) {
	    	// If required properties are missing, return the error response
	        return errorResponse;
	    }	
	   
	    JSONObject missingDependencies = checkMissingDependencies(workflowDetails, FormWorkflowProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	    	// If dependencies are missing, return the missing dependencies JSON
	        return missingDependencies;
	    }
	    
	    // A rename arrives as new_display_name and is copied into the merged copy's display_name
	    // after validation.
	    if(formWorkflowPropObj.has("new_display_name")) {
	    	workflowDetails.put("display_name", formWorkflowPropObj.getString("new_display_name"));
	    }
	    FormWorkflowService formWorkflowService = new FormWorkflowService(appLinkName, formLinkName, workflowLinkName);
	    // The service and the registration call receive formWorkflowPropObj, the caller's changes,
	    // while the merged workflowDetails served only for validation.
	    formWorkflowService.updateFormWorkflow(formWorkflowPropObj);
	    FormWorkflowAIEditImpl.addUpdatedComponentToJSON(formLinkName, workflowLinkName, formWorkflowPropObj);
	    formWorkflowPropObj.put("component_status", ComponentStatus.MODIFIED.getStringValue());
		JSONObject updateBlueprintResp = new JSONObject();
		updateBlueprintResp.put("action", "updateFormWorkflow");
		updateBlueprintResp.put("appLinkName", appLinkName);
		updateBlueprintResp.put("form_link_name", formLinkName);
		updateBlueprintResp.put("link_name", workflowLinkName);
		updateBlueprintResp.put("blueprintPropObj", formWorkflowPropObj);
		updateBlueprintResp.put("componentType", "form_workflow");
		// componentName falls back from display_name to the sent link_name and then to the
		// workflowLinkName parameter through optString.
		updateBlueprintResp.put("componentName", formWorkflowPropObj.has("display_name")?formWorkflowPropObj.getString("display_name"):formWorkflowPropObj.optString("link_name", workflowLinkName));
		updateBlueprintResp.put("status", "success");
		return updateBlueprintResp;
	}

	@Override
	public JSONObject deleteFormWorkflow(String appLinkName, String formLinkName, String workflowLinkName) throws Exception {
		FormWorkflowService formWorkflowService = new FormWorkflowService(appLinkName, formLinkName, workflowLinkName);
		String displayName = formWorkflowService.getDisplayName(appLinkName, formLinkName, workflowLinkName);
		formWorkflowService.deleteFormWorkflow();
		JSONObject deleteWorkflowRep  = new JSONObject();
		deleteWorkflowRep.put("action", "deleteFormWorkflow");
		deleteWorkflowRep.put("appLinkName", appLinkName);
		deleteWorkflowRep.put("form_link_name", formLinkName);
		deleteWorkflowRep.put("link_name", workflowLinkName);
		deleteWorkflowRep.put("componentType", "form_workflow");
		deleteWorkflowRep.put("componentName", displayName);
		deleteWorkflowRep.put("status", "success");
		return deleteWorkflowRep;
	}
	
	@Override
	public JSONObject addAction(String appLinkName, String formLinkName, String workflowLinkName,	JSONObject actionPropObj) throws Exception {
		return addOrUpdateAction(true, appLinkName, formLinkName, workflowLinkName, actionPropObj);
	}
	
	@Override
	public JSONObject updateAction(String appLinkName, String formLinkName, String workflowLinkName,	JSONObject actionPropObj) throws Exception {
		return addOrUpdateAction(false, appLinkName, formLinkName, workflowLinkName, actionPropObj);
	}
	
	@Override
	public JSONObject deleteAction(String appLinkName, JSONObject formWorkflowPropObj, String actionLinkName) throws Exception {
		String formLinkName = formWorkflowPropObj.getString("form_link_name");
		String workflowLinkName = formWorkflowPropObj.getString("link_name");
		formWorkflowPropObj = getFormWorkflowPropJSON(appLinkName, formLinkName, workflowLinkName);
		new FormWorkflowService(appLinkName, formLinkName, workflowLinkName).deleteAction(formWorkflowPropObj, actionLinkName);
		return actionResponse("deleteAction", appLinkName, formLinkName, workflowLinkName, formWorkflowPropObj, actionLinkName, null);
	}
	
	/**
	 * The ternary chain runs the dependency check only when the required check passed, and returns
	 * whichever failure came first. The service then edits the workflow object, and actionResponse
	 * registers it.
	 */
	private JSONObject addOrUpdateAction(boolean isAdd, String appLinkName, String formLinkName, String workflowLinkName, JSONObject actionPropObj) throws Exception {
		JSONObject errorResponse = isAdd ? validateRequiredProperties(actionPropObj, WorkflowActionProperty.PROPERTIES) : validateRequiredPropertiesForUpdate(actionPropObj, WorkflowActionProperty.PROPERTIES);
		errorResponse = errorResponse != null ? errorResponse : checkMissingDependencies(actionPropObj, WorkflowActionProperty.PROPERTIES);
		if (errorResponse != null) {
			return errorResponse;
		}
		JSONObject formWorkflowPropObj = getFormWorkflowPropJSON(appLinkName, formLinkName, workflowLinkName);
		FormWorkflowService formWorkflowService = new FormWorkflowService(appLinkName, formLinkName, workflowLinkName);
		if (isAdd) {
			formWorkflowService.addAction(formWorkflowPropObj, actionPropObj);
		} else {
			formWorkflowService.updateAction(formWorkflowPropObj, actionPropObj);
		}
		// The action object is stamped ADDED or MODIFIED, while actionResponse marks the enclosing
		// workflow MODIFIED in every case.
		actionPropObj.put("component_status", (isAdd ? ComponentStatus.ADDED : ComponentStatus.MODIFIED).getStringValue());
		return actionResponse(isAdd ? "addAction" : "updateAction", appLinkName, formLinkName, workflowLinkName, formWorkflowPropObj, actionPropObj.getString("link_name"), actionPropObj);
	}
	
	/**
	 * Registers the edited workflow before building the reply. A null actionPropObj, as passed by
	 * deleteAction, drops that key. The workflow object must carry display_name, which the stub
	 * built by getFormWorkflowPropJSON always has.
	 */
	private JSONObject actionResponse(String action, String appLinkName, String formLinkName, String workflowLinkName, JSONObject formWorkflowPropObj, String actionLinkName, JSONObject actionPropObj) throws Exception {
		FormWorkflowAIEditImpl.addUpdatedComponentToJSON(formLinkName, workflowLinkName, formWorkflowPropObj);
		JSONObject response = new JSONObject();
		response.put("action", action);
		response.put("appLinkName", appLinkName);
		response.put("component_status", ComponentStatus.MODIFIED.getStringValue());
		response.put("form_link_name", formLinkName);
		response.put("link_name", workflowLinkName);
		response.put("actionLinkName", actionLinkName);
		response.put("formWorkflowPropObj", formWorkflowPropObj);
		response.put("actionPropObj", actionPropObj);
		response.put("componentType", "form_workflow");
		response.put("componentName", formWorkflowPropObj.getString("display_name"));
		response.put("status", "success");
		return response;
	}
	
	
	/**
	 * Checks the add-time required rules even though it builds an updateReport descriptor, and it
	 * skips the criteria and field-type checks done by addOrUpdateReport.
	 */
	public JSONObject updateReport(String scopeId, String appLinkName, String viewLinkName, JSONObject reportPropObj) throws Exception {

	    JSONObject errorResponse = validateRequiredProperties(reportPropObj, ViewProperty.PROPERTIES);
	    if (errorResponse != null) {
	        return errorResponse;
	    }

	    JSONObject missingDependencies = checkMissingDependencies(reportPropObj, ViewProperty.PROPERTIES);
	    if (missingDependencies != null) {
	        return missingDependencies;
	    }
                reportPropObj.put("component_status", ComponentStatus.MODIFIED.getStringValue());

                JSONObject updateReportProperties = new JSONObject();
	    updateReportProperties.put("action", "updateReport");
	    updateReportProperties.put("appLinkName", appLinkName);
	    updateReportProperties.put("viewLinkName", viewLinkName);
	    updateReportProperties.put("reportPropObj", reportPropObj);
	    updateReportProperties.put("componentType", "report");
	    updateReportProperties.put("componentName", reportPropObj.has("report_display_name") ? reportPropObj.getString("report_display_name") : viewLinkName );
	    updateReportProperties.put("status", "success");
	    return updateReportProperties;

	}
	
	@Override
	public JSONObject addBlueprint(String appLinkName, String formLinkName,JSONObject blueprintPropObj) throws Exception {
		JSONObject errorResponse = validateRequiredProperties(blueprintPropObj, BlueprintProperty.PROPERTIES);
	    if (errorResponse != null) {
	    	// If required properties are missing, return the error response
	        return errorResponse;
	    }	
	   
	    JSONObject missingDependencies = checkMissingDependencies(blueprintPropObj, BlueprintProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	    	// If dependencies are missing, return the missing dependencies JSON
	        return missingDependencies;
	    }
	    
	    new BlueprintService(appLinkName, formLinkName, blueprintPropObj.getString("link_name")).addBlueprint(blueprintPropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintPropObj.getString("link_name"), blueprintPropObj);
		blueprintPropObj.put("component_status", ComponentStatus.ADDED.getStringValue());
	    
	    JSONObject addBlueprintProperties = new JSONObject();
	    addBlueprintProperties.put("action", "addBlueprint");
	    addBlueprintProperties.put("appLinkName", appLinkName);
	    addBlueprintProperties.put("form_link_name", formLinkName);
	    addBlueprintProperties.put("link_name", blueprintPropObj.getString("link_name"));
	    addBlueprintProperties.put("blueprintPropObj", blueprintPropObj);
	    addBlueprintProperties.put("componentType", "blueprint");
	    addBlueprintProperties.put("componentName", blueprintPropObj.has("display_name")?blueprintPropObj.getString("display_name"):blueprintPropObj.getString("link_name"));
	    addBlueprintProperties.put("status", "success");
		return addBlueprintProperties;

	}

	@Override
	public JSONObject getBlueprints(String appLinkName, String formLinkName, String bpLinkName) throws Exception {
		JSONObject jsonObject = new JSONObject();
		ZCApplication zcApplication = CPAImplUtil.MMB.getApplication(appLinkName);
		ZCForm form;
		try {	
			form = zcApplication.getForm(formLinkName);
		} catch(MissingMetaObjectException e) {
	        JSONObject errorResponse = new JSONObject();
	        errorResponse.put("reason", e.getMessage());
	        errorResponse.put("status", "failure");
	        return errorResponse;
		}
		
	      SelectQuery bpQuery=new SelectQueryImpl(new Table("Blueprint"));
	      bpQuery.addSelectColumn(new Column("Blueprint","BLUEPRINT_ID"));
	      bpQuery.addSelectColumn(new Column("Blueprint","LINK_NAME"));
	      bpQuery.addSelectColumn(new Column("Blueprint","SEQUENCE_NUMBER"));
	      bpQuery.addSelectColumn(new Column("Blueprint","FORM_ID"));
	      bpQuery.addSortColumn(new SortColumn("Blueprint","SEQUENCE_NUMBER",true));
	      bpQuery.setCriteria(ZCCriteria.get(new Column("Blueprint","FORM_ID"),form.getFormId(),0));
	      
	      // setCriteria replaces the form-only criterion with a combined one, so a row must match
	      // both the form id and the link name.
	      if(bpLinkName != null) {
	    	  bpQuery.setCriteria(ZCCriteria.get(new Column("Blueprint","FORM_ID"),form.getFormId(),0).and(ZCCriteria.get(new Column("Blueprint","LINK_NAME"),bpLinkName,0)));
	      }
	      
	      DataObject blueprintDob=AppCreatorUtil.getPersistenceLite().get(bpQuery);
	      Iterator<Row> blueprintItr=blueprintDob.getRows("Blueprint");
	      JSONArray blueprintAry = new JSONArray();
	      while(blueprintItr.hasNext())
	      {
	        Row blueprintRow = blueprintItr.next();
	        String blueprintLinkName = String.valueOf(blueprintRow.get("LINK_NAME"));
	        
	        BlueprintService blueprintService = new BlueprintService(appLinkName, formLinkName, blueprintLinkName);
	        JSONObject blueprintObject = blueprintService.getAllProperties(appLinkName, form.getLinkName(), blueprintLinkName);
	        blueprintAry.put(blueprintObject);
	      }
	      jsonObject.put("blueprints", blueprintAry);	  
	      return jsonObject;

	}

	@Override
	public JSONObject updateBlueprint(String appLinkName, String formLinkName, String blueprintLinkName, JSONObject blueprintPropObj) throws Exception {
		if(blueprintPropObj.has("new_link_name")) {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason", "Link name is not allowed to be updated currently");
			return errorJSON;
		}
		JSONObject blueprintDetails = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		Iterator updatedBlueprintDetailsItr = blueprintPropObj.keys();
		while(updatedBlueprintDetailsItr.hasNext()) {
			String key = (String) updatedBlueprintDetailsItr.next();
			blueprintDetails.put(key, blueprintPropObj.get(key));
		}
		
		JSONObject errorResponse = validateRequiredPropertiesForUpdate(blueprintDetails, BlueprintProperty.PROPERTIES);
	    if (errorResponse != null) {
	    	// If required properties are missing, return the error response
	        return errorResponse;
	    }	
	   
	    JSONObject missingDependencies = checkMissingDependencies(blueprintDetails, BlueprintProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	    	// If dependencies are missing, return the missing dependencies JSON
	        return missingDependencies;
	    }
	    
	    if(blueprintPropObj.has("new_display_name")) {
	    	blueprintDetails.put("display_name", blueprintPropObj.getString("new_display_name"));
	    }
	    
	    new BlueprintService(appLinkName, formLinkName, blueprintLinkName).updateBlueprint(blueprintPropObj);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		blueprintPropObj.put("component_status", ComponentStatus.MODIFIED.getStringValue());
		JSONObject updateBlueprintResp = new JSONObject();
		updateBlueprintResp.put("action", "updateBlueprint");
		updateBlueprintResp.put("appLinkName", appLinkName);
		updateBlueprintResp.put("form_link_name", formLinkName);
		updateBlueprintResp.put("link_name", blueprintLinkName);
		updateBlueprintResp.put("blueprintPropObj", blueprintPropObj);
		updateBlueprintResp.put("componentType", "blueprint");
		updateBlueprintResp.put("componentName", blueprintPropObj.has("display_name")?blueprintPropObj.getString("display_name"):blueprintPropObj.optString("link_name", blueprintLinkName));
		updateBlueprintResp.put("status", "success");
		return updateBlueprintResp;
	}

	@Override
	public JSONObject deleteBlueprint(String appLinkName, String formLinkName, String blueprintLinkName) throws Exception {
		BlueprintService blueprintService = new BlueprintService(appLinkName, formLinkName, blueprintLinkName);
		String displayName = blueprintService.getDisplayName(appLinkName, formLinkName, blueprintLinkName);
		blueprintService.deleteBlueprint();
		JSONObject deleteBlueprintResp  = new JSONObject();
		deleteBlueprintResp.put("action", "deleteBlueprint");
		deleteBlueprintResp.put("appLinkName", appLinkName);
		deleteBlueprintResp.put("form_link_name", formLinkName);
		deleteBlueprintResp.put("link_name", blueprintLinkName);
		deleteBlueprintResp.put("componentType", "blueprint");
		deleteBlueprintResp.put("componentName", displayName);
		deleteBlueprintResp.put("status", "success");
		return deleteBlueprintResp;
	}
	
	@Override
	public JSONObject addTransition(String appLinkName, String formLinkName, String blueprintLinkName, JSONObject transitionPropObj) throws Exception {
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		JSONObject blueprintErrorResponse = validateRequiredPropertiesForUpdate(blueprintPropObj, BlueprintProperty.PROPERTIES);
	    if (blueprintErrorResponse != null) {
	        return blueprintErrorResponse;
	    }	
	    JSONObject blueprintMissingDependencies = checkMissingDependencies(blueprintPropObj, BlueprintProperty.PROPERTIES);    
	    if (blueprintMissingDependencies != null) {
	        return blueprintMissingDependencies;
	    }
		JSONObject transitionErrorResponse = validateRequiredProperties(transitionPropObj, TransitionProperty.PROPERTIES);
	    if (transitionErrorResponse != null) {
	        return transitionErrorResponse;
	    }	
	    JSONObject transitionMissingDependencies = checkMissingDependencies(transitionPropObj, TransitionProperty.PROPERTIES);    
	    if (transitionMissingDependencies != null) {
	        return transitionMissingDependencies;
	    }
	    
	    JSONObject response = new JSONObject();
	    
	    // The blueprint name is read before the service call. The reply marks the blueprint
	    // MODIFIED while the nested transition is marked ADDED.
	    String displayName = blueprintPropObj.getString("display_name");
	    TransitionService transitionService = new TransitionService(appLinkName, formLinkName, blueprintLinkName);
	    transitionService.addTransition(blueprintPropObj, transitionPropObj);
	    BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
	    transitionPropObj.put("component_status", ComponentStatus.ADDED.getStringValue());
	    response.put("action", "addTransition");
	    response.put("appLinkName", appLinkName);
	    response.put("component_status", ComponentStatus.MODIFIED.getStringValue());
	    response.put("form_link_name", formLinkName);
	    response.put("link_name", blueprintLinkName);
	    response.put("transitionPropObj", transitionPropObj);
	    response.put("componentType", "blueprint");
	    response.put("display_name", displayName);
	    response.put("status", "success");
		return response;
	}

	@Override
	public JSONObject updateTransition(String appLinkName, String formLinkName, String blueprintLinkName, JSONObject transitionPropObj) throws Exception {
		if(transitionPropObj.has("new_link_name")) {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason", "Link name is not allowed to be updated currently");
			return errorJSON;
		}
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		JSONObject stageMap = blueprintPropObj.getJSONObject("stage_map");
		if(transitionPropObj.has("from_stage") && !stageMap.has(transitionPropObj.getString("from_stage"))) {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason", "This stage is not available in the stage map of the blueprint, add the stage to the blueprint to proceed further");
			errorJSON.put("stage_name", transitionPropObj.getString("from_stage"));
			return errorJSON;
		}
		if(transitionPropObj.has("to_stage") && !stageMap.has(transitionPropObj.getString("to_stage"))) {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason", "This stage is not available in the stage map of the blueprint, add the stage to the blueprint to proceed further");
			errorJSON.put("stage_name", transitionPropObj.getString("to_stage"));
			return errorJSON;
		}
		
		// Here both required checks run before both dependency checks, which is a different order
		// from addTransition.
		JSONObject errorResponse = validateRequiredPropertiesForUpdate(blueprintPropObj, BlueprintProperty.PROPERTIES);
	    if (errorResponse != null) {
	        return errorResponse;
	    }
	    errorResponse = validateRequiredPropertiesForUpdate(transitionPropObj, TransitionProperty.PROPERTIES);
	    if (errorResponse != null) {
	        return errorResponse;
	    }	
	    JSONObject missingDependencies = checkMissingDependencies(blueprintPropObj, BlueprintProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	        return missingDependencies;
	    }	 
	    missingDependencies = checkMissingDependencies(transitionPropObj, TransitionProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	        return missingDependencies;
	    }
	    
	    
	    JSONObject response = new JSONObject();
	    
	    String displayName = blueprintPropObj.getString("display_name");
	    // A transition rename is applied by copying new_display_name into display_name on the
	    // transition object before the service sees it.
	    if(transitionPropObj.has("new_display_name")) {
	    	transitionPropObj.put("display_name", transitionPropObj.get("new_display_name"));
	    }
	    TransitionService transitionService = new TransitionService(appLinkName, formLinkName, blueprintLinkName);
	    transitionService.updateTransition(blueprintPropObj, transitionPropObj);
	    BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
	    transitionPropObj.put("component_status", ComponentStatus.MODIFIED.getStringValue());
	    response.put("action", "updateTransition");
	    response.put("appLinkName", appLinkName);
	    response.put("component_status", ComponentStatus.MODIFIED.getStringValue());
	    response.put("form_link_name", formLinkName);
	    response.put("link_name", blueprintLinkName);
	    // The transition object must contain link_name, or getString throws after the service has
	    // already run.
	    response.put("transitionLinkName", transitionPropObj.getString("link_name"));
	    response.put("blueprintPropObj", blueprintPropObj);
	    response.put("transitionPropObj", transitionPropObj);
	    response.put("componentType", "blueprint");
	    response.put("display_name", displayName);
	    response.put("status", "success");
		return response;
	}
	
	
	@Override
	public JSONObject deleteTransition(String appLinkName, JSONObject blueprintPropObj, String transitionLinkName) throws Exception {
		JSONObject response = new JSONObject();
		
		String formLinkName = blueprintPropObj.getString("form_link_name");
		String blueprintLinkName = blueprintPropObj.getString("link_name");
		blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		String displayName = blueprintPropObj.getString("display_name");
		
		TransitionService transitionService = new TransitionService(appLinkName, formLinkName, blueprintLinkName);
		transitionService.deleteTransition(blueprintPropObj, transitionLinkName);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		
		response.put("action", "deleteTransition");
		response.put("appLinkName", appLinkName);
		response.put("form_link_name", formLinkName);
		response.put("link_name", blueprintLinkName);
		// String.valueOf turns a null link name into the text null, so the key is never dropped
		// from the reply.
		response.put("transitionLinkName", String.valueOf(transitionLinkName));
		response.put("componentType", "blueprint");
		response.put("blueprintPropObj", blueprintPropObj);
		response.put("componentName", displayName);
		response.put("status", "success");
		return response;	
	}

	@Override
	public JSONObject addBlueprintStage(String appLinkName, String formLinkName, String blueprintLinkName,
			JSONObject stagePropObj) throws Exception {
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
	    JSONObject blueprintErrorResponse = validateRequiredProperties(blueprintPropObj, BlueprintProperty.PROPERTIES);
	    if (blueprintErrorResponse != null) {
	        return blueprintErrorResponse;
	    }	
	    
	    JSONObject stageErrorResponse = validateRequiredProperties(stagePropObj, StageProperty.PROPERTIES);
	    if (stageErrorResponse != null) {
	        return stageErrorResponse;
	    }
	    
	    JSONObject blueprintMissingDependencies = checkMissingDependencies(blueprintPropObj, BlueprintProperty.PROPERTIES);    
	    if (blueprintMissingDependencies != null) {
	        return blueprintMissingDependencies;
	    }
	    
	    JSONObject stageMissingDependencies = checkMissingDependencies(stagePropObj, StageProperty.PROPERTIES);    
	    if (stageMissingDependencies != null) {
	        return stageMissingDependencies;
	    }
	    
	    JSONObject response = new JSONObject();
	    
	    String displayName = blueprintPropObj.getString("display_name");
	    BlueprintStageService stageService = new BlueprintStageService(appLinkName, formLinkName, blueprintLinkName);
        stageService.addStage(blueprintPropObj, stagePropObj);
        BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
        stagePropObj.put("component_status", ComponentStatus.ADDED.getStringValue());
	    response.put("action", "addStage");
	    response.put("appLinkName", appLinkName);
	    response.put("form_link_name", formLinkName);
	    response.put("component_status", ComponentStatus.MODIFIED.getStringValue());
	    response.put("link_name", blueprintLinkName);
	    response.put("stagePropObj", stagePropObj);
	    response.put("componentType", "blueprint");
	    response.put("display_name", displayName);
	    response.put("status", "success");
		return response;
	}

	@Override
	public JSONObject updateBlueprintStage(String appLinkName, String formLinkName, String blueprintLinkName, JSONObject stagePropObj) throws Exception {
		JSONObject blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		if(stagePropObj.has("new_stage_name")) {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason", "Stage name is not allowed to be updated currently");
			return errorJSON;
		}
		
		JSONObject errorResponse = validateRequiredPropertiesForUpdate(blueprintPropObj, BlueprintProperty.PROPERTIES);
	    if (errorResponse != null) {
	        return errorResponse;
	    }
	    errorResponse = validateRequiredProperties(stagePropObj, StageProperty.PROPERTIES);
	    if (errorResponse != null) {
	        return errorResponse;
	    }	
	    
	    JSONObject missingDependencies = checkMissingDependencies(blueprintPropObj, BlueprintProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	        return missingDependencies;
	    }	 
	    missingDependencies = checkMissingDependencies(stagePropObj, StageProperty.PROPERTIES);    
	    if (missingDependencies != null) {
	        return missingDependencies;
	    }
	    
	    
	    JSONObject response = new JSONObject();
	    
	    String displayName = blueprintPropObj.getString("display_name");
	    if(stagePropObj.has("new_stage_name")) {
	    	stagePropObj.put("new_stage_name", stagePropObj.get("new_stage_name"));
	    }
		
	    BlueprintStageService stageService = new BlueprintStageService(appLinkName, formLinkName, blueprintLinkName);
	    stageService.updateStage(blueprintPropObj, stagePropObj);
	    BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
	    stagePropObj.put("component_status", ComponentStatus.MODIFIED.getStringValue());
	    response.put("action", "updateStage");
	    response.put("appLinkName", appLinkName);
	    response.put("form_link_name", formLinkName);
	    response.put("component_status", ComponentStatus.MODIFIED.getStringValue());
	    response.put("link_name", blueprintLinkName);
	    // stage_name must be present on the stage object, because getString throws without it.
	    response.put("stageName", stagePropObj.getString("stage_name"));
	    response.put("blueprintPropObj", blueprintPropObj);
	    response.put("stagePropObj", stagePropObj);
	    response.put("componentType", "blueprint");
	    response.put("display_name", displayName);
	    response.put("status", "success");
		return response;
	}
	
	@Override
	public JSONObject deleteBlueprintStage(String appLinkName, JSONObject blueprintPropObj, String stageName, String replacedStageName) throws Exception {
		if(replacedStageName == null) {
			JSONObject errorJSON = new JSONObject();
			errorJSON.put("status", "failure");
			errorJSON.put("reason", "Provide a new stage to be replaced");
			return errorJSON;
		}
		
		JSONObject response = new JSONObject();
		
		String formLinkName = blueprintPropObj.getString("form_link_name");
		String blueprintLinkName = blueprintPropObj.getString("link_name");
		blueprintPropObj = getBlueprintPropJSON(appLinkName, formLinkName, blueprintLinkName);
		String displayName = blueprintPropObj.getString("display_name");
		

		BlueprintStageService blueprintStageService = new BlueprintStageService(appLinkName, formLinkName, blueprintLinkName);
		blueprintStageService.removeStageFromBlueprint(blueprintPropObj, stageName, replacedStageName);
		BlueprintAIEditImpl.addUpdatedComponentToJSON(formLinkName, blueprintLinkName, blueprintPropObj);
		
		
		response.put("action", "deleteStage");
		response.put("appLinkName", appLinkName);
		response.put("form_link_name", formLinkName);
		response.put("link_name", blueprintLinkName);
		response.put("stageLinkName", stageName);
		response.put("componentType", "blueprint");
		response.put("componentName", displayName);
		response.put("blueprintPropObj", blueprintPropObj);
		response.put("status", "success");
		return response;	
	}
	
	@Override
	public JSONObject applyChanges(JSONObject applyJSONChanges,String scopeID) throws Exception {
		ApplicationService applicationService = new ApplicationService();
		applicationService.applyAIChanges(applyJSONChanges, Long.parseLong(scopeID));
		JSONObject response = new JSONObject();
		response.put("status", "success");
		return response;
	}
	
	@Override
	public JSONObject resumeAfterApply(long conversationId, long executionId, String applyChangesJSON, boolean confirmed) throws Exception {
		return AIAssistantUtil.resumeAfterApply(conversationId, executionId, applyChangesJSON, confirmed);
	}
	
	/**
	 * Resolves a blueprint in three steps: the registered copy from getUpdatedComponent, then the
	 * first stored match from getBlueprints, then a stub whose display_name equals the link name.
	 * The stub is not registered here; it is registered only when a caller later passes it to
	 * addUpdatedComponentToJSON.
	 */
	private JSONObject getBlueprintPropJSON(String appLinkName, String formLinkName, String blueprintLinkName) throws Exception {
		
		JSONObject blueprintPropObj = BlueprintAIEditImpl.getUpdatedComponent(formLinkName, blueprintLinkName);
		
		if(blueprintPropObj == null) {
			
			JSONObject blueprintDetails = getBlueprints(appLinkName, formLinkName, blueprintLinkName);
			// When the form lookup inside getBlueprints fails, its reply has no blueprints key, so
			// get throws JSONException, which propagates to the caller.
			if(((JSONArray) blueprintDetails.get("blueprints")).length() > 0) {
				blueprintPropObj = ((JSONObject)((JSONArray)blueprintDetails.get("blueprints")).get(0));
			}else {
				blueprintPropObj = new JSONObject();
				
				blueprintPropObj.put("link_name", blueprintLinkName);
				blueprintPropObj.put("form_link_name", formLinkName);
				blueprintPropObj.put("status", true);
				blueprintPropObj.put("display_name", blueprintLinkName);
			}
		}
		return blueprintPropObj;
	}
	
	/**
	 * Same three-step lookup as getBlueprintPropJSON, applied to form workflows through
	 * getFormWorkflows and the workflow registry.
	 */
	private JSONObject getFormWorkflowPropJSON(String appLinkName, String formLinkName, String workflowLinkName) throws Exception {
		
		JSONObject formworkflowPropObj = FormWorkflowAIEditImpl.getUpdatedComponent(formLinkName,workflowLinkName);
		
		if(formworkflowPropObj == null) {
			
			JSONObject workflowDetails = getFormWorkflows(appLinkName, formLinkName, workflowLinkName);
			
			if(((JSONArray)workflowDetails.get("form_workflows")).length()>0) {
				
				formworkflowPropObj = ((JSONObject)((JSONArray)workflowDetails.get("form_workflows")).get(0));
			}
			else {
				formworkflowPropObj = new JSONObject();
				
				formworkflowPropObj.put("link_name", workflowLinkName);
				formworkflowPropObj.put("form_link_name", formLinkName);
				formworkflowPropObj.put("status", true);
				formworkflowPropObj.put("display_name", workflowLinkName);
			}
		}
		return formworkflowPropObj;
	}
}
