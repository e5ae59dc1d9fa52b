// Stand-in for the platform's Deluge GenerateScript: writes the script definition of a component from its meta rows; fails where the meta is broken.
package com.zoho.creator.deluge.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.metaobject.ZCAnalyticsReport;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GenerateScript {

	/** The values every definition starts from: the account's screen name and scope, and the application. */
	public static HashMap<String, Object> loadInitialValues(String screenName, Long scopeId, ZCApplication app) {
		HashMap<String, Object> values = new HashMap<>();
		values.put("screenName", screenName);
		values.put("scopeId", scopeId);
		values.put("app", app);
		values.put("appLinkName", app.getApplicationLinkName());
		return values;
	}

	/** The definition of the form under "form", with its own fields. */
	public static String getFormDefinitionStr(Map<String, Object> values) {
		ZCForm form = (ZCForm) values.get("form");
		StringBuilder script = new StringBuilder("form ").append(required(form.getFormLinkName(), "form " + form.getFormId())).append("\n{\n");
		script.append("\tdisplayname = \"").append(form.getDisplayName()).append("\"\n");
		Iterator<ZCFormField> fields = form.getFormFields();
		while (fields.hasNext()) {
			ZCFormField field = fields.next();
			script.append("\t").append(required(field.getLabelName(), "field " + field.getFormComponentId())).append("\n\t(\n");
			script.append("\t\ttype = ").append(field.getComponentType()).append("\n");
			script.append("\t\tdisplayname = \"").append(field.getDisplayName()).append("\"\n\t)\n");
		}
		return script.append("}\n").toString();
	}

	/** The definition of the report under "view", on the form its AppCreator_Views row names. */
	public static String getViewDefinitionStr(Map<String, Object> values) throws DataAccessException {
		ZCView view = (ZCView) values.get("view");
		Row viewRow = DataAccess.get("AppCreator_Views", new Criteria(new Column("AppCreator_Views", "VIEW_ID"), view.getViewId(), 0)).getRow("AppCreator_Views");
		if (viewRow == null) {
			throw new IllegalStateException("Report " + view.getLinkName() + " has no form");
		}
		Row form = DataAccess.get("Page_Component", new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), viewRow.get("FORM_ID"), 0)).getRow("Page_Component");
		if (form == null) {
			throw new IllegalStateException("Form " + viewRow.get("FORM_ID") + " of report " + view.getLinkName() + " does not exist");
		}
		return "list " + required(view.getLinkName(), "report " + view.getViewId()) + "\n{\n\tdisplayname = \"" + view.getDisplayName() + "\"\n\tshow all rows from "
				+ form.get("COMPONENT_NAME") + "\n}\n";
	}

	/** The definition of the analytics report under "report". */
	public static String getReportDefinitionStr(Map<String, Object> values) {
		ZCAnalyticsReport report = (ZCAnalyticsReport) values.get("report");
		return "chart " + required(report.getReportLinkName(), "report " + report.getReportId()) + "\n{\n\tdisplayname = \"" + report.getReportName() + "\"\n}\n";
	}

	/**
	 * The definition of the application's workflow "zcworkflowname" of type "wfType" (2 for an approval on the form
	 * "formLinkName"), with its groups and actions; the workflow must exist with that type.
	 */
	public static String getAppWFDefinition(Map<String, Object> values) throws DataAccessException {
		ZCApplication app = (ZCApplication) values.get("app");
		String linkName = (String) values.get("zcworkflowname");
		int wfType = ((Number) values.get("wfType")).intValue();
		ZCWorkflows workflow = app.getWorkflow(linkName);
		if (workflow.getType() != wfType) {
			throw new IllegalStateException("Workflow " + linkName + " is of type " + workflow.getType() + ", not " + wfType);
		}
		StringBuilder script = new StringBuilder(wfType == 2 ? "approval " : "workflow ").append(linkName).append("\n{\n");
		script.append("\ttype = ").append(wfType).append("\n");
		if (values.get("formLinkName") != null) {
			script.append("\tform = ").append(values.get("formLinkName")).append("\n");
		}
		if (values.get("workflowSubAction") != null) {
			script.append("\trecord event = ").append(values.get("workflowSubAction")).append("\n");
		}
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflow_Groups"));
		query.addSelectColumn(new Column("App_Workflow_Groups", "*"));
		query.addSelectColumn(new Column("App_Workflow_Actions", "*"));
		query.addJoin(new Join("App_Workflow_Groups", "App_Workflow_Actions", new String[] { "GROUP_ID" }, new String[] { "GROUP_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("App_Workflow_Groups", "WORKFLOW_ID"), workflow.getWorkflowId(), 0));
		query.addSortColumn(new SortColumn("App_Workflow_Groups", "SEQUENCE_NUMBER", true));
		query.addSortColumn(new SortColumn("App_Workflow_Actions", "SEQUENCE_NUMBER", true));
		DataObject groups = DataAccess.get(query);
		Iterator<Row> groupRows = groups.getRows("App_Workflow_Groups");
		while (groupRows.hasNext()) {
			Row group = groupRows.next();
			script.append("\t").append(group.get("LINK_NAME") == null ? "actions" : group.get("LINK_NAME")).append("\n\t{\n");
			Iterator<Row> actions = groups.getRows("App_Workflow_Actions", group);
			while (actions.hasNext()) {
				script.append("\t\t").append(actions.next().get("LINK_NAME")).append("\n");
			}
			script.append("\t}\n");
		}
		return script.append("}\n").toString();
	}

	/**
	 * The definition of the blueprint "blueprintName" of the application's form "formLinkName", with its stages and
	 * transitions; each transition must go between stages of the blueprint.
	 */
	public static String getBlueprintDefinition(Map<String, Object> values) throws DataAccessException {
		ZCApplication app = (ZCApplication) values.get("app");
		String blueprintName = (String) values.get("blueprintName");
		ZCForm form = app.getForm((String) values.get("formLinkName"));
		Row blueprint = DataAccess.get("Blueprint", new Criteria(new Column("Blueprint", "FORM_ID"), form.getFormId(), 0)
				.and(new Criteria(new Column("Blueprint", "LINK_NAME"), blueprintName, 0))).getRow("Blueprint");
		if (blueprint == null) {
			throw new IllegalStateException("No blueprint " + blueprintName + " on form " + form.getFormLinkName());
		}
		Object blueprintId = blueprint.get("BLUEPRINT_ID");
		StringBuilder script = new StringBuilder("blueprint ").append(blueprintName).append("\n{\n\tform = ").append(form.getFormLinkName()).append("\n\tstages\n\t{\n");
		Map<Object, Object> stageNames = new HashMap<>();
		Iterator<Row> stages = DataAccess.get("Blueprint_Stage", new Criteria(new Column("Blueprint_Stage", "BLUEPRINT_ID"), blueprintId, 0)).getRows("Blueprint_Stage");
		while (stages.hasNext()) {
			Row stage = stages.next();
			stageNames.put(stage.get("STAGE_ID"), stage.get("STAGE_NAME"));
			script.append("\t\t\"").append(stage.get("STAGE_NAME")).append("\"\n");
		}
		script.append("\t}\n\ttransitions\n\t{\n");
		SelectQuery query = new SelectQueryImpl(new Table("Transition"));
		query.addSelectColumn(new Column("Transition", "*"));
		query.addSelectColumn(new Column("Transition_Source", "*"));
		query.addSelectColumn(new Column("Transition_Destination", "*"));
		query.addJoin(new Join("Transition", "Transition_Source", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("Transition", "Transition_Destination", new String[] { "TRANSITION_ID" }, new String[] { "TRANSITION_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("Transition", "BLUEPRINT_ID"), blueprintId, 0));
		query.addSortColumn(new SortColumn("Transition", "TRANSITION_ID", true));
		DataObject transitions = DataAccess.get(query);
		Iterator<Row> rows = transitions.getRows("Transition");
		Set<Object> missing = new HashSet<>();
		while (rows.hasNext()) {
			Row transition = rows.next();
			Row source = transitions.getRow("Transition_Source", transition);
			Row destination = transitions.getRow("Transition_Destination", transition);
			Object from = source == null ? null : stageNames.get(source.get("SOURCE_STAGE_ID"));
			Object to = destination == null ? null : stageNames.get(destination.get("DESTINATION_STAGE_ID"));
			if (from == null || to == null) {
				missing.add(transition.get("LINK_NAME"));
				continue;
			}
			script.append("\t\t").append(transition.get("LINK_NAME")).append(" : \"").append(from).append("\" -> \"").append(to).append("\"\n");
		}
		if (!missing.isEmpty()) {
			throw new IllegalStateException("Transitions " + missing + " of blueprint " + blueprintName + " do not go between its stages");
		}
		return script.append("\t}\n}\n").toString();
	}

	/** The definition of the application's function with its script (kept in a file, or still in the database). */
	public static String getWorkflowStringForFuncId(Long scopeId, Long appId, Long functionId, int language, String indent, boolean forExport)
			throws DataAccessException, IOException {
		Row function = DataAccess.get("Application_Functions", new Criteria(new Column("Application_Functions", "FUNCTION_ID"), functionId, 0)
				.and(new Criteria(new Column("Application_Functions", "APPLICATION_ID"), appId, 0))).getRow("Application_Functions");
		if (function == null) {
			throw new IllegalStateException("No function " + functionId + " in application " + appId);
		}
		Row details = DataAccess.get("Custom_Workflow", new Criteria(new Column("Custom_Workflow", "WORKFLOW_ID"), functionId, 0)).getRow("Custom_Workflow");
		String script = null;
		if (details != null && details.get("FILE_ID") != null) {
			Row file = DataAccess.get("ZFS_Files", new Criteria(new Column("ZFS_Files", "FILE_ID"), details.get("FILE_ID"), 0)).getRow("ZFS_Files");
			if (file == null) {
				throw new IllegalStateException("Script file " + details.get("FILE_ID") + " of function " + function.get("FUNCTION_NAME") + " is missing");
			}
			try (InputStream in = CreatorFileAPI.getInstance().getFile((String) file.get("FILE_PATH"))) {
				script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} else if (details != null) {
			script = (String) details.get("SCRIPT");
		}
		if (script == null) {
			throw new IllegalStateException("Function " + function.get("FUNCTION_NAME") + " has no script");
		}
		Object nameSpace = function.get("NAMESPACE");
		String name = (nameSpace == null || String.valueOf(nameSpace).isEmpty() ? "" : nameSpace + ".") + function.get("FUNCTION_NAME");
		return indent + "void " + name + "()\n" + indent + "{\n" + indent + "\t" + script.replace("\n", "\n" + indent + "\t") + "\n" + indent + "}\n";
	}

	private static String required(String name, String component) {
		if (name == null || name.isEmpty()) {
			throw new IllegalStateException("The " + component + " has no link name");
		}
		return name;
	}
}
