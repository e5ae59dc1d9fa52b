// Stand-in for the platform's application service of the AI agent: applies the form, field and report changes the agent described to the app's meta.
package com.zoho.creator.ds.aiservice.beanfiller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.PendingComponents;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.metaobject.ZCApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * appJSON is {"changes": [...]}, each change a descriptor the agent's tools returned, by its "action": addForm and
 * updateForm (appLinkName, formLinkName, formPropObj), deleteForm (formId), add_fields and update_fields (appLinkName,
 * formLinkName, fieldPropObj), deleteField (formId, fieldLinkName), addReport and updateReport (appLinkName,
 * viewLinkName, reportPropObj). A form is a Page_Component of type 2 with its Form row, a field a Form_Component row,
 * a report a Page_Component of type 3 with its AppCreator_Views row. Form workflows and blueprints are stored by their
 * services while the agent edits them, so their changes need nothing here. Once applied, the scope's pending copies
 * are dropped.
 */
public class ApplicationService {

	private static final Set<String> STORED_ACTIONS = Set.of("addFormWorkflow", "updateFormWorkflow", "deleteFormWorkflow", "addAction", "updateAction",
			"deleteAction", "addBlueprint", "updateBlueprint", "deleteBlueprint", "addTransition", "updateTransition", "deleteTransition", "addStage",
			"updateStage", "deleteStage");

	/** The field types the agent names, by the platform's component type number. */
	private static final Map<String, Integer> FIELD_TYPES = Map.ofEntries(Map.entry("text", 1), Map.entry("textarea", 3), Map.entry("email", 4),
			Map.entry("number", 5), Map.entry("currency", 6), Map.entry("percentage", 7), Map.entry("phone", 8), Map.entry("checkbox", 9),
			Map.entry("date", 10), Map.entry("time", 11), Map.entry("select", 12), Map.entry("multi_select", 13), Map.entry("file_upload", 18),
			Map.entry("image", 20), Map.entry("url", 21), Map.entry("date_time", 22), Map.entry("rich_text_area", 24), Map.entry("auto_number", 31),
			Map.entry("name", 33), Map.entry("address", 34), Map.entry("signature", 36), Map.entry("barcode", 42), Map.entry("audio", 137),
			Map.entry("video", 138));

	public void applyAIChanges(JSONObject appJSON, long scopeId) throws Exception {
		JSONArray changes = appJSON.getJSONArray("changes");
		for (int i = 0; i < changes.length(); i++) {
			JSONObject change = changes.getJSONObject(i);
			String action = change.getString("action");
			switch (action) {
			case "addForm":
			case "updateForm":
				saveForm(change, action.equals("addForm"));
				break;
			case "deleteForm":
				deleteForm(change.getLong("formId"));
				break;
			case "add_fields":
			case "update_fields":
				saveField(change, action.equals("add_fields"));
				break;
			case "deleteField":
				DataAccess.delete(fieldCriteria(change.getLong("formId"), change.getString("fieldLinkName")));
				break;
			case "addReport":
			case "updateReport":
				saveReport(change, action.equals("addReport"));
				break;
			default:
				if (!STORED_ACTIONS.contains(action)) {
					throw new IllegalArgumentException("Unknown change " + action);
				}
			}
		}
		PendingComponents.removeAll(scopeId);
	}

	private static void saveForm(JSONObject change, boolean isAdd) throws Exception {
		ZCApplication application = CPAImplUtil.MMB.getApplication(change.getString("appLinkName"));
		JSONObject properties = change.getJSONObject("formPropObj");
		Row component = pageComponent(application, change.getString("formLinkName"), ZCApplication.FORM_COMPONENT, isAdd, properties.optString("display_name", null));
		DataObject forms = DataAccess.get("Form", new Criteria(new Column("Form", "FORM_ID"), component.get("PAGE_COMPONENT_ID"), Criteria.EQUAL));
		Row form = forms.getRow("Form");
		if (form == null) {
			form = new Row("Form");
			form.set("FORM_ID", component.get("PAGE_COMPONENT_ID"));
			forms.addRow(form);
		} else {
			forms.updateRow(form);
		}
		if (properties.has("success_message")) {
			form.set("SUCCESS_MESSAGE", properties.getString("success_message"));
		}
		if (properties.has("is_captcha_enabled")) {
			form.set("CAPTCHA_OPTION", properties.getBoolean("is_captcha_enabled"));
		}
		DataAccess.update(forms);
	}

