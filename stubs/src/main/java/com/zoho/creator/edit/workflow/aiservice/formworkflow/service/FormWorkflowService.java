// Stand-in for the platform's form-workflow service of the AI agent: adds, reads, changes and deletes a form's workflow and its actions.
package com.zoho.creator.edit.workflow.aiservice.formworkflow.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.edit.workflow.aiservice.formworkflow.FormWorkflowAIEditImpl;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.metaobject.ZCApplication;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A form workflow is an App_Workflows row of TYPE 1, its App_Workflow_Events row (the record event as EVENT_TYPE, the
 * form and the form event) and one App_Workflow_Groups row (the criteria), which holds its App_Workflow_Actions.
 * After a change the service lays the stored workflow over the object it was given, so the object describes it whole.
 */
public class FormWorkflowService {

	private static final int FORM_WORKFLOW_TYPE = 1;
	/** The record events, their EVENT_TYPE being their place (1, 2 ...). */
	private static final List<String> RECORD_EVENTS = List.of("created", "edited", "created_or_edited", "deleted");
	private static final List<String> FORM_EVENTS = List.of("load", "validate", "success");
	/** The action types, their App_Workflow_Actions TYPE being their place (1, 2 ...). */
	private static final List<String> ACTION_TYPES = List.of("deluge_script", "send_mail", "send_sms", "push_notification");

	private final String appLinkName;
	private final String formLinkName;
	private final String workflowLinkName;

	public FormWorkflowService(String appLinkName, String formLinkName, String workflowLinkName) {
		this.appLinkName = appLinkName;
		this.formLinkName = formLinkName;
		this.workflowLinkName = workflowLinkName;
	}

	public void addFormWorkflow(JSONObject formWorkflowPropObj) throws Exception {
		ZCApplication application = CPAImplUtil.MMB.getApplication(appLinkName);
		Long formId = application.getForm(formLinkName).getFormId();
		Criteria sameLinkName = new Criteria(new Column("App_Workflows", "APPLICATION_ID"), application.getApplicationId(), Criteria.EQUAL)
				.and(new Column("App_Workflows", "LINK_NAME"), workflowLinkName, Criteria.EQUAL);
		if (DataAccess.get("App_Workflows", sameLinkName).size("App_Workflows") > 0) {
			throw new IllegalArgumentException("The application already has a workflow " + workflowLinkName);
		}
		DataObject dataObject = DataAccess.constructDataObject();
		Row workflow = new Row("App_Workflows");
		workflow.set("APPLICATION_ID", application.getApplicationId());
		workflow.set("LINK_NAME", workflowLinkName);
		workflow.set("TYPE", FORM_WORKFLOW_TYPE);
		workflow.set("STATUS", 1);
		workflow.set("CREATION_DATE", System.currentTimeMillis());
		workflow.set("CREATED_BY", StubSettings.currentUserName());
		Row event = new Row("App_Workflow_Events");
		event.set("FORM_ID", formId);
		Row group = new Row("App_Workflow_Groups");
		group.set("LINK_NAME", workflowLinkName);
		group.set("SEQUENCE_NUMBER", 1);
		setColumns(workflow, event, group, formWorkflowPropObj);
		dataObject.addRow(workflow);
		DataAccess.update(dataObject);
		event.set("WORKFLOW_ID", workflow.get("WORKFLOW_ID"));
		group.set("WORKFLOW_ID", workflow.get("WORKFLOW_ID"));
		dataObject.addRow(event);
		dataObject.addRow(group);
		DataAccess.update(dataObject);
		layStoredOver(formWorkflowPropObj);
	}

