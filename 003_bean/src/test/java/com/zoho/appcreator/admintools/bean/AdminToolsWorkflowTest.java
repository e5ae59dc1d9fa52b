/*
 * Tests AdminTools' workflow operations: turning schedule workflows on and off and changing their
 * time zone, workflow data migrations and deletions, the HTML workflow report, function details,
 * moving scripts between table rows and files, and cloud-function code and deploy config. setUp
 * sets this test's scope property and creates an app whose link name and display name are both
 * appName. workflow and action insert the rows that most tests need, and value and count read
 * results back. Each test checks both the status returned by the call and the rows it leaves in
 * the tables.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.creator.metaobject.MissingMetaObjectException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Workflow status and time zone, workflow data migrations, workflow inspection, script storage, cloud functions. */
class AdminToolsWorkflowTest {

	/**
	 * A new test instance is created for each test method, so each test's scope-owned files and
	 * property are separate.
	 */
	private final long scope = uniqueId();
	private AdminTools tools;
	private String appName;
	private long appId;

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("admintools.scope.id", String.valueOf(scope));
		tools = TestDb.adminTools();
		appName = unique("w4app");
		appId = insert("WebApplication", "LINK_NAME", appName, "APPLICATION_NAME", appName);
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("admintools.scope.id");
	}

	/**
	 * The link name is unique per call, so any link-name clash must be arranged on purpose, as
	 * migrationChecks does.
	 */
	private long workflow(String name, int type, int status) throws Exception {
		return insert("App_Workflows", "APPLICATION_ID", appId, "NAME", name, "LINK_NAME", unique("wf"), "TYPE", type, "STATUS", status);
	}

	/** A group of the workflow with one action; the action's id. */
	private static long action(long workflowId, Long criteriaId, Long customProcessId, String config) throws Exception {
		// The "<" and ">" in the group name let the report test check HTML escaping. criteriaId
		// and customProcessId may be null.
		long groupId = insert("App_Workflow_Groups", "WORKFLOW_ID", workflowId, "NAME", "Due <soon>", "CRITERIA_ID", criteriaId);
		return insert("App_Workflow_Actions", "GROUP_ID", groupId, "NAME", "Mail", "LINK_NAME", "mail", "CUSTOM_PROCESS_ID", customProcessId,
				"CUSTOM_PROCESS_TYPE", 1, "CONFIG", config);
	}

	/**
	 * Returns null when no row matches, as well as when the first column holds null.
	 */
	private static Object value(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	private static int count(String sql, Object... params) throws Exception {
		// The argument is the table and WHERE clause appended after "SELECT COUNT(*) FROM". Going
		// through Number makes the count an int whatever numeric type the driver returns.
		return ((Number) value("SELECT COUNT(*) FROM " + sql, params)).intValue();
	}

	@Test
	void enablesAndDisablesScheduleWorkflowsAndSwitchesTheirTimeZone() throws Exception {
		// A type 4 workflow with a custom event and a type 3 workflow with a form event, both
		// starting at status 0.
		long custom = workflow("Daily report", 4, 0);
		long customJob = uniqueId();
		insert("ZC_Custom_Event", "CUSTOM_EVENT_ID", customJob, "EVENT_ID", 0, "WORKFLOW_ID", custom);
		long onDate = workflow("Due reminder", 3, 0);
		long dateJob = uniqueId();
		insert("ZC_Form_Event", "FORM_EVENT_ID", dateJob, "EVENT_ID", 0, "WORKFLOW_ID", onDate, "EVENT_TIME", 1_800_000_000_000L);

		// Enabling returns one result per schedule workflow of the app: both succeed, both move to
		// status 1, and each gains a Scheduler_Task_Input row keyed by its event id.
		JSONArray enabled = tools.enableOrDisableScheduleWf(appId, 1);
		assertEquals(2, enabled.length());
		assertEquals("SUCCESS", enabled.getJSONObject(0).getString("STATUS"));
		assertEquals("SUCCESS", enabled.getJSONObject(1).getString("STATUS"));
		assertEquals(2, count("App_Workflows WHERE APPLICATION_ID = ? AND STATUS = 1", appId));
		// The custom event's task is in pool 1 and names the workflow id in PARENT_DETAIL.
		assertEquals(String.valueOf(custom), value("SELECT PARENT_DETAIL FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ? AND SCHEDULER_POOL = 1", customJob));
		assertEquals(String.valueOf(onDate), value("SELECT PARENT_DETAIL FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ?", dateJob));

		// Disabling sets both workflows back to 0 and deletes their scheduler rows.
		assertEquals(2, tools.enableOrDisableScheduleWf(appId, 0).length());
		assertEquals(2, count("App_Workflows WHERE APPLICATION_ID = ? AND STATUS = 0", appId));
		assertEquals(0, count("Scheduler_Task_Input WHERE SCHEDULE_ID IN (?, ?)", customJob, dateJob));

		// "forcefuldisable" sets status 4 and reports one result per listed workflow.
		JSONArray forced = tools.workflowStatusMigration(new Object[] { custom, onDate }, "forcefuldisable");
		assertEquals(2, forced.length());
		assertEquals("SUCCESS", forced.getJSONObject(0).getString("STATUS"));
		assertEquals(2, count("App_Workflows WHERE APPLICATION_ID = ? AND STATUS = 4", appId));

		insert("App_Workflow_Form_Events", "WORKFLOW_ID", onDate, "TIMEZONE", "UTC");
		insert("App_Workflow_Form_Events", "WORKFLOW_ID", custom, "TIMEZONE", "UTC");
		// Only the listed workflow changes; custom keeps UTC.
		assertEquals("SUCCESS", tools.switchScheduleWFTimeZone(new Object[] { onDate }, "Asia/Kolkata").getString("STATUS"));
		assertEquals("Asia/Kolkata", value("SELECT TIMEZONE FROM App_Workflow_Form_Events WHERE WORKFLOW_ID = ?", onDate));
		assertEquals("UTC", value("SELECT TIMEZONE FROM App_Workflow_Form_Events WHERE WORKFLOW_ID = ?", custom));
	}

	@Test
	void workflowStatusChecks() throws Exception {
		long noEvent = workflow("No event", 4, 0);
		// A type 4 workflow with no custom event gets an ERROR result and stays at status 0.
		JSONObject failed = tools.enableOrDisableScheduleWf(appId, 1).getJSONObject(0);
		assertEquals("ERROR", failed.getString("STATUS"));
		assertTrue(failed.getString("MESSAGE").contains("no custom schedule event"));
		assertEquals(0, value("SELECT STATUS FROM App_Workflows WHERE WORKFLOW_ID = ?", noEvent));

		// An unknown workflow id yields no result entry at all.
		assertEquals(0, tools.workflowStatusMigration(new Object[] { uniqueId() }, "enable").length());
		insert("App_Workflow_Form_Events", "WORKFLOW_ID", noEvent, "TIMEZONE", "UTC");
		// A 100-character time zone is rejected and the stored UTC stays.
		assertEquals("ERROR", tools.switchScheduleWFTimeZone(new Object[] { noEvent }, "x".repeat(100)).getString("STATUS"));
		assertEquals("UTC", value("SELECT TIMEZONE FROM App_Workflow_Form_Events WHERE WORKFLOW_ID = ?", noEvent));
	}

	@Test
	void deletesWorkflowsWithoutTheirEntriesAndActions() throws Exception {
		// orphan has no App_Workflow_Events row, so dltWFWithoutEventEntry removes it with its
		// group and the files keyed by its criteria and process ids.
		long orphan = workflow("No event", 1, 1);
		long criteria = uniqueId();
		long process = uniqueId();
		action(orphan, criteria, process, null);
		long kept = workflow("With event", 1, 1);
		insert("App_Workflow_Events", "WORKFLOW_ID", kept, "EVENT_TYPE", 1);
		long keptProcess = uniqueId();
		long keptAction = action(kept, null, keptProcess, null);
		long dropped = action(kept, null, uniqueId(), null);
		long droppedProcess = ((Number) value("SELECT CUSTOM_PROCESS_ID FROM App_Workflow_Actions WHERE ACTION_ID = ?", dropped)).longValue();
		// Workflow_Files rows are keyed by the criteria or process id in WORKFLOW_ID, which is how
		// action and workflow deletion find them.
		for (long file : new long[] { criteria, process, keptProcess, droppedProcess }) {
			insert("Workflow_Files", "WORKFLOW_ID", file, "FILE_ID", file);
		}

		// A file that another action still uses stays.
		assertEquals("MIGRATED", tools.dltAction(action(kept, null, keptProcess, null)));
		assertEquals(1, count("Workflow_Files WHERE WORKFLOW_ID = ?", keptProcess));
		// No other action uses dropped's process id, so its file goes with it.
		assertEquals("MIGRATED", tools.dltAction(dropped));
		assertEquals(0, count("App_Workflow_Actions WHERE ACTION_ID = ?", dropped));
		assertEquals(0, count("Workflow_Files WHERE WORKFLOW_ID = ?", droppedProcess));

		assertEquals("MIGRATED", tools.dltWFWithoutEventEntry());
		assertEquals(0, count("App_Workflows WHERE WORKFLOW_ID = ?", orphan));
		assertEquals(0, count("App_Workflow_Groups WHERE WORKFLOW_ID = ?", orphan));
		assertEquals(0, count("Workflow_Files WHERE WORKFLOW_ID IN (?, ?)", criteria, process));
		// kept has an event row, so its remaining action and that action's file survive.
		assertEquals(1, count("App_Workflow_Actions WHERE ACTION_ID = ?", keptAction));
		assertEquals(1, count("Workflow_Files WHERE WORKFLOW_ID = ?", keptProcess));

		// A type 5 workflow with an event but no View_Function row. Its View_Actions row refers to
		// it through ACTION_ID and is deleted along with it.
		long lost = workflow("Lost view function", 5, 1);
		insert("App_Workflow_Events", "WORKFLOW_ID", lost, "EVENT_TYPE", 1);
		long viewAction = insert("View_Actions", "VIEW_ID", 1, "ACTION_ID", lost);
		long withFunction = workflow("View function", 5, 1);
		insert("View_Function", "VIEW_ID", 1, "APP_WORKFLOW_ID", withFunction);
		assertEquals("MIGRATED", tools.dltWFWithoutViewFunctionEntry());
		assertEquals(0, count("App_Workflows WHERE WORKFLOW_ID = ?", lost));
		assertEquals(0, count("View_Actions WHERE VIEW_ACTION_ID = ?", viewAction));
		assertEquals(1, count("App_Workflows WHERE WORKFLOW_ID = ?", withFunction));
	}

	@Test
	void migratesEventsAndLinkNames() throws Exception {
		// Property 563 is set to "true" on the app before the mapping runs.
		insert("Application_Properties", "APPLICATION_ID", appId, "PROPERTY", 563, "VALUE", "true");
		long event = insert("ZC_Event", "APPLICATION_ID", appId, "EVENT_NAME", "Nightly");
		long schedule = workflow("Nightly", 4, 1);
		// The action's config names the event, and mapWorkflowID writes the owning workflow's id
		// into that event's row.
		action(schedule, null, null, "{\"eventid\":" + event + "}");
		JSONArray mapped = tools.mapWorkflowID(new Object[] { appId });
		assertEquals(String.valueOf(appId), mapped.getJSONObject(0).getString("APP_ID"));
		assertEquals("SUCCESS", mapped.getJSONObject(0).getString("STATUS"));
		assertEquals(schedule, value("SELECT WORKFLOW_ID FROM ZC_Event WHERE EVENT_ID = ?", event));

		long button = workflow("Button", 5, 1);
		insert("App_Workflow_Events", "WORKFLOW_ID", button, "EVENT_TYPE", 1);
		long onAdd = workflow("On add", 1, 1);
		insert("App_Workflow_Events", "WORKFLOW_ID", onAdd, "EVENT_TYPE", 1);
		assertEquals("SUCCESS", tools.eventTypeMigration(appId).getString("RESPONSE"));
		// The type 5 workflow's event type changes from 1 to 8; the type 1 workflow keeps 1.
		assertEquals(8, value("SELECT EVENT_TYPE FROM App_Workflow_Events WHERE WORKFLOW_ID = ?", button));
		assertEquals(1, value("SELECT EVENT_TYPE FROM App_Workflow_Events WHERE WORKFLOW_ID = ?", onAdd));

		assertEquals("SUCCESS", tools.workflowLinkNameMigration(appId, button, "run_button").getString("STATUS"));
		assertEquals("run_button", value("SELECT LINK_NAME FROM App_Workflows WHERE WORKFLOW_ID = ?", button));
		// A workflow with an empty link name; the migration builds "On_add" from its name by
		// replacing the space.
		long hidden = insert("App_Workflows", "APPLICATION_ID", appId, "NAME", "On add", "LINK_NAME", "", "TYPE", 1);
		assertEquals("SUCCESS", tools.migrateAllHiddenWorkflows(appId).getString("STATUS"));
		assertEquals("On_add", value("SELECT LINK_NAME FROM App_Workflows WHERE WORKFLOW_ID = ?", hidden));
	}

	@Test
	void migrationChecks() throws Exception {
		long event = insert("ZC_Event", "APPLICATION_ID", appId, "EVENT_NAME", "Nightly");
		action(workflow("Nightly", 3, 1), null, null, "{\"eventid\":" + event + "}");
		// Without property 563 and with a type 3 workflow, the call still reports SUCCESS but
		// leaves WORKFLOW_ID null.
		assertEquals("SUCCESS", tools.mapWorkflowID(new Object[] { appId }).getJSONObject(0).getString("STATUS"));
		assertNull(value("SELECT WORKFLOW_ID FROM ZC_Event WHERE EVENT_ID = ?", event));
		insert("Application_Properties", "APPLICATION_ID", appId, "PROPERTY", 563, "VALUE", "true");
		// A config that is not JSON makes the whole app's mapping report ERROR.
		action(workflow("Broken", 4, 1), null, null, "not json");
		assertEquals("ERROR", tools.mapWorkflowID(new Object[] { appId }).getJSONObject(0).getString("STATUS"));

		long first = workflow("First", 1, 1);
		String taken = (String) value("SELECT LINK_NAME FROM App_Workflows WHERE WORKFLOW_ID = ?", first);
		// Renaming to a link name already used in the app gives ERROR with that name in the
		// message.
		JSONObject clash = tools.workflowLinkNameMigration(appId, workflow("Second", 1, 1), taken);
		assertEquals("ERROR", clash.getString("STATUS"));
		assertTrue(clash.getString("MESSAGE").contains(taken));
		// An unknown workflow id gives ERROR even when the name is free.
		assertEquals("ERROR", tools.workflowLinkNameMigration(appId, uniqueId(), "free_name").getString("STATUS"));
		long action = uniqueId();
		// An unknown action id still returns "MIGRATED".
		assertEquals("MIGRATED", tools.dltAction(action));
	}

	@Test
	void reportsWorkflowTablesAndFunctions() throws Exception {
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "orders", "DISPLAY_NAME", "Orders", "COMPONENT_TYPE", 2);
		long schedule = workflow("Due reminder", 3, 1);
		// Criteria id 7 and a config holding "&" and quotes, which the report must escape.
		long actionId = action(schedule, 7L, null, "{\"to\":\"a&b\"}");
		insert("App_Workflow_Action_Fields", "ACTION_ID", actionId, "FORM_COMPONENT_ID", 501);
		insert("App_Workflow_Form_Events", "WORKFLOW_ID", schedule, "FORM_ID", formId, "TIMEZONE", "Asia/Tokyo");

		// The "0" strings filter nothing, so the report finds this workflow by its id alone.
		String report = tools.getAppWorkflowDetails(null, "0", "0", String.valueOf(schedule), 3, 4);
		assertTrue(report.contains("<tr><td>" + schedule + "</td><td>Due reminder</td>"));
		assertTrue(report.contains("Due &lt;soon&gt;") && report.contains("{&quot;to&quot;:&quot;a&amp;b&quot;}"));
		assertTrue(report.contains("<tr><td>" + actionId + "</td><td>501</td></tr>"));
		assertTrue(report.contains("WORKFLOW COUNT ::: 1") && report.contains("GROUP COUNT ::: 1") && report.contains("FORM SCHEDULE COUNT ::: 1"));
		assertTrue(report.contains("<td>Asia/Tokyo</td>"));

		// The "myfunctions" app is created only when no such row with a status other than 3
		// exists, because tests share the database.
		if (sql("SELECT 1 FROM WebApplication WHERE LINK_NAME = 'myfunctions' AND STATUS <> 3").isEmpty()) {
			insert("WebApplication", "LINK_NAME", "myfunctions", "APPLICATION_NAME", "My functions");
		}
		long function = insert("Application_Functions", "APPLICATION_ID", appId, "FUNCTION_NAME", "addTax", "NAMESPACE", "billing", "RETURN_TYPE", "decimal");
		insert("Template_Data", "WORKFLOW_ID", function, "VARIABLE_NAME", "amount", "VARIABLE_TYPE", "decimal", "SEQUENCE_NUMBER", 1);
		insert("Custom_Workflow", "WORKFLOW_ID", function, "SCRIPT", "return amount * 2;");
		long infoId = uniqueId();
		// Workflow_Info links an info id to the function, and ScriptDraftDetail gives that info id
		// file 77, which the detail reports as FileID.
		insert("Workflow_Info", "WORKFLOW_ID", infoId, "WORKFLOW_LINK_ID", function);
		insert("ScriptDraftDetail", "WORKFLOW_ID", infoId, "FILE_ID", 77);
		JSONObject detail = tools.getFunctionFromWorkFlowID("admin").getJSONObject("functionDetailJSON").getJSONObject(String.valueOf(function));
		JSONObject described = detail.getJSONObject("namespace").getJSONObject("function");
		assertEquals("billing", detail.getJSONObject("namespace").getString("path"));
		assertEquals("addTax", described.getString("name"));
		assertEquals(1, described.getInt("argumentcount"));
		// The script is wrapped as "return type, namespace.name, (type argument)", followed by the
		// body tab-indented inside braces on separate lines.
		assertEquals("decimal billing.addTax(decimal amount)\n{\n\treturn amount * 2;\n}\n", described.getString("script"));
		assertEquals(77, detail.getInt("FileID"));
	}

	@Test
	void reportFilters() throws Exception {
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "orders", "COMPONENT_TYPE", 2);
		long onAdd = workflow("On add", 1, 1);
		insert("App_Workflow_Events", "WORKFLOW_ID", onAdd, "EVENT_TYPE", 2, "FORM_ID", formId);
		insert("App_Workflow_Events", "WORKFLOW_ID", workflow("Other form", 1, 1), "EVENT_TYPE", 2, "FORM_ID", formId + 1);
		workflow("Custom", 4, 1);
		String events = tools.getAppWorkflowDetails(appName, "0", String.valueOf(formId), "0", 1, 5);
		// Only the event on this form is counted; the event on formId + 1 is left out.
		assertTrue(events.contains("WORKFLOW_EVENTS COUNT ::: 1") && events.contains("<tr><td>" + onAdd + "</td><td>2</td><td>" + formId));
		assertTrue(tools.getAppWorkflowDetails(null, String.valueOf(appId), "0", "0", 0, 3).contains("WORKFLOW COUNT ::: 3"));
		String none = tools.getAppWorkflowDetails(null, "0", "0", String.valueOf(uniqueId()), 4, 4);
		// An unknown workflow id gives zero counts rather than an error.
		assertTrue(none.contains("WORKFLOW COUNT ::: 0") && none.contains("CUSTOM SCHEDULE COUNT ::: 0"));
		// A null workflow id string throws.
		assertThrows(NullPointerException.class, () -> tools.getAppWorkflowDetails(appName, "0", "0", null, 0, 3));
	}

	@Test
	void readsAndMovesScripts() throws Exception {
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "orders", "COMPONENT_TYPE", 2);
		long fieldId = insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", "Amount");
		String path = "/" + scope + "/" + unique("script") + ".ds";
		// Two versions share one path. Looked up by the 1.0 row's file id, the result comes from
		// the 2.0 row, with ${fieldId} replaced by the field's label.
		long fileId = insert("ZFS_Files", "OWNER", String.valueOf(scope), "FILE_PATH", path, "VERSION", 1.0, "CONTENT", "old".getBytes(StandardCharsets.UTF_8));
		insert("ZFS_Files", "OWNER", String.valueOf(scope), "FILE_PATH", path, "VERSION", 2.0,
				"CONTENT", ("info input.${" + fieldId + "};").getBytes(StandardCharsets.UTF_8));
		Map<?, ?> fromFile = tools.getScript(String.valueOf(scope), appName, fileId, true);
		assertEquals("info input.Amount;", fromFile.get("script"));
		assertEquals(2.0, fromFile.get("version"));

		long function = insert("Application_Functions", "APPLICATION_ID", appId, "FUNCTION_NAME", "greet", "RETURN_TYPE", "string");
		insert("Custom_Workflow", "WORKFLOW_ID", function, "SCRIPT", "a = 1;\nreturn a;");
		// A function script read from the table has its newlines turned into "<br>" and its body
		// lines tab-indented.
		assertEquals("string greet()<br>{<br>\ta = 1;<br>\treturn a;<br>}<br>", tools.getScript(String.valueOf(scope), appName, function, false).get("script"));

		// The script moves to a file owned by the scope at /1000/admin/functions/<function id>.ds,
		// and Custom_Workflow gets that FILE_ID.
		assertTrue(tools.migrateDBScriptstoFile(scope, 1000L, "admin", false));
		Object movedTo = value("SELECT FILE_ID FROM Custom_Workflow WHERE WORKFLOW_ID = ?", function);
		assertEquals("/1000/admin/functions/" + function + ".ds", value("SELECT FILE_PATH FROM ZFS_Files WHERE FILE_ID = ? AND OWNER = ?", movedTo, String.valueOf(scope)));
		// Changing the file's content shows that the revert reads the script back from the file
		// rather than from an old copy.
		sql("UPDATE ZFS_Files SET CONTENT = ? WHERE FILE_ID = ?", "return 2;".getBytes(StandardCharsets.UTF_8), movedTo);
		// The revert copies the file content into SCRIPT, clears FILE_ID and deletes the file.
		assertTrue(tools.revertMigrationDBScriptstoFile(scope));
		assertEquals(Map.of("SCRIPT", "return 2;"), sql("SELECT SCRIPT FROM Custom_Workflow WHERE WORKFLOW_ID = ? AND FILE_ID IS NULL", function).get(0));
		assertEquals(0, count("ZFS_Files WHERE FILE_ID = ?", movedTo));
	}

	@Test
	void scriptChecks() throws Exception {
		// An unknown file id or an unknown app gives an empty map, not an exception.
		assertTrue(tools.getScript(String.valueOf(scope), appName, uniqueId(), true).isEmpty());
		assertTrue(tools.getScript(String.valueOf(scope), unique("noapp"), uniqueId(), false).isEmpty());
		// The file belongs to another owner, so the revert leaves it linked to the function.
		long fileId = insert("ZFS_Files", "OWNER", "someone-else", "FILE_PATH", "/" + unique("f"), "CONTENT", "x".getBytes(StandardCharsets.UTF_8));
		long function = insert("Application_Functions", "APPLICATION_ID", appId, "FUNCTION_NAME", "kept");
		insert("Custom_Workflow", "WORKFLOW_ID", function, "FILE_ID", fileId);
		assertTrue(tools.revertMigrationDBScriptstoFile(scope));
		assertEquals(fileId, value("SELECT FILE_ID FROM Custom_Workflow WHERE WORKFLOW_ID = ?", function));
	}

	@Test
	void readsCloudFunctionCodeAndDeployConfig() throws Exception {
		long function = insert("Application_Functions", "APPLICATION_ID", appId, "FUNCTION_NAME", "cloudSync");
		insert("Cloud_Function_File", "FUNCTION_ID", function, "FILE_NAME", "index.js", "CONTENT", "exports.handler = () => 1;");
		insert("Cloud_Function_File", "FUNCTION_ID", function, "FILE_NAME", "package.json", "CONTENT", "{}");
		// A file name returns that file only; null returns all of the function's files.
		JSONObject one = tools.getCloudFunctionCode(appName, "cloudSync", "index.js").getJSONObject("files");
		assertEquals(1, one.length());
		assertEquals("exports.handler = () => 1;", one.getString("index.js"));
		assertEquals(2, tools.getCloudFunctionCode(appName, "cloudSync", null).getJSONObject("files").length());

		// Deploy config reads deployed false until updateDeployConfig runs. The update sets
		// version 1, and the config then carries the function id as a string.
		assertEquals(false, tools.showDeployConfig(appName, "cloudSync").getBoolean("deployed"));
		assertEquals(1, tools.updateDeployConfig(appName, "cloudSync").getInt("version"));
		JSONObject config = tools.showDeployConfig(appName, "cloudSync");
		assertEquals(String.valueOf(function), config.getString("functionId"));
		assertEquals(1, config.getInt("version"));

		// A missing function or a missing app throws MissingMetaObjectException instead of
		// returning empty JSON.
		assertThrows(MissingMetaObjectException.class, () -> tools.getCloudFunctionCode(appName, "nothing", null));
		assertThrows(MissingMetaObjectException.class, () -> tools.showDeployConfig(unique("noapp"), "cloudSync"));
	}
}
