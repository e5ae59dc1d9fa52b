/*
 * Exercises the scheduler, task usage and blueprint parts of AdminTools against a real database
 * set up through TestDb. Each test inserts metadata rows (applications, forms, workflow templates,
 * scheduler rows, blueprint tables) and creates physical tables, then calls one AdminTools method
 * and checks the returned JSON, HTML or the rows left behind. setUp builds a fresh AdminTools and
 * a uniquely named application before every test, so tests share no rows and names never collide
 * across runs. The helpers value, form, field, template and schedule wrap the common inserts and
 * lookups, and form must run before field because field needs the form id that form returns.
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
import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Task usage, scheduled imports and data expiry, scheduler jobs, blueprint inspection, blueprint V2 migration. */
class AdminToolsSchedulerTest {

	/**
	 * Rebuilt before every test, so no state carries over between tests.
	 */
	private AdminTools tools;
	/**
	 * Unique link name of the application that every form in the test belongs to.
	 */
	private String appName;
	/**
	 * Id of the WebApplication row; forms, events and application workflows attach to it.
	 */
	private long appId;

	@BeforeEach
	void setUp() throws Exception {
		tools = TestDb.adminTools();
		appName = unique("w4app");
		// The display name holds angle brackets so the task usage HTML can be checked for
		// escaping, where it appears as &lt;Tasks&gt;.
		appId = insert("WebApplication", "LINK_NAME", appName, "APPLICATION_NAME", appName + " <Tasks>");
	}