	private static void deleteForm(long formId) throws Exception {
		List<Object> viewIds = new ArrayList<>();
		DataAccess.get("AppCreator_Views", new Criteria(new Column("AppCreator_Views", "FORM_ID"), formId, Criteria.EQUAL))
				.getRows("AppCreator_Views").forEachRemaining(view -> viewIds.add(view.get("VIEW_ID")));
		DataAccess.delete(new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), viewIds, Criteria.IN));
		DataAccess.delete(new Criteria(new Column("AppCreator_Views", "FORM_ID"), formId, Criteria.EQUAL));
		DataAccess.delete(new Criteria(new Column("Form_Component", "FORM_ID"), formId, Criteria.EQUAL));
		DataAccess.delete(new Criteria(new Column("Form", "FORM_ID"), formId, Criteria.EQUAL));
		DataAccess.delete(new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), formId, Criteria.EQUAL));
	}

	private static void saveField(JSONObject change, boolean isAdd) throws Exception {
		Long formId = CPAImplUtil.MMB.getApplication(change.getString("appLinkName")).getForm(change.getString("formLinkName")).getFormId();
		JSONObject properties = change.getJSONObject("fieldPropObj");
		String linkName = properties.has("link_name") ? properties.getString("link_name") : change.getString("fieldLinkName");
		DataObject fields = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_ID"), formId, Criteria.EQUAL));
		Row field = fields.getRow("Form_Component", new Criteria(new Column("Form_Component", "LABEL_NAME"), linkName, Criteria.EQUAL));
		if (isAdd == (field != null)) {
			throw new IllegalArgumentException("The form " + formId + (isAdd ? " already has" : " has no") + " field " + linkName);
		}
		if (isAdd) {
			field = new Row("Form_Component");
			field.set("FORM_ID", formId);
			field.set("LABEL_NAME", linkName);
			field.set("SEQUENCE_NUMBER", Math.max(0, fields.size("Form_Component")) + 1);
			fields.addRow(field);
		} else {
			fields.updateRow(field);
		}
		if (properties.has("type")) {
			Integer type = FIELD_TYPES.get(properties.getString("type"));
			if (type == null) {
				throw new IllegalArgumentException("type must be one of " + FIELD_TYPES.keySet() + ", not " + properties.getString("type"));
			}
			field.set("COMPONENT_TYPE", type);
		}
		String[][] columns = { { "display_name", "DISPLAY_NAME" }, { "is_mandatory", "IS_MANDATORY" }, { "is_unique", "IS_UNIQUE" },
				{ "max_length", "MAX_LENGTH" }, { "initial_value", "INITIAL_VALUE" }, { "description", "DESCRIPTION" } };
		for (String[] column : columns) {
			if (properties.has(column[0])) {
				field.set(column[1], properties.get(column[0]));
			}
		}
		DataAccess.update(fields);
	}

	private static Criteria fieldCriteria(long formId, String fieldLinkName) {
		return new Criteria(new Column("Form_Component", "FORM_ID"), formId, Criteria.EQUAL)
				.and(new Column("Form_Component", "LABEL_NAME"), fieldLinkName, Criteria.EQUAL);
	}

	private static void saveReport(JSONObject change, boolean isAdd) throws Exception {
		ZCApplication application = CPAImplUtil.MMB.getApplication(change.getString("appLinkName"));
		JSONObject properties = change.getJSONObject("reportPropObj");
		Row component = pageComponent(application, change.getString("viewLinkName"), ZCApplication.REPORT_COMPONENT, isAdd,
				properties.optString("report_display_name", null));
		DataObject views = DataAccess.get("AppCreator_Views", new Criteria(new Column("AppCreator_Views", "VIEW_ID"), component.get("PAGE_COMPONENT_ID"), Criteria.EQUAL));
		Row view = views.getRow("AppCreator_Views");
		if (view == null) {
			view = new Row("AppCreator_Views");
			view.set("VIEW_ID", component.get("PAGE_COMPONENT_ID"));
			views.addRow(view);
		} else {
			views.updateRow(view);
		}
		if (properties.has("based_on_form")) {
			view.set("FORM_ID", application.getForm(properties.getString("based_on_form")).getFormId());
		}
		if (properties.has("report_type")) {
			view.set("REPORT_TYPE", properties.getString("report_type"));
		}
		if (properties.has("report_base_criteria")) {
			view.set("CRITERIA_STRING", properties.getString("report_base_criteria"));
		}
		if (properties.has("config")) {
			view.set("CONFIG", properties.getJSONObject("config").toString());
		}
		DataAccess.update(views);
	}

	/** The app's new (isAdd) or existing component of that link name and type, its display name set when given. */
	private static Row pageComponent(ZCApplication application, String linkName, int componentType, boolean isAdd, String displayName) throws Exception {
		Criteria ofApp = new Criteria(new Column("Page_Component", "APPLICATION_ID"), application.getApplicationId(), Criteria.EQUAL)
				.and(new Column("Page_Component", "COMPONENT_TYPE"), componentType, Criteria.EQUAL);
		DataObject components = DataAccess.get("Page_Component", ofApp);
		Row component = components.getRow("Page_Component", new Criteria(new Column("Page_Component", "COMPONENT_NAME"), linkName, Criteria.EQUAL));
		if (isAdd && component != null) {
			throw new IllegalArgumentException("The application " + application.getApplicationLinkName() + " already has " + linkName);
		}
		if (!isAdd && component == null) {
			throw new MissingMetaObjectException("No component " + linkName + " in application " + application.getApplicationLinkName());
		}
		if (isAdd) {
			component = new Row("Page_Component");
			component.set("APPLICATION_ID", application.getApplicationId());
			component.set("COMPONENT_NAME", linkName);
			component.set("COMPONENT_TYPE", componentType);
			component.set("SEQUENCE_NUMBER", Math.max(0, components.size("Page_Component")) + 1);
			components.addRow(component);
		} else {
			components.updateRow(component);
		}
		if (displayName != null) {
			component.set("DISPLAY_NAME", displayName);
		}
		DataAccess.update(components);
		return component;
	}
}
