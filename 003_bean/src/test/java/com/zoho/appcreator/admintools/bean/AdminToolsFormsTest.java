/*
 * Drives AdminTools against the TestDb database through form-level admin operations. These cover
 * lookup references, the form-validity cache under ScopeId_ keys, support details, query hints,
 * reference listings, field sequence and position, subform sorting and form status. They also
 * cover composite subfield migration, deleting auto-created sections, index and column meta
 * cleanup, HTML security level and default user components. Each test sets the admintools.scope.id
 * property to its own random scope before building AdminTools and clears it afterwards. Tests
 * build their own rows and tables under unique names and check results by reading the database
 * back through sql and value.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccessException;
import com.zoho.creator.cpa.queryhint.FormQueryHint;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Lookups, form-validity cache, performance details, query hints, forms and fields, indexes, app fixes. */
class AdminToolsFormsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own scope id.
	 */
	private final long scope = uniqueId();
	private AdminTools tools;
	private String appName;
	private long appId;

	@BeforeEach
	void setUp() throws Exception {
		// Set before the tools are built; gathersPerformanceSupportDetails expects this id back as
		// scopeId, and the C6 check in deleteAutoCreatedSections uses a ZC_Account row keyed by
		// it.
		System.setProperty("admintools.scope.id", String.valueOf(scope));
		tools = TestDb.adminTools();
		appName = unique("w8app");
		appId = insert("WebApplication", "LINK_NAME", appName, "APPLICATION_NAME", appName);
	}

	@AfterEach
	void tearDown() {
		// Cleared so the property does not carry over into other tests run in the same JVM.
		System.clearProperty("admintools.scope.id");
	}

	/** A form of the app (Page_Component and Form rows); its id. */
	private long form(String linkName, String tableName) throws Exception {
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", linkName, "COMPONENT_TYPE", 2);
		insert("Form", "FORM_ID", formId, "TABLE_NAME", tableName);
		return formId;
	}

	/** A field of the form (column, value, ... beyond FORM_ID and LABEL_NAME); its id. */
	private static long field(long formId, String labelName, Object... more) throws Exception {
		// Builds the column/value pairs insert expects, FORM_ID and LABEL_NAME first and then the
		// caller's pairs, so more must hold an even number of entries.
		Object[] columns = new Object[more.length + 4];
		columns[0] = "FORM_ID";
		columns[1] = formId;
		columns[2] = "LABEL_NAME";
		columns[3] = labelName;
		System.arraycopy(more, 0, columns, 4, more.length);
		return insert("Form_Component", columns);
	}

	private static Object value(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(sql, params);
		// First column of the first row, or null when no row matches.
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	@Test
	void readsAndUpdatesLookupFieldReferences() throws Exception {
		long lookupField = uniqueId();
		long optionId = insert("Form_Select_Option", "FORM_COMPONENT_ID", lookupField, "REF_FORM_COMPONENT_ID", 11);
		insert("Form_Select_Fields", "OPTION_ID", optionId, "DISPLAY_ORDER", 2, "FORM_COMPONENT_ID", 22);
		// The reference fields are inserted out of DISPLAY_ORDER, so the check below shows the
		// result sorted by order: 1=21 before 2=22.
		insert("Form_Select_Fields", "OPTION_ID", optionId, "DISPLAY_ORDER", 1, "FORM_COMPONENT_ID", 21);

		// The result gives the option id as a string and a values array of order and refFormCompId
		// entries.
		JSONObject references = tools.getLookupFieldReferenceComponents(String.valueOf(scope), String.valueOf(lookupField));
		assertEquals(String.valueOf(optionId), references.getString("optionId"));
		JSONArray listed = references.getJSONArray("values");
		assertEquals("1=21,2=22", listed.toList().stream().map(v -> ((Map<?, ?>) v).get("order") + "=" + ((Map<?, ?>) v).get("refFormCompId"))
				.collect(Collectors.joining(",")));

		// Order 2 is given a new field, order 7 has no row, the empty entry and the one with an order alone are skipped.
		JSONObject values = new JSONObject().put("optionId", String.valueOf(optionId)).put("refFormCompId", "12").put("values",
				new JSONArray().put(new JSONObject().put("order", "2").put("formComponentId", "32")).put(new JSONObject().put("order", "7").put("formComponentId", "37"))
						.put(new JSONObject().put("order", "").put("formComponentId", "")).put(new JSONObject().put("order", "1")));
		assertEquals("SUCCESS", tools.updateLookupFieldReferenceComponents(values));
		// refFormCompId replaces the option's REF_FORM_COMPONENT_ID, while order 2 now points at
		// 32, order 1 keeps 21, and no row is made for order 7.
		assertEquals(12L, ((Number) value("SELECT REF_FORM_COMPONENT_ID FROM Form_Select_Option WHERE OPTION_ID = ?", optionId)).longValue());
		assertEquals("1=21,2=32", sql("SELECT DISPLAY_ORDER, FORM_COMPONENT_ID FROM Form_Select_Fields WHERE OPTION_ID = ? ORDER BY DISPLAY_ORDER", optionId).stream()
				.map(r -> r.get("DISPLAY_ORDER") + "=" + r.get("FORM_COMPONENT_ID")).collect(Collectors.joining(",")));
	}

	@Test
	void lookupChecksAndFailures() throws Exception {
		// An unknown lookup field gives an empty JSONObject, not null.
		assertTrue(tools.getLookupFieldReferenceComponents(String.valueOf(scope), String.valueOf(uniqueId())).isEmpty());
		long optionId = insert("Form_Select_Option", "FORM_COMPONENT_ID", uniqueId(), "REF_FORM_COMPONENT_ID", 11);
		insert("Form_Select_Fields", "OPTION_ID", optionId, "DISPLAY_ORDER", 1, "FORM_COMPONENT_ID", 21);
		JSONObject values = new JSONObject().put("optionId", String.valueOf(optionId)).put("values", new JSONArray());
		// refFormCompId is parsed as a number, so x12 throws instead of giving FAILED; the call
		// works on a copy, so values stays as it was for the next call.
		assertThrows(NumberFormatException.class, () -> tools.updateLookupFieldReferenceComponents(new JSONObject(values.toString()).put("refFormCompId", "x12")));
		// A field id the database cannot take fails the write, reported as FAILED.
		values.put("values", new JSONArray().put(new JSONObject().put("order", "1").put("formComponentId", "abc")));
		assertEquals("FAILED", tools.updateLookupFieldReferenceComponents(values));
		// The failed write leaves the existing reference, 21, in place.
		assertEquals(21L, ((Number) value("SELECT FORM_COMPONENT_ID FROM Form_Select_Fields WHERE OPTION_ID = ?", optionId)).longValue());
	}

	@Test
	void dropsAndReadsTheFormValidityCache() throws Exception {
		String owner = String.valueOf(uniqueId());
		long before = System.currentTimeMillis();
		tools.dropFormCache(owner);
		// dropFormCache stamps a modified time under ScopeId_<owner>, so the time read back must
		// fall between the two clock reads.
		long modified = tools.getFormValidityCacheModifiedTime("ScopeId_" + owner);
		assertTrue(modified >= before && modified <= System.currentTimeMillis());
		// The key is read as given: the bare owner id has no entry.
		assertEquals(0L, tools.getFormValidityCacheModifiedTime(owner));
		// The result is the number of keys removed: 1 the first time and 0 once the key is gone,
		// after which the modified time reads as 0.
		assertEquals(1L, tools.deleteFormCacheRedisKey("formvaliditycache", "ScopeId_" + owner));
		assertEquals(0L, tools.deleteFormCacheRedisKey("formvaliditycache", "ScopeId_" + owner));
		assertEquals(0L, tools.getFormValidityCacheModifiedTime("ScopeId_" + owner));
	}

	@Test
	void blankPoolKeyOrOwnerIsRefused() {
		// A blank pool name, a null key and a blank or empty owner each throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> tools.deleteFormCacheRedisKey(" ", "k"));
		assertThrows(IllegalArgumentException.class, () -> tools.deleteFormCacheRedisKey("formvaliditycache", null));
		assertThrows(IllegalArgumentException.class, () -> tools.dropFormCache(""));
		assertThrows(IllegalArgumentException.class, () -> tools.getFormValidityCacheModifiedTime(" "));
	}

	@Test
	void gathersPerformanceSupportDetails() throws Exception {
		// The admin is the current account's ROLE 1 user, not that of another account.
		insert("MyUsers", "ZUID", uniqueId(), "EMAIL_ID", unique("other") + "@x.com", "ROLE", 1, "ZC_ACCOUNT_ID", -scope);
		// TestDb.owner() gives the current account's owner row, whose email must come back as
		// adminEmail.
		String adminEmail = (String) TestDb.owner().get("EMAIL_ID");
		String screenName = unique("screen");
		// The screen name hangs off a Creator_Zids row whose ZID is the scope, which is how it is
		// found for this account.
		insert("Creator_ScreenNames", "CREATOR_USER_ID", insert("Creator_Zids", "ZID", scope), "SCREEN_NAME", screenName);
		long formId = form("orders", "t_orders");
		long systemComponent = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "sys", "IS_SYSTEM_COMPONENT", true);

		MockHttpServletRequest request = new MockHttpServletRequest();
		// formId is passed as the generated id whose app and component link names are reported.
		Map<String, String> details = tools.getDetailsOfUserAndAppPerf(request, formId);
		assertEquals(String.valueOf(scope), details.get("scopeId"));
		assertEquals(screenName, details.get("screenName"));
		assertEquals(adminEmail, details.get("adminEmail"));
		assertEquals(appName, details.get("appLinkName"));
		assertEquals("orders", details.get("componentLinkName"));
		// The request starts with no attributes, so a matching non-null clusterIp shows the method
		// sets it on the request too.
		assertEquals(request.getAttribute("clusterIp"), details.get("clusterIp"));
		assertTrue(details.get("clusterIp") != null);

		// A system component or an unknown id names no app or component.
		for (long genId : new long[] { systemComponent, uniqueId() }) {
			Map<String, String> other = tools.getDetailsOfUserAndAppPerf(new MockHttpServletRequest(), genId);
			assertFalse(other.containsKey("appLinkName") || other.containsKey("componentLinkName"));
			// The screen name still comes from the scope, whatever genId is.
			assertEquals(screenName, other.get("screenName"));
		}
	}

	@Test
	void keepsQueryHintsOfTheAppsForms() throws Exception {
		long formId = form("orders", "t_orders");
		FormQueryHint first = new FormQueryHint();
		first.setFormId(formId);
		first.setQueryHintHash("h1");
		first.setIndexNames("IX_A");
		// The first hint has no hint type and names a single index.
		tools.insertQueryHints(first);
		FormQueryHint second = new FormQueryHint();
		second.setFormId(formId);
		second.setQueryHintHash("h2");
		second.setHintType("FORCE");
		// Several indexes are given as one comma-separated string and read back unchanged.
		second.setIndexNames("IX_B,IX_C");
		tools.insertQueryHints(second);

		// Lists the hints of every form of the app, here in insertion order h1 then h2.
		List<FormQueryHint> hints = tools.getFormQueryHints(appId);
		assertEquals(List.of("h1", "h2"), hints.stream().map(FormQueryHint::getQueryHintHash).collect(Collectors.toList()));
		String idOf = "SELECT QUERY_HINT_ID FROM Form_Query_Hint WHERE FORM_ID = ? AND QUERY_HINT_HASH = ?";
		// QUERY_HINT_ID is generated, so it is read back to test lookup by id.
		long firstId = (Long) value(idOf, formId, "h1"), secondId = (Long) value(idOf, formId, "h2");
		assertEquals("IX_B,IX_C", tools.getQueryIndexHints(secondId).getIndexNames());
		// A hint can also be fetched by form id and hash instead of by its id.
		assertEquals("FORCE", tools.getQueryIndexHints(formId, "h2").getHintType());
		assertEquals("IX_A", tools.getQueryIndexHints(formId, "h1").getIndexNames());

		tools.deleteFormQueryHint(firstId);
		assertEquals(List.of("h2"), tools.getFormQueryHints(appId).stream().map(FormQueryHint::getQueryHintHash).collect(Collectors.toList()));
		// Once deleted, a lookup by id throws DataAccessException rather than giving null.
		assertThrows(DataAccessException.class, () -> tools.getQueryIndexHints(firstId));
	}

	@Test
	void listsFormAndFieldReferences() throws Exception {
		long customers = form("customers", "t_customers");
		long orders = form("orders", "t_orders");
		long items = form("items", "t_items");
		long email = field(customers, "email");
		long lookup = field(orders, "customer", "DISPLAY_NAME", "Customer", "REF_FORM_ID", customers);
		field(orders, "lines", "IS_SUBFORM", true, "REF_FORM_ID", items);
		long qty = field(items, "qty");
		long emailKey = insert("Form_Key", "FORM_ID", customers, "NAME", "uk_email", "TABLE_KEY_NAME", "UK_EMAIL", "TYPE", 2);
		insert("Form_Key_Field", "KEY_ID", emailKey, "SEQUENCE_NO", 1, "FORM_COMPONENT_ID", email);
		long qtyKey = insert("Form_Key", "FORM_ID", items, "NAME", "ix_qty", "TABLE_KEY_NAME", "IX_QTY", "TYPE", 1);
		// Orders points at customers through a lookup and holds items as a subform, and customers'
		// email and items' qty each belong to a form key.
		insert("Form_Key_Field", "KEY_ID", qtyKey, "SEQUENCE_NO", 1, "FORM_COMPONENT_ID", qty);

		// With type Form, the references to customers are the fields of other forms pointing at it
		// (here only the lookup), each with its form's link name.
		List<HashMap<String, Object>> formRefs = tools.getFormRelatedReferences("Form", appName, "customers", null, null);
		assertEquals(1, formRefs.size());
		assertEquals(lookup, formRefs.get(0).get("id"));
		assertEquals("orders", formRefs.get(0).get("formLinkName"));
		// With type Field, a field's references are the form keys on it; an empty subform name
		// behaves like null.
		assertEquals("uk_email", tools.getFormRelatedReferences("Field", appName, "customers", "", "email").get(0).get("linkName"));
		// A subform's field is looked up in the form the subform holds.
		assertEquals(qtyKey, tools.getFormRelatedReferences("Field", appName, "orders", "lines", "qty").get(0).get("id"));
		// The lookup field has no key on it, so nothing is listed.
		assertTrue(tools.getFormRelatedReferences("Field", appName, "orders", null, "customer").isEmpty());
	}

	@Test
	void updatesSequenceNumberAndPosition() throws Exception {
		long formId = form("orders", "t_orders");
		long placed = field(formId, "placed", "SEQUENCE_NUMBER", 3, "POSITION", "0a0003000102");
		long unplaced = field(formId, "unplaced", "SEQUENCE_NUMBER", 4);
		tools.updateSequenceNumber(placed, 7L, 2, 1);
		// Both fields get a new sequence number with row 2 and column 1, but only the one that
		// already had a POSITION has it rewritten.
		tools.updateSequenceNumber(unplaced, 8L, 2, 1);
		assertEquals("7 0a0007000201", sql("SELECT CONCAT(SEQUENCE_NUMBER, ' ', POSITION) P FROM Form_Component WHERE FORM_COMPONENT_ID = ?", placed).get(0).get("P"));
		assertEquals(8, ((Number) value("SELECT SEQUENCE_NUMBER FROM Form_Component WHERE FORM_COMPONENT_ID = ?", unplaced)).intValue());
		// The field without a position keeps POSITION null.
		assertTrue(sql("SELECT 1 FROM Form_Component WHERE FORM_COMPONENT_ID = ? AND POSITION IS NULL", unplaced).size() == 1);
		// Without a row or column the position stays; an unknown field has no row to update.
		tools.updateSequenceNumber(placed, 9L, null, 1);
		assertEquals("9 0a0007000201", sql("SELECT CONCAT(SEQUENCE_NUMBER, ' ', POSITION) P FROM Form_Component WHERE FORM_COMPONENT_ID = ?", placed).get(0).get("P"));
		assertThrows(NullPointerException.class, () -> tools.updateSequenceNumber(uniqueId(), 1L, 1, 1));
	}

	@Test
	void schedulesCustomSortingAndSetsFormStatus() throws Exception {
		String relTable = unique("t_w8_rel");
		sql("CREATE TABLE " + relTable + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY, PARENT_ID BIGINT)");
		// A real mapping table with rows, named as the lines subform's MAPPING_TABLE_NAME.
		sql("INSERT INTO " + relTable + " (PARENT_ID) VALUES (1), (1)");
		long orders = form("orders", "t_orders");
		field(orders, "customer", "COMPONENT_TYPE", 12);
		long lines = field(orders, "lines", "IS_SUBFORM", true, "MAPPING_TABLE_NAME", relTable);
		field(orders, "notes", "IS_SUBFORM", true, "SORT_TYPE", 2);

		// A field that is not a subform, and a subform whose SORT_TYPE is already set, are refused
		// with a message.
		assertEquals("Field is not a SubForm", tools.enableCustomSorting(appName, "orders", "customer", false));
		assertEquals("Custom sorting is already enabled for this field", tools.enableCustomSorting(appName, "orders", "notes", false));
		String created = tools.enableCustomSorting(appName, "orders", "lines", true);
		// The success message carries the new schedule id, pulled out by the regex.
		long scheduleId = Long.parseLong(created.replaceAll("Schedule (\\d+) Created Successfully", "$1"));
		// The scheduled task's input has TXN_TIMEOUT -1, and the field id and mapping table name
		// are set as its variables.
		assertEquals(-1, ((Number) value("SELECT TXN_TIMEOUT FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ? AND TASK_NAME = 'SubFormPositionInitializationTask'", scheduleId)).intValue());
		assertEquals(String.valueOf(lines), value("SELECT VARIABLE_VALUE FROM Scheduler_Def_Task_Input WHERE SCHEDULE_ID = ? AND VARIABLE_NAME = 'FORMCOMPID'", scheduleId));
		assertEquals(relTable, value("SELECT VARIABLE_VALUE FROM Scheduler_Def_Task_Input WHERE SCHEDULE_ID = ? AND VARIABLE_NAME = 'MAPPINGTABLENAME'", scheduleId));
		// Enabling sorting also gives the form a Form_Status row with status 1.
		assertEquals(1, sql("SELECT 1 FROM Form_Status WHERE FORM_ID = ? AND STATUS = 1", orders).size());

		// With false the status row is removed; the unknown status 99 is refused and changes
		// nothing; with true status 1 is set again.
		assertEquals("Form Status Updated", tools.updateFormStatus(appName, "orders", 1, false));
		assertTrue(sql("SELECT 1 FROM Form_Status WHERE FORM_ID = ?", orders).isEmpty());
		assertEquals("Invalid form status", tools.updateFormStatus(appName, "orders", 99, true));
		assertTrue(sql("SELECT 1 FROM Form_Status WHERE FORM_ID = ?", orders).isEmpty());
		assertEquals("Form Status Updated", tools.updateFormStatus(appName, "orders", 1, true));
		assertEquals(1, sql("SELECT 1 FROM Form_Status WHERE FORM_ID = ? AND STATUS = 1", orders).size());
		sql("DROP TABLE " + relTable);
	}

	@Test
	void migratesCompositeSubFieldsOfNamedApps() throws Exception {
		assertEquals("success", tools.migrateCompositeSubFields(new String[] { appName }, false));
		// Each named app gets property 1650 set to the string true.
		assertEquals("true", value("SELECT VALUE FROM Application_Properties WHERE APPLICATION_ID = ? AND PROPERTY = 1650", appId));
		// One unknown name among the apps makes the whole call throw DataAccessException.
		assertThrows(DataAccessException.class, () -> tools.migrateCompositeSubFields(new String[] { appName, unique("none") }, false));
	}

	@Test
	void deletesAutoCreatedSections() throws Exception {
		long formId = form("orders", "t_orders");
		long section = field(formId, "Section1", "IS_SECTION", true);
		long shown = field(formId, "Section2", "IS_SECTION", true, "IS_SECTION_FIELD_ENABLED", true);
		long named = field(formId, "Details", "IS_SECTION", true);
		long plain = field(formId, "email");
		// The ids cover five cases: a plain auto-created section, one with its header enabled, one
		// whose label does not start with Section, a non-section field, and an id with no row.
		long unknown = uniqueId();

		// Before the app has a Sandbox row every id is refused, so no section is deleted and each
		// id gets one error.
		assertEquals("Deleted Sections: []<br>Error:{" + section + "=It is not in Sandbox enabled Production App <br>}",
				tools.deleteAutoCreatedSections("1000", new String[] { String.valueOf(section) }));
		// A Sandbox row with status 1 makes this a sandbox-enabled production app for the next
		// call.
		insert("Sandbox", "APPLICATION_ID", appId, "STATUS", 1);
		String result = tools.deleteAutoCreatedSections("1000", new String[] { String.valueOf(section), String.valueOf(shown), String.valueOf(named), String.valueOf(plain),
				String.valueOf(unknown) });
		// Only Section1 passes every check; each other id gets its own reason in the error map.
		assertTrue(result.startsWith("Deleted Sections: [" + section + "]<br>Error:{"), result);
		assertTrue(result.contains(shown + "=Header enabled <br>") && result.contains(named + "=Label name doesn't starts with 'Section' <br>")
				&& result.contains(plain + "=It is not a Section Field <br>") && result.contains(unknown + "=Form Component Id does not exist <br>"), result);
		// Only the deleted section's row is gone, and the rest keep their order by id.
		assertEquals(List.of("Section2", "Details", "email"),
				sql("SELECT LABEL_NAME FROM Form_Component WHERE FORM_ID = ? ORDER BY FORM_COMPONENT_ID", formId).stream().map(r -> r.get("LABEL_NAME")).collect(Collectors.toList()));
		// A non-numeric id throws instead of being listed in the error map.
		assertThrows(NumberFormatException.class, () -> tools.deleteAutoCreatedSections("1000", new String[] { "x" }));

		// On a C6 account the app must be an environment's production or stage app.
		insert("ZC_Account", "ZOHO_ACCOUNT_ID", scope, "IS_C6", true);
		long another = field(formId, "Section3", "IS_SECTION", true);
		// The sandbox row no longer suffices, so Section3 stays and gets the environment error.
		assertEquals("Deleted Sections: []<br>Error:{" + another + "=It is not in Environment enabled Production / Stage App <br>}",
				tools.deleteAutoCreatedSections("1000", new String[] { String.valueOf(another) }));
	}

	@Test
	void dropsIndexesOnTheFormTable() throws Exception {
		String table = unique("t_w8_form");
		// The table has a plain index and a unique key, but only the unique key is recorded in
		// IndexDetails and IndexColumnDetails.
		sql("CREATE TABLE " + table + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY, EMAIL VARCHAR(255), NAME VARCHAR(255), INDEX IX_NAME (NAME), UNIQUE KEY UK_EMAIL (EMAIL))");
		long tableId = insert("TableDetails", "TABLE_NAME", table);
		long ukMeta = insert("IndexDetails", "TABLE_ID", tableId, "INDEX_NAME", "UK_EMAIL", "IS_UNIQUE", true);
		insert("IndexColumnDetails", "INDEX_ID", ukMeta, "POSITION", 1, "COLUMN_NAME", "EMAIL");
		String indexes = "SELECT INDEX_NAME FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY INDEX_NAME";

		// With the flag false only the table's index is dropped; it has no meta rows to remove.
		tools.dropTableIndex(table, "IX_NAME", false);
		assertEquals(List.of("PRIMARY", "UK_EMAIL"), sql(indexes, table).stream().map(r -> r.get("INDEX_NAME")).collect(Collectors.toList()));
		tools.dropTableIndex(table, "UK_EMAIL", true);
		assertEquals(List.of("PRIMARY"), sql(indexes, table).stream().map(r -> r.get("INDEX_NAME")).collect(Collectors.toList()));
		// The unique key goes through the persistence layer, which drops its recorded meta too.
		assertTrue(sql("SELECT 1 FROM IndexDetails WHERE INDEX_ID = ?", ukMeta).isEmpty());
		// Dropping an index that no longer exists surfaces the database's SQLException.
		assertThrows(SQLException.class, () -> tools.dropTableIndex(table, "IX_NAME", false));
		sql("DROP TABLE " + table);
	}

	@Test
	void deletesColumnMetaOfDroppedColumnsOnly() throws Exception {
		String table = unique("t_w8_form");
		sql("CREATE TABLE " + table + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(255))");
		long tableId = insert("TableDetails", "TABLE_NAME", table);
		// Meta rows for four columns: NAME exists in the table, USED is mapped by a form field,
		// and OLD_A and OLD_B exist nowhere.
		for (String column : new String[] { "NAME", "OLD_A", "OLD_B", "USED" }) {
			insert("ColumnDetails", "TABLE_ID", tableId, "COLUMN_NAME", column, "DATA_TYPE", "CHAR");
		}
		field(form("orders", table), "used", "COLUMN_NAME", "USED");
		String columns = "SELECT COLUMN_NAME FROM ColumnDetails WHERE TABLE_ID = ? ORDER BY COLUMN_ID";

		// Each refusal names the first problem found: an unknown table, a column with no meta row,
		// a column still in the table, or a column used by a form field.
		assertEquals(table + "x doesn't exist", tools.deleteColumnDetailsEntries(table + "x", new String[] { "OLD_A" }));
		assertEquals("One of the given Column contains different table name in TableDetails", tools.deleteColumnDetailsEntries(table, new String[] { "OLD_A", "NONE" }));
		assertEquals("NAME present in " + table, tools.deleteColumnDetailsEntries(table, new String[] { "OLD_A", "NAME" }));
		assertEquals("Entries present in Form_Component table for column name: USED", tools.deleteColumnDetailsEntries(table, new String[] { "OLD_A", "USED" }));
		// None of the refused calls removed anything, so all four meta rows remain.
		assertEquals(4, sql(columns, tableId).size());
		// Only when every given column passes are their meta rows deleted.
		assertEquals("success", tools.deleteColumnDetailsEntries(table, new String[] { "OLD_A", "OLD_B" }));
		assertEquals(List.of("NAME", "USED"), sql(columns, tableId).stream().map(r -> r.get("COLUMN_NAME")).collect(Collectors.toList()));
		sql("DROP TABLE " + table);
	}

	@Test
	void setsSecurityLevelAndAddsDefaultUserComponents() throws Exception {
		assertEquals("Updated Successfully", tools.setSecurityLevelForHTMLTags(appId));
		// The app's SECURITY_LEVEL is set to 3, and an app id with no row throws
		// NullPointerException.
		assertEquals(3, ((Number) value("SELECT SECURITY_LEVEL FROM WebApplication WHERE APPLICATION_ID = ?", appId)).intValue());
		assertThrows(NullPointerException.class, () -> tools.setSecurityLevelForHTMLTags(-uniqueId()));

		for (long zuid : new long[] { -102, -103 }) {
			// Rows for ZUIDs -102 and -103 are added only if absent, because other tests may
			// already have made them.
			if (sql("SELECT 1 FROM MyUsers WHERE ZUID = ?", zuid).isEmpty()) {
				insert("MyUsers", "ZUID", zuid, "USER_NAME", "default user " + zuid);
			}
		}
		// When a ZUID has several rows, the lowest USER_ID is taken.
		long appUser = ((Number) value("SELECT USER_ID FROM MyUsers WHERE ZUID = -102 ORDER BY USER_ID")).longValue();
		long appCustomer = ((Number) value("SELECT USER_ID FROM MyUsers WHERE ZUID = -103 ORDER BY USER_ID")).longValue();
		long viewId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "report", "COMPONENT_TYPE", 3);
		// The report already has the -103 user, so only the -102 user is missing.
		insert("User_Components", "PAGE_COMPONENT_ID", viewId, "USER_ID", appCustomer);
		String users = "SELECT USER_ID FROM User_Components WHERE PAGE_COMPONENT_ID = ? ORDER BY USER_ID";
		// Only the missing entry is added, and a second call adds nothing.
		assertEquals("Updated Successfully", tools.addDefaultUserComponentEntries(viewId));
		assertEquals("Updated Successfully", tools.addDefaultUserComponentEntries(viewId));
		// Exactly these two users remain, with no duplicates.
		assertEquals(List.of(Math.min(appUser, appCustomer), Math.max(appUser, appCustomer)),
				sql(users, viewId).stream().map(r -> ((Number) r.get("USER_ID")).longValue()).collect(Collectors.toList()));
	}
}