	/**
	 * Callers always select a single column, so the first value of the first row is the answer. An
	 * empty result gives null, which the tests use with assertNull to prove that a row was
	 * deleted.
	 */
	private static Object value(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/**
	 * Registers a form as a type 2 Page_Component of the test application and a Form row naming
	 * its table, then creates that table. Non-empty columns must start with a comma because they
	 * are appended straight after the key: ", JOB_ID BIGINT" gives (ID BIGINT AUTO_INCREMENT
	 * PRIMARY KEY, JOB_ID BIGINT).
	 */
	private long form(String linkName, String tableName, String columns) throws Exception {
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", linkName, "DISPLAY_NAME", linkName, "COMPONENT_TYPE", 2);
		insert("Form", "FORM_ID", formId, "TABLE_NAME", tableName);
		sql("CREATE TABLE `" + tableName + "` (ID BIGINT AUTO_INCREMENT PRIMARY KEY" + columns + ")");
		return formId;
	}

	/** A field of the form, its column named after its label; ref is the module table or, for a subform, its form id and mapping table. */
	private static long field(long formId, String labelName, Object... ref) throws Exception {
		// Two ref values make a subform row with a referenced form, a mapping table and no column.
		// Otherwise the column is the upper-cased label ("Job_ID" becomes JOB_ID), and
		// REF_MODULE_TABLE is ref[0] or null.
		return ref.length == 2 ? insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", labelName, "REF_FORM_ID", ref[0], "MAPPING_TABLE_NAME", ref[1], "IS_SUBFORM", true)
				: insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", labelName, "COLUMN_NAME", labelName.toUpperCase(), "REF_MODULE_TABLE", ref.length == 0 ? null : ref[0]);
	}

	/** The task name of a workflow template that sets a variable from an expression naming the invoke-URL operator; the template id. */
	private static long template(String name, Long pathId, String functionsTable, int operator) throws Exception {
		long templateId = insert("Workflow_Templates", "WORKFLOW_NAME", name, "PATH_ID", pathId);
		// A fresh id links the template variable to its function row, so templates in one test
		// never share an expression.
		long expression = uniqueId();
		insert("Update_Template_Vars", "VARIABLE_TEMPLATE_ID", templateId, "VARIABLE_NAME", "v", "EXPRESSION_ID", expression);
		// The id column is named after the table's prefix up to the first underscore, upper-cased:
		// Map_Url_Functions gives MAP_EXPRESSION_ID.
		insert(functionsTable, functionsTable.substring(0, functionsTable.indexOf('_')).toUpperCase() + "_EXPRESSION_ID", expression, "URL_OPERATOR", operator);
		return templateId;
	}

	@Test
	void listsIntegrationTasksAndUsage() throws Exception {
		sql("INSERT IGNORE INTO Invoke_Url_Functions (URL_OPERATOR, SERVICE_NAME, FUNCTION_NAME) VALUES (328, 'zohoinvoice', 'zoho.invoice.create'), (320, 'zohoinvoice', 'zoho.invoice.update')");
		String create = (String) value("SELECT FUNCTION_NAME FROM Invoke_Url_Functions WHERE URL_OPERATOR = 328");
		String update = (String) value("SELECT FUNCTION_NAME FROM Invoke_Url_Functions WHERE URL_OPERATOR = 320");
		// Links the application through its layout and Tab_Layout to a page, and the form is then
		// placed on that page.
		long layout = insert("Layout", "LAYOUT_ID", null);
		sql("UPDATE WebApplication SET LAYOUT_ID = ? WHERE APPLICATION_ID = ?", layout, appId);
		long page = uniqueId();
		insert("Tab_Layout", "LAYOUT_ID", layout, "PAGE_ID", page);
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "PAGE_ID", page, "COMPONENT_NAME", "orders", "DISPLAY_NAME", "Orders", "COMPONENT_TYPE", 2);
		long fieldId = insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", "Amount", "DISPLAY_NAME", "Amount");
		// Templates are attached in four ways: a form action with event 2, a field action with
		// type 11, a custom event, and an application workflow with a path. Each way gives its own
		// section in the expected HTML.
		insert("FormAction", "WORKFLOW_ID", template("on add", null, "Map_Url_Functions", 328), "FORM_ID", formId, "EVENT", 2);
		insert("FormCompAction", "WORKFLOW_ID", template("on change", null, "List_Url_Functions", 320), "FORM_COMPONENT_ID", fieldId, "TYPE", 11);
		long event = insert("ZC_Event", "APPLICATION_ID", appId, "EVENT_NAME", "Monthly bill");
		insert("ZC_Custom_Event", "CUSTOM_EVENT_ID", uniqueId(), "EVENT_ID", event, "WORKFLOW_ID", template("schedule", null, "String_Url_Functions", 328));
		long path = insert("Workflow_Path", "PATH", "billing");
		insert("Application_Workflows", "WORKFLOW_ID", template("sync", path, "Map_Url_Functions", 320), "APPLICATION_ID", appId);

		String html = tools.getTaskUsageList("zohoinvoice", appName).get("html");
		// Expects the escaped display name, then the link name in parentheses, then nested lists
		// per attachment. The field entry's arrow is written literally, while the function path's
		// arrow is escaped as -&gt;.
		assertEquals("<b>" + appName + " &lt;Tasks&gt;  (" + appName + ")</b><ul><li><b>Orders</b></li><ul><li>OnAddSuccess</li><ul><li>" + create
				+ "</li></ul></ul><ul><li>Amount -> OnChange</li><ul><li>" + update + "</li></ul></ul><li>Schedule</li><ul><li>Monthly bill</li><ul><li>" + create
				+ "</li></ul></ul><li><b>Function</b></li><ul><li>billing -&gt; sync</li><ul><li>" + update + "</li></ul></ul></ul>", html);
		// With no application named, the result maps each application's link name to its unescaped
		// display name.
		assertEquals(appName + " <Tasks>", tools.getTaskUsageList("zohoinvoice", null).get(appName));

		// A random year from 3000 to 8999 keeps these usage rows apart from other runs. day is in
		// yyyyMMdd form, and date is the same day with dashes.
		String day = String.format("%04d0304", ThreadLocalRandom.current().nextInt(3000, 9000));
		String date = day.substring(0, 4) + "-03-04";
		// ON DUPLICATE KEY UPDATE resets the counts, so a rerun that draws the same year still
		// sees these exact values.
		sql("INSERT INTO Daily_Task_Usage VALUES (1, ?, 'EMAIL', 12), (1, ?, 'WORKFLOW', 40), (2, ?, 'EMAIL', 5) ON DUPLICATE KEY UPDATE USAGE_COUNT = VALUES(USAGE_COUNT)",
				date, date, date);
		sql("INSERT INTO Monthly_Task_Usage VALUES (1, ?, 'SMS', 7) ON DUPLICATE KEY UPDATE USAGE_COUNT = VALUES(USAGE_COUNT)", date.substring(0, 7));
		List<JSONObject> daily = tools.fetchResettingLimitUsageDetail("yyyyMMdd", day, "1");
		// Only rows for id 1 come back, ordered by count descending: WORKFLOW 40 comes before
		// EMAIL 12.
		assertEquals("[{\"date\":\"" + date + "\",\"taskType\":\"WORKFLOW\",\"count\":40}, {\"date\":\"" + date + "\",\"taskType\":\"EMAIL\",\"count\":12}]", daily.toString());
		// The six-digit yyyyMM prefix of day reads the monthly table, whose row is keyed by the
		// first seven characters of date.
		List<JSONObject> monthly = tools.fetchResettingLimitUsageDetail("yyyyMM", day.substring(0, 6), "1");
		assertEquals(1, monthly.size());
		assertEquals(7, monthly.get(0).getInt("count"));
	}

