/*
 * Drives the CPAKeyConstraintAdminTool bean against a MySQL-style database, which the tests query
 * through information_schema and DATABASE(). Before each test a new form is built through Db.Form.
 * Each test writes key and constraint metadata or table indexes with raw SQL, calls the bean, and
 * then checks both the Form_Key metadata and the table's real indexes. The numeric action codes
 * given to manageKeyConstraint and tableMaintenance are pinned here only by their observed
 * effects, so these assertions are the reference for what each code does.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.Db.insert;
import static com.zoho.appcreator.admintools.Db.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.appcreator.admintools.Db;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CPAKeyConstraintAdminToolTest {

	private CPAKeyConstraintAdminTool bean;
	private Db.Form form;

	@BeforeEach
	void setUp() throws Exception {
		// The bean is fetched from the BeanUtil registry by name rather than constructed, so the
		// cast fails at once if that name maps to another type.
		bean = (CPAKeyConstraintAdminTool) BeanUtil.lookup("CPAKeyConstraintAdminTool");
		// The tests read this form's formId, its table name, its map of column name to component
		// id, and its live table indexes through indexes().
		form = new Db.Form("ann", "bob");
	}

	/**
	 * Builds the field array that manageKeyConstraint reads, with one object per component id
	 * holding only formCompId; fields(7L, 9L) gives [{formCompId:7},{formCompId:9}].
	 */
	private static JSONArray fields(Long... ids) {
		JSONArray array = new JSONArray();
		for (Long id : ids) {
			array.put(new JSONObject().put("formCompId", id));
		}
		return array;
	}

	/**
	 * Returns the form's key metadata as [NAME, TYPE] rows ordered by KEY_ID, so a list comparison
	 * checks both which keys exist and their type (the tests use 1 for an index, 2 for a unique
	 * key and 3 for a master key).
	 */
	private List<List<Object>> keys() throws Exception {
		return sql("SELECT NAME, TYPE FROM Form_Key WHERE FORM_ID = ? ORDER BY KEY_ID", form.formId);
	}

	/**
	 * Reads whether a column of the form's table accepts NULL, scoped to the current schema via
	 * DATABASE(); MySQL reports this as the string YES or NO.
	 */
	private String nullable(String column) throws Exception {
		return (String) sql("SELECT IS_NULLABLE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", form.table, column).get(0).get(0);
	}

	@Test
	void inspectsKeysAndConstraintsInEveryMeta() throws Exception {
		// Builds the same form in all three metas: a plain index and a unique key in the table,
		// their Form_Key rows (TYPE 1 and 2) with one field each, a not-null constraint on AGE,
		// only idx_name in TableDetails/IndexDetails, and a type-13 field with no column.
		long name = form.fields.get("NAME"), email = form.fields.get("EMAIL"), age = form.fields.get("AGE");
		sql("ALTER TABLE " + form.table + " ADD INDEX idx_name (NAME), ADD UNIQUE KEY uk_email (EMAIL)");
		long indexKey = insert("INSERT INTO Form_Key (FORM_ID, NAME, TABLE_KEY_NAME, TYPE) VALUES (?, 'idx_name', 'idx_name', 1)", form.formId);
		long ukKey = insert("INSERT INTO Form_Key (FORM_ID, NAME, TABLE_KEY_NAME, TYPE) VALUES (?, 'uk_email', 'uk_email', 2)", form.formId);
		sql("INSERT INTO Form_Key_Field (KEY_ID, SEQUENCE_NO, FORM_COMPONENT_ID) VALUES (?, 1, ?), (?, 1, ?)", indexKey, name, ukKey, email);
		long notNull = insert("INSERT INTO Form_Constraint (FORM_ID, NAME, TYPE) VALUES (?, 'nn_age', 3)", form.formId);
		sql("INSERT INTO Form_NotNull_Constraint (CONSTRAINT_ID, FORM_COMPONENT_ID, FORM_ID) VALUES (?, ?, ?)", notNull, age, form.formId);
		long tableId = insert("INSERT INTO TableDetails (TABLE_NAME) VALUES (?)", form.table);
		long metaIndex = insert("INSERT INTO IndexDetails (TABLE_ID, INDEX_NAME, IS_UNIQUE) VALUES (?, 'idx_name', FALSE)", tableId);
		sql("INSERT INTO IndexColumnDetails (INDEX_ID, POSITION, COLUMN_NAME) VALUES (?, 1, 'NAME')", metaIndex);
		sql("INSERT INTO Form_Component (FORM_ID, LABEL_NAME, COMPONENT_TYPE, SEQUENCE_NUMBER) VALUES (?, 'tags', 13, 9)", form.formId);

		// The result is reparsed from its string form so that the org.json API can read it; the
		// entries come back with the keys first, then the constraint, and component ids are read
		// as strings.
		JSONArray info = new JSONArray(bean.getKeyConstraintInfo(form.formId).toString());
		assertEquals(3, info.length());
		assertEquals("idx_name", info.getJSONObject(0).getString("name"));
		assertEquals("INDEX", info.getJSONObject(0).getString("type"));
		assertEquals(String.valueOf(name), info.getJSONObject(0).getJSONArray("formCompIds").getString(0));
		assertEquals("UNIQUE_KEY", info.getJSONObject(1).getString("type"));
		assertEquals("NOT_NULL", info.getJSONObject(2).getString("type"));
		assertEquals(String.valueOf(age), info.getJSONObject(2).getJSONArray("formCompIds").getString(0));

		// A new form starts unsynced, and setting Form.IS_KEY_CONSTRAINT_SYNCED directly is enough
		// to flip the result.
		assertFalse(bean.isKeyConstraintSynced(form.formId));
		sql("UPDATE Form SET IS_KEY_CONSTRAINT_SYNCED = TRUE WHERE FORM_ID = ?", form.formId);
		assertTrue(bean.isKeyConstraintSynced(form.formId));

		// The field without a column (tags) takes no key; the system field is not listed.
		JSONArray formFields = bean.getKeyConstraintFormFields(form.formId);
		assertEquals(4, formFields.length());
		assertEquals("name", formFields.getJSONObject(0).getString("name"));

		// Each meta is checked on its own: mysql by a set of names because the test does not fix
		// their order, mickey holding only idx_name, and cpa the three entries written above.
		JSONObject all = new JSONObject(bean.getKeyConstraintInfoFromAllMetas(form.formId).toString());
		JSONArray mysql = all.getJSONArray("mysql");
		assertEquals(Set.of("idx_name", "uk_email"), Set.of(mysql.getJSONObject(0).getString("name"), mysql.getJSONObject(1).getString("name")));
		assertEquals(1, all.getJSONArray("mickey").length());
		assertEquals(3, all.getJSONArray("cpa").length());
	}

	@Test
	void managesKeysAndConstraints() throws Exception {
		long name = form.fields.get("NAME"), email = form.fields.get("EMAIL"), notes = form.fields.get("NOTES"), age = form.fields.get("AGE");
		// NOTES goes in with isPrefixIndex false, yet the test expects its index column to carry a
		// 255-character prefix (SUB_PART 255).
		JSONArray prefixed = fields(name).put(new JSONObject().put("formCompId", notes).put("isPrefixIndex", false));
		// Action 1 adds a plain index with a TYPE 1 row and action 3 adds a unique key with a TYPE
		// 2 row; indexes() flags only uk_email as true.
		bean.manageKeyConstraint(1, form.formId, "by_name", prefixed);
		bean.manageKeyConstraint(3, form.formId, "uk_email", fields(email));
		assertEquals(Map.of("by_name", false, "uk_email", true), form.indexes());
		assertEquals(List.of(List.of("by_name", 1), List.of("uk_email", 2)), keys());
		assertEquals(List.of(List.of(255L)), sql("SELECT SUB_PART FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = 'NOTES'", form.table));

		// Action 7 turns the unique key meta into a master key (TYPE 3, linked from
		// Form_MasterKey_Constraint), and action 8 turns it back into TYPE 2.
		bean.manageKeyConstraint(7, form.formId, "uk_email", null);
		assertEquals(List.of(List.of("uk_email", 3)), sql("SELECT NAME, TYPE FROM Form_Key WHERE FORM_ID = ? AND KEY_ID IN (SELECT KEY_ID FROM Form_MasterKey_Constraint)", form.formId));
		bean.manageKeyConstraint(8, form.formId, "uk_email", null);
		assertEquals(List.of(List.of("by_name", 1), List.of("uk_email", 2)), keys());

		// Action 10 makes the AGE column NOT NULL in the table, and action 11 makes it nullable
		// again.
		bean.manageKeyConstraint(10, form.formId, "nn_age", fields(age));
		assertEquals("NO", nullable("AGE"));
		bean.manageKeyConstraint(11, form.formId, "nn_age", null);
		assertEquals("YES", nullable("AGE"));

		// Actions 4 and 2 drop the unique key and the index from both the table and the meta;
		// actions 5 and 6 then add and remove a master key, which is checked only in Form_Key.
		bean.manageKeyConstraint(4, form.formId, "uk_email", null);
		bean.manageKeyConstraint(2, form.formId, "by_name", null);
		assertEquals(Map.of(), form.indexes());
		bean.manageKeyConstraint(5, form.formId, "mk_name", fields(name));
		assertEquals(List.of(List.of("mk_name", 3)), keys());
		bean.manageKeyConstraint(6, form.formId, "mk_name", null);
		assertEquals(List.of(), keys());

		// 9: the record-link master key meta, its rows linked by the ids generated on insert, on the
		// RECORD_LINK_ID field even when another system field comes first.
		insert("INSERT INTO Form_Component (FORM_ID, LABEL_NAME, COMPONENT_TYPE, COLUMN_NAME, IS_SYSTEM_FIELD, SEQUENCE_NUMBER) VALUES (?, 'added_time', 1, 'ADDED_TIME', TRUE, -1)", form.formId);
		// Action 9 takes no name and no fields; the key is named from the component id, for
		// example RECORD_LINK_ID_42_UK for id 42, and no table index is created.
		bean.manageKeyConstraint(9, form.formId, null, null);
		String keyName = "RECORD_LINK_ID_" + form.fields.get("RECORD_LINK_ID") + "_UK";
		assertEquals(List.of(List.of(keyName, form.fields.get("RECORD_LINK_ID"))), sql("SELECT k.NAME, f.FORM_COMPONENT_ID FROM Form_Key k JOIN Form_Key_Field f ON f.KEY_ID = k.KEY_ID"
				+ " JOIN Form_MasterKey_Constraint m ON m.KEY_ID = k.KEY_ID JOIN Form_Constraint c ON c.CONSTRAINT_ID = m.CONSTRAINT_ID WHERE k.FORM_ID = ?", form.formId));
		assertEquals(Map.of(), form.indexes());

		bean.manageKeyConstraint(1, form.formId, "by_age", fields(age));
		// Action 13 given AGE removes the by_age meta row but leaves its table index, and action
		// 12 removes the record-link master key meta without touching indexes, so dropIndexInDB is
		// what finally removes by_age from the table.
		bean.manageKeyConstraint(13, form.formId, null, fields(age));
		assertEquals(List.of(List.of(keyName, 3)), keys());
		bean.manageKeyConstraint(12, form.formId, null, null);
		assertEquals(List.of(), keys());
		assertEquals(Map.of("by_age", false), form.indexes());
		bean.dropIndexInDB(form.formId, "by_age");
		assertEquals(Map.of(), form.indexes());

		sql("ALTER TABLE " + form.table + " ADD INDEX db_only (NAME, AGE)");
		// With false the sync only reports the difference, here db_only under keysToAdd, and
		// writes no meta; with true it records db_only as TYPE 1 and sets the synced flag.
		JSONObject dryRun = bean.syncIndexConstraintsInCPA(form.formId, false);
		assertEquals("db_only", dryRun.getJSONArray("keysToAdd").getString(0));
		assertEquals(List.of(), keys());
		bean.syncIndexConstraintsInCPA(form.formId, true);
		assertEquals(List.of(List.of("db_only", 1)), keys());
		assertTrue(bean.isKeyConstraintSynced(form.formId));
	}

	@Test
	void checksItsInput() throws Exception {
		long name = form.fields.get("NAME"), age = form.fields.get("AGE");
		// A not-null constraint must have exactly one field: two fields give this message and an
		// empty array also throws. A unique-key field object without formCompId fails in JSON
		// access, and dropping an unknown index throws.
		Exception twoFields = assertThrows(Exception.class, () -> bean.manageKeyConstraint(10, form.formId, "nn", fields(name, age)));
		assertEquals("not null constraint can be applied one field at a time", twoFields.getMessage());
		assertThrows(Exception.class, () -> bean.manageKeyConstraint(10, form.formId, "nn", new JSONArray()));
		assertThrows(JSONException.class, () -> bean.manageKeyConstraint(3, form.formId, "uk", new JSONArray().put(new JSONObject())));
		assertThrows(Exception.class, () -> bean.manageKeyConstraint(2, form.formId, "missing", null));
		// An unknown action code is ignored: nothing is thrown and no meta or index is created.
		bean.manageKeyConstraint(99, form.formId, "any", null);
		assertEquals(List.of(), keys());
		assertEquals(Map.of(), form.indexes());
	}

	@Test
	void runsAnalyzeAndOptimizeOnTheFormTable() throws Exception {
		// Action 1 analyzes and action 2 optimizes the form table; for OPTIMIZE the test expects
		// the database's note, passed back in note, to mention a recreate.
		assertEquals("OK", bean.tableMaintenance(1, form.formId, false).getString("status"));
		JSONObject optimized = bean.tableMaintenance(2, form.formId, true);
		assertEquals("OK", optimized.getString("status"));
		assertTrue(optimized.getString("note").contains("recreate"), optimized.toString());
	}

	@Test
	void runsOnlyActionsOneAndTwo() throws Exception {
		// Any code other than 1 or 2, or a form id with no form, makes tableMaintenance throw.
		assertEquals("OK", bean.tableMaintenance(1, form.formId, true).getString("status"));
		assertThrows(Exception.class, () -> bean.tableMaintenance(3, form.formId, false));
		assertThrows(Exception.class, () -> bean.tableMaintenance(1, -1L, false));
	}
}