	/** The workflow as the agent describes it: the form workflow properties, form_link_name and its actions. */
	public JSONObject getAllProperties(String appLinkName, String formLinkName, String workflowLinkName) throws Exception {
		DataObject dataObject = load(appLinkName, formLinkName, workflowLinkName);
		Row workflow = dataObject.getRow("App_Workflows");
		Row event = dataObject.getRow("App_Workflow_Events");
		Row group = dataObject.getRow("App_Workflow_Groups");
		JSONObject properties = new JSONObject();
		properties.put("link_name", workflow.get("LINK_NAME"));
		properties.put("display_name", workflow.get("NAME"));
		properties.put("form_link_name", formLinkName);
		properties.put("description", workflow.get("DESCRIPTION"));
		properties.put("status", Integer.valueOf(1).equals(workflow.get("STATUS")));
		Integer eventType = (Integer) event.get("EVENT_TYPE");
		properties.put("record_event", eventType != null && eventType >= 1 && eventType <= RECORD_EVENTS.size() ? RECORD_EVENTS.get(eventType - 1) : eventType);
		properties.put("form_event", event.get("FORM_EVENT"));
		properties.put("criteria", group == null ? null : group.get("CRITERIA_STRING"));
		JSONArray actions = new JSONArray();
		if (group != null) {
			SelectQuery query = new SelectQueryImpl(new Table("App_Workflow_Actions"));
			query.addSelectColumn(new Column("App_Workflow_Actions", "*"));
			query.setCriteria(new Criteria(new Column("App_Workflow_Actions", "GROUP_ID"), group.get("GROUP_ID"), Criteria.EQUAL));
			query.addSortColumn(new SortColumn("App_Workflow_Actions", "SEQUENCE_NUMBER", true));
			Iterator<Row> rows = DataAccess.get(query).getRows("App_Workflow_Actions");
			while (rows.hasNext()) {
				Row action = rows.next();
				JSONObject actionJSON = new JSONObject();
				actionJSON.put("link_name", action.get("LINK_NAME"));
				actionJSON.put("display_name", action.get("NAME"));
				Integer type = (Integer) action.get("TYPE");
				actionJSON.put("action_type", type != null && type >= 1 && type <= ACTION_TYPES.size() ? ACTION_TYPES.get(type - 1) : type);
				actionJSON.put("config", action.get("CONFIG") == null ? null : new JSONObject((String) action.get("CONFIG")));
				actionJSON.put("description", action.get("DESCRIPTION"));
				actions.put(actionJSON);
			}
		}
		properties.put("actions", actions);
		return properties;
	}

	/** Writes the keys the object carries; new_display_name renames the workflow. */
	public void updateFormWorkflow(JSONObject formWorkflowPropObj) throws Exception {
		DataObject dataObject = load(appLinkName, formLinkName, workflowLinkName);
		Row workflow = dataObject.getRow("App_Workflows");
		Row event = dataObject.getRow("App_Workflow_Events");
		Row group = dataObject.getRow("App_Workflow_Groups");
		setColumns(workflow, event, group, formWorkflowPropObj);
		dataObject.updateRow(workflow);
		dataObject.updateRow(event);
		dataObject.updateRow(group);
		DataAccess.update(dataObject);
		layStoredOver(formWorkflowPropObj);
	}

	public String getDisplayName(String appLinkName, String formLinkName, String workflowLinkName) throws Exception {
		return (String) load(appLinkName, formLinkName, workflowLinkName).getRow("App_Workflows").get("NAME");
	}