	@Test
	void taskUsageChecks() throws Exception {
		// A service with no matching operators, or an application that does not exist, gives an
		// empty map rather than an exception.
		assertTrue(tools.getTaskUsageList("zohobooks", appName).isEmpty());
		assertTrue(tools.getTaskUsageList("zohoinvoice", unique("noapp")).isEmpty());
		// A format other than the two used above yields null. Input not matching the format throws
		// DateTimeParseException, a non-numeric id throws NumberFormatException, and the id 9 is
		// rejected with IllegalArgumentException.
		assertNull(tools.fetchResettingLimitUsageDetail("ddMMyyyy", "04032391", "1"));
		assertThrows(DateTimeParseException.class, () -> tools.fetchResettingLimitUsageDetail("yyyyMMdd", "2391-03-04", "1"));
		assertThrows(NumberFormatException.class, () -> tools.fetchResettingLimitUsageDetail("yyyyMMdd", "23910304", "one"));
		assertThrows(IllegalArgumentException.class, () -> tools.fetchResettingLimitUsageDetail("yyyyMMdd", "23910304", "9"));
	}

	/** The schedule's task name and inputs. */
	private static Map<String, Object> schedule(long scheduleId) throws Exception {
		// A TreeMap keeps the inputs sorted by name. The "task" key is put last, so it would
		// overwrite an input of the same name.
		Map<String, Object> inputs = new TreeMap<>();
		for (Map<String, Object> row : sql("SELECT VARIABLE_NAME, VARIABLE_VALUE FROM Scheduler_Def_Task_Input WHERE SCHEDULE_ID = ?", scheduleId)) {
			inputs.put((String) row.get("VARIABLE_NAME"), row.get("VARIABLE_VALUE"));
		}
		// Joins the task name and its timeout with a space, using '-' when the timeout is null,
		// e.g. "DelugeScriptImportTask 3600".
		inputs.put("task", value("SELECT CONCAT(TASK_NAME, ' ', IFNULL(TXN_TIMEOUT, '-')) FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ?", scheduleId));
		return inputs;
	}

	private static long scheduleId(String result) {
		// "Schedule Id :: 123. done" gives 123. A result in any other shape is left unchanged by
		// the regex, and parseLong then throws NumberFormatException.
		return Long.parseLong(result.replaceAll("^Schedule Id :: (\\d+)\\..*$", "$1"));
	}

	@Test
	void schedulesImportsAndDataExpiry() throws Exception {
		long scope = uniqueId();
		// The application name is read from the quoted text, and CRLF line ends check that the
		// stored content is kept byte for byte.
		String script = "application \"Sales CRM\"\r\n{\r\n}\r\n";
		long imported = scheduleId(tools.dsImportFromAdminTool(1000L, String.valueOf(scope), new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), "paid", "Yes"));
		Map<String, Object> importTask = schedule(imported);
		assertEquals("DelugeScriptImportTask 3600", importTask.get("task"));
		assertEquals("Sales CRM", importTask.get("APPNAME"));
		assertEquals("false", importTask.get("ISDEVELOPERTOCLIENT"));
		// The uploaded script is stored in ZFS_Files under the path recorded as the ZIPFILEPATH
		// input.
		assertEquals(script, new String((byte[]) value("SELECT CONTENT FROM ZFS_Files WHERE FILE_PATH = ?", importTask.get("ZIPFILEPATH")), StandardCharsets.UTF_8));

