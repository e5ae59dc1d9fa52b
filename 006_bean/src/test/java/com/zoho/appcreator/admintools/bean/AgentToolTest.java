/*
 * Tests the AgentTool bean against a real database. Before each test, setUp seeds a fresh app
 * whose names carry a random suffix, with an "orders" form and four fields. Each test then calls
 * bean methods and checks the JSON they return and, for writes, the rows left in the tables.
 * insert and sql run raw parameterised SQL on their own connections, and find picks an entry out
 * of a JSON array. addBlueprintWithStages, blueprintRef and startStage build and inspect the
 * per-test blueprint. Because of the suffix, tests and repeated runs don't collide on link names.
 */
package com.zoho.appcreator.admintools.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AgentToolTest {

	/**
	 * JUnit's default lifecycle builds one instance per test method, so each test gets its own
	 * suffix and therefore its own app, workflow and blueprint names.
	 */
	private final String suffix = UUID.randomUUID().toString().substring(0, 8);
	private final String app = "app_" + suffix;
	private final String workflow = "notify_" + suffix;
	private final String blueprint = "approval_" + suffix;
	private AgentToolImpl bean;
	private long appId;
	private long formId;

	@BeforeEach
	void setUp() throws Exception {
		bean = (AgentToolImpl) BeanUtil.lookup("AgentTool");
		appId = insert("INSERT INTO WebApplication (LINK_NAME, APPLICATION_NAME, STATUS, APP_TYPE) VALUES (?, ?, 0, 1)", app, "App " + suffix);
		// The generated key becomes formId and is reused as the Form row's FORM_ID, so both rows
		// share one key.
		formId = insert("INSERT INTO Page_Component (APPLICATION_ID, COMPONENT_NAME, DISPLAY_NAME, COMPONENT_TYPE, SEQUENCE_NUMBER) VALUES (?, 'orders', 'Orders', 2, 1)", appId);
		insert("INSERT INTO Form (FORM_ID, SUCCESS_MESSAGE) VALUES (?, 'Thanks')", formId);
		// One system field (ID) and three user fields; fields() expects getFields to return three,
		// so the system field is left out of that listing.
		insert("INSERT INTO Form_Component (FORM_ID, LABEL_NAME, DISPLAY_NAME, COMPONENT_TYPE, SEQUENCE_NUMBER, IS_SYSTEM_FIELD) VALUES"
				+ " (?, 'ID', 'ID', 0, 0, TRUE), (?, 'Amount', 'Order amount', 5, 1, FALSE), (?, 'Order_Date', 'Order date', 10, 2, FALSE), (?, 'Status', 'Status', 12, 3, FALSE)",
				formId, formId, formId, formId);
	}

	/**
	 * Returns the first generated key, or 0 when the statement produces none.
	 */
	private static long insert(String sql, Object... params) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				return keys.next() ? keys.getLong(1) : 0;
			}
		}
	}

	/**
	 * Returns each row as a list of values in column order, so assertions compare against
	 * List.of(List.of(...)); executeQuery means it takes only SELECTs.
	 */
	private static List<List<Object>> sql(String sql, Object... params) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			List<List<Object>> rows = new ArrayList<>();
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					List<Object> row = new ArrayList<>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.add(rs.getObject(i));
					}
					rows.add(row);
				}
			}
			return rows;
		}
	}

	private static JSONObject find(JSONArray array, String key, Object value) {
		for (int i = 0; i < array.length(); i++) {
			// Both sides go through String.valueOf, so a long 42 matches "42"; a missing key gives
			// opt null, which becomes "null".
			if (String.valueOf(value).equals(String.valueOf(array.getJSONObject(i).opt(key)))) {
				return array.getJSONObject(i);
			}
		}
		// Throwing AssertionError reports a test failure whose message shows the whole array.
		throw new AssertionError(value + " not in " + array);
	}

	private JSONObject blueprintRef() {
		// deleteTransition and deleteBlueprintStage take this reference object instead of separate
		// form and blueprint names.
		return new JSONObject().put("form_link_name", "orders").put("link_name", blueprint);
	}

	private void addBlueprintWithStages(String... stages) throws Exception {
		// The blueprint result is not checked, but each stage add must report success; with no
		// stage names only the blueprint is created.
		bean.addBlueprint(app, "orders", new JSONObject().put("link_name", blueprint).put("display_name", "Approval"));
		for (String stage : stages) {
			assertEquals("success", bean.addBlueprintStage(app, "orders", blueprint, new JSONObject().put("stage_name", stage)).get("status"));
		}
	}

	private List<List<Object>> startStage() throws Exception {
		// Returns one row per start-stage link, so expecting List.of(List.of("Open")) also asserts
		// there is exactly one start stage.
		return sql("SELECT s.STAGE_NAME FROM Blueprint b JOIN Blueprint_Start_Stage ss ON ss.BLUEPRINT_ID = b.BLUEPRINT_ID"
				+ " JOIN Blueprint_Stage s ON s.STAGE_ID = ss.STAGE_ID WHERE b.LINK_NAME = ?", blueprint);
	}

	@Test
	void conversation() throws Exception {
		// These calls only echo their inputs into JSON; nothing is read from or written to the
		// database.
		JSONObject response = bean.getUserResponse("Which form?", "adding a field");
		assertEquals("getUserResponse", response.get("action"));
		assertEquals("Which form?", response.get("query"));
		assertEquals("Done", bean.updateFinalAnswer("Done").get("content"));
		assertEquals("thinking", bean.updateReasoning("thinking").get("reasoningThought"));
	}

	@Test
	void applications() throws Exception {
		insert("INSERT INTO WebApplication (LINK_NAME, APPLICATION_NAME, STATUS, APP_TYPE) VALUES (?, 'Other type', 0, 2)", "other_" + suffix);
		JSONArray apps = bean.getApplications();
		// The app id is compared as a String, so the bean returns ids as text.
		assertEquals(String.valueOf(appId), find(apps, "app_link_name", app).get("app_id"));
		// Searching each entry's whole text shows the APP_TYPE 2 app appears under no key at all.
		assertEquals(0, apps.toList().stream().filter(a -> a.toString().contains("other_" + suffix)).count());
		assertEquals(String.valueOf(appId), bean.getAppId(app));
		// An app missing from the listing yields an empty string, not an exception.
		assertEquals("", bean.getAppId("other_" + suffix));
	}

	@Test
	void forms() throws Exception {
		JSONObject form = find(bean.getForms(appId).getJSONArray("forms"), "formLinkName", "orders");
		assertEquals(formId, form.getLong("formId"));
		assertEquals("Orders", form.get("formName"));
		assertEquals("Thanks", form.get("successMessage"));
		JSONObject properties = bean.getFormProperties("1", app, "orders");
		assertEquals("Orders", properties.get("display_name"));
		assertEquals(false, properties.get("is_captcha_enabled"));
	}

	@Test
	void describeFormChanges() throws Exception {
		// Only the returned change descriptions are checked here; applyChangesAndResume feeds the
		// same kind of results to applyChanges and then confirms the effects.
		JSONObject added = bean.addOrUpdateForm(true, "1", new JSONObject().put("display_name", "Invoices"), app, "invoices");
		assertEquals(List.of("addForm", "ADDED", "Invoices"), List.of(added.get("action"), added.get("component_status"), added.get("componentName")));
		JSONObject updated = bean.updateForm("1", new JSONObject().put("success_message", "Saved"), app, "orders");
		assertEquals(List.of("updateForm", "orders"), List.of(updated.get("action"), updated.get("componentName")));
		// deleteForm is keyed by formId, yet its reply still carries both the link name and the
		// display name.
		JSONObject deleted = bean.deleteForm("1", formId);
		assertEquals(List.of("orders", "Orders"), List.of(deleted.get("formLinkName"), deleted.get("componentName")));
	}

	@Test
	void fields() throws Exception {
		JSONArray fields = bean.getFields("1", app, "orders").getJSONArray("fields");
		assertEquals(3, fields.length());
		JSONObject amount = find(fields, "fieldLinkName", "Amount");
		assertEquals(List.of("Order amount", "number"), List.of(amount.get("fieldName"), amount.get("dataType")));
		// 10 is the component type setUp gives Order_Date.
		assertEquals("date", AgentToolImpl.getFieldNameByComponentType(10));
	}

	@Test
	void describeFieldChanges() throws Exception {
		JSONObject note = new JSONObject().put("link_name", "Note").put("display_name", "Note").put("type", "textarea");
		JSONObject added = bean.addOrUpdateField(true, "1", app, "orders", note);
		// component_status is read from note, the object passed in, so addOrUpdateField writes the
		// status into its argument.
		assertEquals(List.of("add_fields", "Note", "ADDED"), List.of(added.get("action"), added.get("fieldLinkName"), note.get("component_status")));
		assertEquals("update_fields", bean.updateField("1", app, "orders", "Amount", new JSONObject().put("link_name", "Amount")).get("action"));
		assertEquals("Order amount", bean.deleteField("1", formId, "Amount").get("componentName"));
		// An unknown field name gives a failure status rather than an exception.
		assertEquals("failure", bean.deleteField("1", formId, "Missing").get("status"));
	}

	@Test
	void reports() throws Exception {
		// A Page_Component row plus an AppCreator_Views row pointing at formId makes a report that
		// getReports finds under the orders form.
		long reportId = insert("INSERT INTO Page_Component (APPLICATION_ID, COMPONENT_NAME, DISPLAY_NAME, COMPONENT_TYPE) VALUES (?, 'all_orders', 'All orders', 3)", appId);
		insert("INSERT INTO AppCreator_Views (VIEW_ID, FORM_ID) VALUES (?, ?)", reportId, formId);
		assertEquals(reportId, find(bean.getReports(appId, app, "orders").getJSONArray("reports"), "reportLinkName", "all_orders").getLong("reportId"));
		assertEquals("orders", bean.getReportProperties(appId, "all_orders").get("based_on_form"));

		JSONObject calendar = new JSONObject().put("report_display_name", "Calendar").put("report_type", "calendar").put("based_on_form", "orders")
				.put("report_base_criteria", "Amount > 100").put("config", new JSONObject().put("calender_start_date", "Order_Date"));
		JSONObject added = bean.addOrUpdateReport(true, "1", app, "order_calendar", calendar);
		assertEquals(List.of("addReport", "Calendar"), List.of(added.get("action"), added.get("componentName")));
		// The calendar object is changed in place: once its start date names Amount, the number
		// field, the same add returns failure.
		calendar.getJSONObject("config").put("calender_start_date", "Amount");
		assertEquals("failure", bean.addOrUpdateReport(true, "1", app, "order_calendar", calendar).get("status"));
		// A timeline's start needs its end: the check follows the report type's own base property.
		JSONObject timeline = new JSONObject().put("report_display_name", "Timeline").put("report_type", "timeline").put("based_on_form", "orders")
				.put("config", new JSONObject().put("timeline_start_datetime", "Order_Date"));
		// The absent end property is reported under missingDependencies, keyed by its property
		// name.
		assertTrue(bean.addOrUpdateReport(true, "1", app, "order_timeline", timeline).getJSONObject("missingDependencies").has("timeline_end_datetime"));
		// A report type without a base field takes its config as it is.
		JSONObject sheet = new JSONObject().put("report_display_name", "Sheet").put("report_type", "spreadsheet").put("based_on_form", "orders").put("config", new JSONObject());
		assertEquals("addReport", bean.addOrUpdateReport(true, "1", app, "order_sheet", sheet).get("action"));
		// calendar still names Amount as its start date here; only the returned action is checked.
		assertEquals("updateReport", bean.updateReport("1", app, "all_orders", calendar).get("action"));
	}

	@Test
	void formWorkflows() throws Exception {
		JSONObject properties = new JSONObject().put("link_name", workflow).put("display_name", "Notify").put("record_event", "created").put("form_event", "success");
		JSONObject added = bean.addFormWorkflow(app, "orders", properties);
		assertEquals(List.of("success", "form_workflow"), List.of(added.get("status"), added.get("componentType")));
		// A null third argument lists every workflow on the form.
		JSONObject listed = find(bean.getFormWorkflows(app, "orders", null).getJSONArray("form_workflows"), "link_name", workflow);
		assertEquals(List.of("Notify", "created", "success"), List.of(listed.get("display_name"), listed.get("record_event"), listed.get("form_event")));
		JSONObject updated = bean.updateFormWorkflow(app, "orders", workflow, new JSONObject().put("new_display_name", "Notify team"));
		assertEquals("Notify team", updated.get("componentName"));
		// Workflow changes are written at once: the renamed row is read straight from
		// App_Workflows.
		assertEquals(List.of(List.of("Notify team")), sql("SELECT NAME FROM App_Workflows WHERE LINK_NAME = ?", workflow));
		assertEquals("Notify team", bean.deleteFormWorkflow(app, "orders", workflow).get("componentName"));
		assertTrue(sql("SELECT 1 FROM App_Workflows WHERE LINK_NAME = ?", workflow).isEmpty());
	}

	@Test
	void workflowActions() throws Exception {
		bean.addFormWorkflow(app, "orders", new JSONObject().put("link_name", workflow).put("display_name", "Notify").put("record_event", "edited").put("form_event", "success"));
		JSONObject mail = new JSONObject().put("link_name", "mail").put("display_name", "Mail").put("action_type", "send_mail").put("config", new JSONObject().put("to", "a@localhost"));
		JSONObject added = bean.addAction(app, "orders", workflow, mail);
		// addAction returns the whole workflow as formWorkflowPropObj, including its action list.
		assertEquals("send_mail", find(added.getJSONObject("formWorkflowPropObj").getJSONArray("actions"), "link_name", "mail").get("action_type"));
		bean.updateAction(app, "orders", workflow, new JSONObject().put("link_name", "mail").put("action_type", "send_mail").put("config", new JSONObject().put("to", "b@localhost")));
		// Walks action to group to workflow; CONFIG holds the action's config as JSON text, so the
		// expected value is the serialised object.
		String actions = "SELECT a.CONFIG FROM App_Workflow_Actions a JOIN App_Workflow_Groups g ON g.GROUP_ID = a.GROUP_ID JOIN App_Workflows w ON w.WORKFLOW_ID = g.WORKFLOW_ID WHERE w.LINK_NAME = ?";
		assertEquals(List.of(List.of("{\"to\":\"b@localhost\"}")), sql(actions, workflow));
		// deleteAction takes a reference object naming the form and the workflow.
		JSONObject deleted = bean.deleteAction(app, new JSONObject().put("form_link_name", "orders").put("link_name", workflow), "mail");
		assertEquals(0, deleted.getJSONObject("formWorkflowPropObj").getJSONArray("actions").length());
		assertTrue(sql(actions, workflow).isEmpty());
	}

	@Test
	void blueprints() throws Exception {
		// Called with no stages; a second blueprint on the same form lets the test show that
		// filtering by link name returns only the one asked for.
		addBlueprintWithStages();
		bean.addBlueprint(app, "orders", new JSONObject().put("link_name", "other_" + suffix).put("display_name", "Other"));
		JSONArray listed = bean.getBlueprints(app, "orders", blueprint).getJSONArray("blueprints");
		// listed.toString() is the failure message, so a mismatch prints the whole list.
		assertEquals(List.of(blueprint), List.of(listed.getJSONObject(0).get("link_name")), listed.toString());
		assertEquals(1, listed.length());
		assertEquals(2, bean.getBlueprints(app, "orders", null).getJSONArray("blueprints").length());
		assertEquals("Approval flow", bean.updateBlueprint(app, "orders", blueprint, new JSONObject().put("new_display_name", "Approval flow")).get("componentName"));
		assertEquals("Approval flow", bean.deleteBlueprint(app, "orders", blueprint).get("componentName"));
		assertTrue(sql("SELECT 1 FROM Blueprint WHERE LINK_NAME = ?", blueprint).isEmpty());
	}

	@Test
	void transitions() throws Exception {
		// Both stages must exist before a transition can name them as from_stage and to_stage.
		addBlueprintWithStages("Open", "Closed");
		JSONObject close = new JSONObject().put("link_name", "close").put("display_name", "Close").put("from_stage", "Open").put("to_stage", "Closed");
		assertEquals("addTransition", bean.addTransition(app, "orders", blueprint, close).get("action"));
		// Transitions come back as a JSON object keyed by link name, not as an array.
		assertEquals("Closed", bean.getBlueprints(app, "orders", blueprint).getJSONArray("blueprints").getJSONObject(0).getJSONObject("transitions").getJSONObject("close").get("to_stage"));
		JSONObject updated = bean.updateTransition(app, "orders", blueprint, new JSONObject().put("link_name", "close").put("new_display_name", "Close order"));
		assertEquals("Close order", updated.getJSONObject("blueprintPropObj").getJSONObject("transitions").getJSONObject("close").get("display_name"));
		// A to_stage that is not a stage of the blueprint makes the update fail.
		assertEquals("failure", bean.updateTransition(app, "orders", blueprint, new JSONObject().put("link_name", "close").put("to_stage", "Lost")).get("status"));
		JSONObject deleted = bean.deleteTransition(app, blueprintRef(), "close");
		assertTrue(deleted.getJSONObject("blueprintPropObj").getJSONObject("transitions").isEmpty());
	}

	@Test
	void stages() throws Exception {
		addBlueprintWithStages("Open", "Review", "Closed");
		// No stage was marked as start, yet the first one added holds the start link.
		assertEquals(List.of(List.of("Open")), startStage());
		// Marking Review as start moves the single start link, as the next check shows.
		bean.updateBlueprintStage(app, "orders", blueprint, new JSONObject().put("stage_name", "Review").put("is_start_stage", true));
		assertEquals(List.of(List.of("Review")), startStage());
		// Review is the current start stage; after deleting it, Closed holds the start link, so
		// the last argument names the stage that takes over.
		JSONObject deleted = bean.deleteBlueprintStage(app, blueprintRef(), "Review", "Closed");
		assertEquals(Set.of("Open", "Closed"), deleted.getJSONObject("blueprintPropObj").getJSONObject("stage_map").keySet());
		assertEquals(List.of(List.of("Closed")), startStage());
	}

	@Test
	void applyChangesAndResume() throws Exception {
		// The list mixes a new form, a field on that form, a field deletion and a field update;
		// the checks after applyChanges confirm each one.
		JSONArray changes = new JSONArray().put(bean.addOrUpdateForm(true, "1", new JSONObject().put("display_name", "Invoices"), app, "invoices"))
				.put(bean.addOrUpdateField(true, "1", app, "invoices", new JSONObject().put("link_name", "Total").put("display_name", "Total").put("type", "currency")))
				.put(bean.deleteField("1", formId, "Status"))
				.put(bean.updateField("1", app, "orders", "Amount", new JSONObject().put("display_name", "Total amount")));
		assertEquals("success", bean.applyChanges(new JSONObject().put("changes", changes), "1").get("status"));
		assertEquals("Total amount", find(bean.getFields("1", app, "orders").getJSONArray("fields"), "fieldLinkName", "Amount").get("fieldName"));
		assertEquals("Invoices", find(bean.getForms(appId).getJSONArray("forms"), "formLinkName", "invoices").get("formName"));
		assertEquals("currency", find(bean.getFields("1", app, "invoices").getJSONArray("fields"), "fieldLinkName", "Total").get("dataType"));
		// Searching for the quoted name matches only a JSON string exactly equal to Status.
		assertFalse(bean.getFields("1", app, "orders").toString().contains("\"Status\""));

		// nanoTime gives a conversation id unlikely to repeat between runs.
		long conversation = System.nanoTime();
		// The execution starts in WAITING_FOR_APPLY; resumeAfterApply with true must leave it
		// APPLIED with CONFIRMED set.
		long execution = insert("INSERT INTO AI_Assistant_Execution (CONVERSATION_ID, STATUS) VALUES (?, 'WAITING_FOR_APPLY')", conversation);
		assertEquals("APPLIED", bean.resumeAfterApply(conversation, execution, changes.toString(), true).get("executionStatus"));
		assertEquals(List.of(List.of("APPLIED", true)), sql("SELECT STATUS, CONFIRMED FROM AI_Assistant_Execution WHERE EXECUTION_ID = ?", execution));
	}

	@Test
	void validationFailures() throws Exception {
		// Missing properties come back as an array under the key "Missing required properties".
		assertEquals(List.of("display_name"), bean.addOrUpdateForm(true, "1", new JSONObject(), app, "x").getJSONArray("Missing required properties").toList());
		assertEquals(Set.of("display_name", "action_type"), Set.copyOf(bean.addAction(app, "orders", workflow, new JSONObject().put("link_name", "a"))
				.getJSONArray("Missing required properties").toList()));
		assertEquals(List.of("link_name"), bean.addBlueprint(app, "orders", new JSONObject().put("display_name", "B")).getJSONArray("Missing required properties").toList());
		// based_on_form is required on update as well as on add.
		assertEquals("based_on_form", bean.updateReport("1", app, "r", new JSONObject().put("report_display_name", "R").put("report_type", "list")
				.put("report_base_criteria", "a == 1")).getJSONArray("Missing required properties").get(0));

		// An incomplete criteria expression is reported under the key "Issue".
		assertEquals("Wrong syntax in Criteria", bean.addOrUpdateReport(true, "1", app, "r", new JSONObject().put("report_display_name", "R").put("report_type", "list")
				.put("based_on_form", "orders").put("report_base_criteria", "Amount >")).get("Issue"));

		assertEquals("failure", bean.getFormProperties("1", "missing_" + suffix, "orders").get("status"));
		assertEquals("failure", bean.getFields("1", "missing_" + suffix, "orders").get("status"));
		assertEquals("failure", bean.getReports(appId, app, "missing").get("status"));
		// A null appId is reported by parameter name under missingParameter.
		assertEquals("appId", bean.getReports(null, app, "orders").get("missingParameter"));
		assertEquals("failure", bean.getFormWorkflows(app, "missing", null).get("status"));
		assertEquals("failure", bean.getBlueprints(app, "missing", null).get("status"));
	}
}