	/** Deletes the workflow with its event, group and actions, and drops its pending copy. */
	public void deleteFormWorkflow() throws Exception {
		DataObject dataObject = load(appLinkName, formLinkName, workflowLinkName);
		Object workflowId = dataObject.getRow("App_Workflows").get("WORKFLOW_ID");
		Object groupId = dataObject.getRow("App_Workflow_Groups").get("GROUP_ID");
		DataAccess.delete(new Criteria(new Column("App_Workflow_Actions", "GROUP_ID"), groupId, Criteria.EQUAL));
		DataAccess.delete(new Criteria(new Column("App_Workflow_Groups", "WORKFLOW_ID"), workflowId, Criteria.EQUAL));
		DataAccess.delete(new Criteria(new Column("App_Workflow_Events", "WORKFLOW_ID"), workflowId, Criteria.EQUAL));
		DataAccess.delete(new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, Criteria.EQUAL));
		FormWorkflowAIEditImpl.removeUpdatedComponent(formLinkName, workflowLinkName);
	}

	/** Adds the action, after the workflow's last one. */
	public void addAction(JSONObject formWorkflowPropObj, JSONObject actionPropObj) throws Exception {
		Row group = load(appLinkName, formLinkName, workflowLinkName).getRow("App_Workflow_Groups");
		DataObject actions = DataAccess.get("App_Workflow_Actions", new Criteria(new Column("App_Workflow_Actions", "GROUP_ID"), group.get("GROUP_ID"), Criteria.EQUAL));
		String linkName = actionPropObj.getString("link_name");
		if (actions.getRow("App_Workflow_Actions", new Criteria(new Column("App_Workflow_Actions", "LINK_NAME"), linkName, Criteria.EQUAL)) != null) {
			throw new IllegalArgumentException("The workflow " + workflowLinkName + " already has an action " + linkName);
		}
		Row action = new Row("App_Workflow_Actions");
		action.set("GROUP_ID", group.get("GROUP_ID"));
		action.set("LINK_NAME", linkName);
		action.set("SEQUENCE_NUMBER", Math.max(0, actions.size("App_Workflow_Actions")) + 1);
		action.set("CREATED_BY", StubSettings.currentUserName());
		setActionColumns(action, actionPropObj);
		actions.addRow(action);
		DataAccess.update(actions);
		layStoredOver(formWorkflowPropObj);
	}

	/** Writes the keys the action object carries to the action of its link_name. */
	public void updateAction(JSONObject formWorkflowPropObj, JSONObject actionPropObj) throws Exception {
		DataObject actions = actionDataObject(actionPropObj.getString("link_name"));
		Row action = actions.getRow("App_Workflow_Actions");
		setActionColumns(action, actionPropObj);
		actions.updateRow(action);
		DataAccess.update(actions);
		layStoredOver(formWorkflowPropObj);
	}

	public void deleteAction(JSONObject formWorkflowPropObj, String actionLinkName) throws Exception {
		DataObject actions = actionDataObject(actionLinkName);
		actions.deleteRow(actions.getRow("App_Workflow_Actions"));
		DataAccess.update(actions);
		layStoredOver(formWorkflowPropObj);
	}

	/** The workflow's App_Workflows, App_Workflow_Events and App_Workflow_Groups rows; MissingMetaObjectException when the form has no such workflow. */
	private static DataObject load(String appLinkName, String formLinkName, String workflowLinkName) throws Exception {
		ZCApplication application = CPAImplUtil.MMB.getApplication(appLinkName);
		Long formId = application.getForm(formLinkName).getFormId();
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflows"));
		for (String table : new String[] { "App_Workflows", "App_Workflow_Events", "App_Workflow_Groups" }) {
			query.addSelectColumn(new Column(table, "*"));
		}
		query.addJoin(new Join("App_Workflows", "App_Workflow_Events", new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("App_Workflows", "App_Workflow_Groups", new String[] { "WORKFLOW_ID" }, new String[] { "WORKFLOW_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("App_Workflows", "APPLICATION_ID"), application.getApplicationId(), Criteria.EQUAL)
				.and(new Column("App_Workflows", "LINK_NAME"), workflowLinkName, Criteria.EQUAL)
				.and(new Column("App_Workflow_Events", "FORM_ID"), formId, Criteria.EQUAL));
		DataObject dataObject = DataAccess.get(query);
		if (dataObject.getRow("App_Workflows") == null) {
			throw new MissingMetaObjectException("No workflow " + workflowLinkName + " in form " + formLinkName);
		}
		return dataObject;
	}

	private DataObject actionDataObject(String actionLinkName) throws Exception {
		Row group = load(appLinkName, formLinkName, workflowLinkName).getRow("App_Workflow_Groups");
		DataObject actions = DataAccess.get("App_Workflow_Actions", new Criteria(new Column("App_Workflow_Actions", "GROUP_ID"), group.get("GROUP_ID"), Criteria.EQUAL)
				.and(new Column("App_Workflow_Actions", "LINK_NAME"), actionLinkName, Criteria.EQUAL));
		if (actions.getRow("App_Workflow_Actions") == null) {
			throw new MissingMetaObjectException("No action " + actionLinkName + " in workflow " + workflowLinkName);
		}
		return actions;
	}

	private static void setColumns(Row workflow, Row event, Row group, JSONObject properties) {
		if (properties.has("display_name") || properties.has("new_display_name")) {
			workflow.set("NAME", properties.optString("new_display_name", properties.optString("display_name")));
		}
		if (properties.has("description")) {
			workflow.set("DESCRIPTION", properties.getString("description"));
		}
		if (properties.has("status")) {
			workflow.set("STATUS", properties.getBoolean("status") ? 1 : 0);
		}
		workflow.set("MODIFIED_BY", StubSettings.currentUserName());
		if (properties.has("record_event")) {
			event.set("EVENT_TYPE", place(RECORD_EVENTS, "record_event", properties.getString("record_event")));
		}
		if (properties.has("form_event")) {
			event.set("FORM_EVENT", FORM_EVENTS.get(place(FORM_EVENTS, "form_event", properties.getString("form_event")) - 1));
		}
		if (properties.has("criteria")) {
			group.set("CRITERIA_STRING", properties.getString("criteria"));
		}
	}

	private static void setActionColumns(Row action, JSONObject properties) {
		if (properties.has("display_name") || properties.has("new_display_name")) {
			action.set("NAME", properties.optString("new_display_name", properties.optString("display_name")));
		}
		if (properties.has("action_type")) {
			action.set("TYPE", place(ACTION_TYPES, "action_type", properties.getString("action_type")));
		}
		if (properties.has("config")) {
			action.set("CONFIG", properties.getJSONObject("config").toString());
		}
		if (properties.has("description")) {
			action.set("DESCRIPTION", properties.getString("description"));
		}
		action.set("MODIFIED_BY", StubSettings.currentUserName());
	}

	private static int place(List<String> values, String key, String value) {
		int index = values.indexOf(value);
		if (index < 0) {
			throw new IllegalArgumentException(key + " must be one of " + values + ", not " + value);
		}
		return index + 1;
	}

	private void layStoredOver(JSONObject propObj) throws Exception {
		JSONObject stored = getAllProperties(appLinkName, formLinkName, workflowLinkName);
		for (String key : stored.keySet()) {
			propObj.put(key, stored.get(key));
		}
	}
}