		// A dev zone install gets a shorter 1800 timeout and marks the import as
		// developer-to-client, carrying the developer app id and client scope.
		Map<String, Object> devZone = schedule(scheduleId(tools.installDevZoneApp(String.valueOf(scope), 42L, 1000L, "77", null)));
		assertEquals("DelugeScriptImportTask 1800", devZone.get("task"));
		assertEquals("42 77 true", devZone.get("DEVELOPERAPPID") + " " + devZone.get("CLIENTSCOPEID") + " " + devZone.get("ISDEVELOPERTOCLIENT"));

		// Returns a file key; its row records the file id and the email, and a hash key that the
		// expiry schedule takes as its HASHKEY input.
		String fileKey = tools.scheduleCustomerRequestedDataExpiry(scope, 55L, "owner@example.com");
		Map<String, Object> file = sql("SELECT HASH_KEY, ZFS_FILE_ID, AUTH_EMAIL_ID FROM Customer_Requested_Data_File WHERE FILE_KEY = ? AND SCOPE_ID = ?", fileKey, scope).get(0);
		assertEquals(55L, file.get("ZFS_FILE_ID"));
		assertEquals("owner@example.com", file.get("AUTH_EMAIL_ID"));
		long expiry = (Long) value("SELECT SCHEDULE_ID FROM Scheduler_Def_Task_Input WHERE VARIABLE_NAME = 'HASHKEY' AND VARIABLE_VALUE = ?", file.get("HASH_KEY"));
		assertEquals(String.valueOf(scope), schedule(expiry).get("SCOPEID"));
		// The expiry must be over 14 days away: 14 * 24 * 3600 * 1000 = 1,209,600,000 ms past now.
		assertTrue(((Timestamp) value("SELECT SCHEDULE_TIME FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ?", expiry)).getTime() > System.currentTimeMillis() + 14L * 24 * 3600 * 1000);

		// Script text without braces makes the import fail with StringIndexOutOfBoundsException.
		assertThrows(StringIndexOutOfBoundsException.class,
				() -> tools.dsImportFromAdminTool(1000L, String.valueOf(scope), new ByteArrayInputStream("no braces".getBytes(StandardCharsets.UTF_8)), "paid", null));
	}

	@Test
	void fetchesAndDeletesJobsByPool() throws Exception {
		// Pool 2 holds the backup job with one SCOPEID input, and pool 1 holds the other job.
		long backup = insert("Scheduler_Task_Input", "SCHEDULER_POOL", 2, "TASK_NAME", "Backup", "CLASS_NAME", "com.example.Backup", "TXN_TIMEOUT", 60);
		insert("Scheduler_Def_Task_Input", "SCHEDULE_ID", backup, "VARIABLE_NAME", "SCOPEID", "VARIABLE_TYPE", "LONG", "VARIABLE_VALUE", "5");
		long user = insert("Scheduler_Task_Input", "SCHEDULER_POOL", 1, "TASK_NAME", "Workflow", "PARENT_DETAIL", "12");

		// Filtering by "backup" returns only the pool 2 job, and the unknown id is skipped without
		// error.
		JSONArray found = tools.fetchJobDetails(List.of(backup, user, uniqueId()), "backup").getJSONArray("RESULT");
		assertEquals(1, found.length());
		assertEquals("Backup", found.getJSONObject(0).getString("taskName"));
		assertEquals("5", found.getJSONObject(0).getJSONObject("inputs").getString("SCOPEID"));
		// With no pool name, the pool 1 job comes back.
		assertEquals(user, tools.fetchJobDetails(List.of(backup, user), null).getJSONArray("RESULT").getJSONObject(0).getLong("jobId"));
		// "system" matches neither job.
		assertEquals(0, tools.fetchJobDetails(List.of(user), "system").getJSONArray("RESULT").length());

		// Removes the backup job together with its input rows and leaves the pool 1 job in place.
		tools.deleteScheduleJob(List.of(backup, user), "backup");
		assertNull(value("SELECT 1 FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ?", backup));
		assertNull(value("SELECT 1 FROM Scheduler_Def_Task_Input WHERE SCHEDULE_ID = ?", backup));
		assertEquals(1L, value("SELECT COUNT(*) FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ?", user));
		// With "Backup" the pool 1 job is the one deleted.
		tools.deleteScheduleJob(List.of(user), "Backup");
		assertNull(value("SELECT 1 FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ?", user));
	}

	@Test
	void readsBlueprintsAndTheirJobs() throws Exception {
		// One suffix is shared by every table in the test, so the mapping tables named in field
		// calls match the tables created later.
		String suffix = unique("");
		long ordersId = form("orders", "w4_orders_" + suffix, "");
		long blueprint = insert("Blueprint", "FORM_ID", ordersId, "LINK_NAME", "approval", "DISPLAY_NAME", "Approval <A>", "STATUS", true);
		long review = insert("Blueprint_Stage", "BLUEPRINT_ID", blueprint, "STAGE_NAME", "Review");
		long done = insert("Blueprint_Stage", "BLUEPRINT_ID", blueprint, "STAGE_NAME", "Done");
		insert("Blueprint_Start_Stage", "BLUEPRINT_ID", blueprint, "STAGE_ID", review);
		long transition = insert("Transition", "BLUEPRINT_ID", blueprint, "LINK_NAME", "approve", "DISPLAY_NAME", "Approve", "TYPE", 1);
		insert("Transition_Source", "TRANSITION_ID", transition, "SOURCE_STAGE_ID", review);
		insert("Transition_Destination", "TRANSITION_ID", transition, "DESTINATION_STAGE_ID", done);
		insert("Executable_Transition", "TRANSITION_ID", transition);
		insert("Manual_Transition", "TRANSITION_ID", transition, "CONFIRMATION_MESSAGE", "Sure?", "POST_TRANSITION_WORKFLOW_ID", 31);
		insert("Transition_Owner_User", "TRANSITION_ID", transition, "USER_ID", 1001);
		insert("Transition_Owner_User", "TRANSITION_ID", transition, "USER_ID", 1002);
		JSONObject details = tools.getBlueprintDetails(1L, blueprint).getJSONObject("RESULT");
		assertEquals("Approval &lt;A&gt;", details.getJSONArray("BLUEPRINT_TABLE").getJSONObject(0).getString("DISPLAY_NAME"));
		assertEquals(2, details.getJSONArray("BP_STAGE").length());
		assertEquals(String.valueOf(review), details.getJSONArray("START_STAGE").getJSONObject(0).getString("STAGE_ID"));
		assertEquals(String.valueOf(done), details.getJSONArray("TRANSITION_DESTINATION").getJSONObject(0).getString("DESTINATION_ID"));
		assertEquals("Sure?", details.getJSONArray("MANUAL_TRANSITION").getJSONObject(0).getString("CONFIRMATION_MESSAGE_TEXT"));
		assertEquals(2, details.getJSONArray("OWNER_USER").length());
		// No group owners were inserted, so the group section is present but empty.
		assertEquals(0, details.getJSONArray("GROUP_TRANSITIONS").length());

		long stageLogs = form("stage_log", "w4_stage_log_" + suffix, ", FROM_STAGE BIGINT, TO_STAGE BIGINT, ENTRY_TIME BIGINT, EXIT_TIME BIGINT");
		long transLogs = form("trans_log", "w4_trans_log_" + suffix, ", TRANSITION BIGINT, EXECUTED_BY VARCHAR(255), EXECUTED_TIME BIGINT, TIME_TAKEN BIGINT");
		long jobs = form("approval_jobs", "w4_job_" + suffix, ", PARENT_RECORD_ID BIGINT, JOB_ID BIGINT, BLUEPRINT_ID BIGINT, JOB_STATUS VARCHAR(32),"
				+ " ENTERED_STAGE BIGINT, EXIT_STAGE BIGINT, ENTRY_TIME BIGINT, EXIT_TIME BIGINT");
		// Points the orders form at the job form; getBlueprintJobs and getBlueprintJobDetails find
		// the job table through this link.
		sql("UPDATE Form SET REF_BLUEPRINT_JOB_FORM_ID = ? WHERE FORM_ID = ?", jobs, ordersId);
		for (String label : new String[] { "Parent_Record_ID", "Job_ID", "Job_Status", "Entry_Time", "Exit_Time" }) {
			field(jobs, label);
		}
		field(jobs, "Blueprint_ID", "Blueprint");
		field(jobs, "Entered_Stage", "Form_Component_Choices");
		field(jobs, "Exit_Stage", "Form_Component_Choices");
		field(jobs, "Stage_Logs", stageLogs, "w4_job_stage_logs_" + suffix);
		field(jobs, "Transition_Logs", transLogs, "w4_job_trans_logs_" + suffix);
		field(stageLogs, "From_Stage", "Form_Component_Choices");
		field(stageLogs, "To_Stage", "Form_Component_Choices");
		field(stageLogs, "Entry_Time");
		field(stageLogs, "Exit_Time");
		field(transLogs, "Transition", "Transition");
		for (String label : new String[] { "Executed_By", "Executed_Time", "Time_Taken" }) {
			field(transLogs, label);
		}
		// The subform mapping tables pair a job record (PARENT_ID) with its log rows (CHILD_ID).
		sql("CREATE TABLE `w4_job_stage_logs_" + suffix + "` (PARENT_ID BIGINT, CHILD_ID BIGINT)");
		sql("CREATE TABLE `w4_job_trans_logs_" + suffix + "` (PARENT_ID BIGINT, CHILD_ID BIGINT)");
		long reviewOption = insert("Form_Component_Choices", "FORM_COMPONENT_ID", 0, "OPTION_VALUE", "Review");
		// The ampersand checks escaping: the stage appears as "Done &amp; dusted".
		long doneOption = insert("Form_Component_Choices", "FORM_COMPONENT_ID", 0, "OPTION_VALUE", "Done & dusted");
		long jobId = uniqueId();
		// Parent 500 gets a completed job and a running one with no exit stage or exit time.
		// Parent 501 gets a third job, which must not be listed for 500.
		long record = insert("w4_job_" + suffix, "PARENT_RECORD_ID", 500, "JOB_ID", jobId, "BLUEPRINT_ID", blueprint, "JOB_STATUS", "COMPLETED",
				"ENTERED_STAGE", reviewOption, "EXIT_STAGE", doneOption, "ENTRY_TIME", 1000, "EXIT_TIME", 2000);
		insert("w4_job_" + suffix, "PARENT_RECORD_ID", 500, "JOB_ID", jobId + 1, "BLUEPRINT_ID", blueprint, "JOB_STATUS", "RUNNING", "ENTERED_STAGE", doneOption, "ENTRY_TIME", 3000);
		insert("w4_job_" + suffix, "PARENT_RECORD_ID", 501, "JOB_ID", jobId + 2, "BLUEPRINT_ID", blueprint, "JOB_STATUS", "RUNNING", "ENTERED_STAGE", reviewOption);
		long stageLog = insert("w4_stage_log_" + suffix, "FROM_STAGE", reviewOption, "TO_STAGE", doneOption, "ENTRY_TIME", 1000, "EXIT_TIME", 2000);
		insert("w4_job_stage_logs_" + suffix, "PARENT_ID", record, "CHILD_ID", stageLog);
		long transLog = insert("w4_trans_log_" + suffix, "TRANSITION", transition, "EXECUTED_BY", "admin", "EXECUTED_TIME", 2000, "TIME_TAKEN", 1000);
		insert("w4_job_trans_logs_" + suffix, "PARENT_ID", record, "CHILD_ID", transLog);

		JSONArray listed = tools.getBlueprintJobs(1L, ordersId, 500L).getJSONArray("RESULT");
		assertEquals(2, listed.length());
		assertEquals(new JSONObject().put("JOB_ID", String.valueOf(jobId)).put("BLUEPRINT_ID", String.valueOf(blueprint)).put("BLUEPRINT_LINKNAME", "approval")
				.put("JOB_STATUS", "COMPLETED").put("ENTERED_STAGE", "Review").put("EXIT_STAGE", "Done &amp; dusted").put("ENTRY_TIME", "1000").put("EXIT_TIME", "2000")
				.toMap(), listed.getJSONObject(0).toMap());
		// Null exit values of the running job are returned as the text "NULL".
		assertEquals("NULL NULL", listed.getJSONObject(1).getString("EXIT_STAGE") + " " + listed.getJSONObject(1).getString("EXIT_TIME"));

		JSONObject job = tools.getBlueprintJobDetails(1L, ordersId, jobId).getJSONObject("RESULT");
		// The job table of the details matches the entry listed for the same job.
		assertEquals(listed.getJSONObject(0).toMap(), job.getJSONObject("JOB_TABLE").toMap());
		assertEquals(Map.of("FROM_STAGE", "Review", "TO_STAGE", "Done &amp; dusted", "ENTRY_TIME", "1000", "EXIT_TIME", "2000"), job.getJSONArray("STAGE_TABLE").getJSONObject(0).toMap());
		assertEquals(Map.of("TRANSITION_ID", "approve", "EXECUTED_BY", "admin", "EXECUTED_TIME", "2000", "TIME_TAKEN", "1000"), job.getJSONArray("TRANS_TABLE").getJSONObject(0).toMap());
		// Job jobId + 2 has no mapped stage logs, so its stage table is empty.
		assertEquals(0, tools.getBlueprintJobDetails(1L, ordersId, jobId + 2).getJSONObject("RESULT").getJSONArray("STAGE_TABLE").length());
	}

	@Test
	void blueprintChecks() throws Exception {
		// An unknown blueprint gives empty sections rather than an exception.
		assertEquals(0, tools.getBlueprintDetails(1L, uniqueId()).getJSONObject("RESULT").getJSONArray("BLUEPRINT_TABLE").length());
		long plain = form("plain", "w4_plain_" + unique(""), "");
		// A form with no job form link, or an unknown form id, throws MissingMetaObjectException.
		assertThrows(MissingMetaObjectException.class, () -> tools.getBlueprintJobs(1L, plain, 1L));
		assertThrows(MissingMetaObjectException.class, () -> tools.getBlueprintJobDetails(1L, uniqueId(), 1L));
		long jobs = form("jobs", "w4_jobs_" + unique(""), ", JOB_ID BIGINT");
		sql("UPDATE Form SET REF_BLUEPRINT_JOB_FORM_ID = ? WHERE FORM_ID = ?", jobs, plain);
		field(jobs, "Job_ID");
		// A job form whose only field is Job_ID fails with NullPointerException.
		assertThrows(NullPointerException.class, () -> tools.getBlueprintJobs(1L, plain, 1L));
	}

	@Test
	void migratesBlueprintsToV2AndDropsTheirStageFields() throws Exception {
		String table = "w4_v2_" + unique("");
		long formId = form("orders", table, ", STAGE VARCHAR(255), AMOUNT INT");
		long stageField = insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", "Stage", "COLUMN_NAME", "STAGE");
		long blueprint = insert("Blueprint", "FORM_ID", formId, "LINK_NAME", "approval");
		// The stage's PICKLIST_ID points at the form's Stage field, which the migration detaches
		// and later drops.
		long stage = insert("Blueprint_Stage", "BLUEPRINT_ID", blueprint, "STAGE_NAME", "Review", "PICKLIST_ID", stageField);
		long scope = uniqueId();

		BlueprintFieldMigration.MigrationContext context = new BlueprintFieldMigration.MigrationContext();
		// Migration records the blueprint against the scope and application and clears the stage's
		// picklist link. The field and column are removed only later, by
		// postHandlerBlueprintV2Migration with the same context.
		tools.migrateBlueprintV2(scope, context, appId);
		assertEquals(scope, value("SELECT SCOPE_ID FROM Blueprint_Migration WHERE BLUEPRINT_ID = ? AND APPLICATION_ID = ?", blueprint, appId));
		assertNull(value("SELECT PICKLIST_ID FROM Blueprint_Stage WHERE STAGE_ID = ?", stage));

		tools.postHandlerBlueprintV2Migration(scope, context);
		assertNull(value("SELECT 1 FROM Form_Component WHERE FORM_COMPONENT_ID = ?", stageField));
		// Only ID and AMOUNT remain in the physical table after the Stage field's column is
		// dropped.
		assertEquals(List.of(Map.of("COLUMN_NAME", "ID"), Map.of("COLUMN_NAME", "AMOUNT")),
				sql("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", table));

		BlueprintFieldMigration.MigrationContext again = new BlueprintFieldMigration.MigrationContext();
		tools.migrateBlueprintV2(scope, again, appId);
		// A second run adds no second Blueprint_Migration row for the same blueprint.
		assertEquals(1L, value("SELECT COUNT(*) FROM Blueprint_Migration WHERE BLUEPRINT_ID = ?", blueprint));
		tools.postHandlerBlueprintV2Migration(scope, again);
		// A null application id fails with NullPointerException.
		assertThrows(NullPointerException.class, () -> tools.migrateBlueprintV2(scope, again, null));
	}
}
