/*
 * Tests the QueryVisAdminTool bean on a Db.Form holding ann, bob and cy, whose AGE values are 3, 3
 * and 2. It checks the facts shown for a form and for one of its fields, what comes back when no
 * form id is known, and the three query actions: count, EXPLAIN and a plain run.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.Db.insert;
import static com.zoho.appcreator.admintools.Db.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.appcreator.admintools.Db;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QueryVisAdminToolTest {

	private QueryVisAdminTool bean;
	private Db.Form form;

	@BeforeEach
	void setUp() throws Exception {
		bean = (QueryVisAdminTool) BeanUtil.lookup("QueryVisAdminTool");
		form = new Db.Form("ann", "bob", "cy");
	}

	/**
	 * COUNT(*) over the form's table with a criterion on AGE against 3; with ages 3, 3 and 2, the
	 * count action expects 2.
	 */
	private SelectQuery countQuery() {
		SelectQuery query = new SelectQueryImpl(new Table(form.table));
		query.addSelectColumn(new Column(null, "*").count());
		query.setCriteria(new Criteria(new Column(form.table, "AGE"), 3, 0));
		return query;
	}

	@Test
	void showsFormAndFieldFacts() throws Exception {
		// One key, by_name, whose fields are NAME at sequence 1 and then AGE at sequence 2.
		long key = insert("INSERT INTO Form_Key (FORM_ID, NAME, TABLE_KEY_NAME, TYPE) VALUES (?, 'by_name', 'by_name', 1)", form.formId);
		sql("INSERT INTO Form_Key_Field (KEY_ID, SEQUENCE_NO, FORM_COMPONENT_ID) VALUES (?, 1, ?), (?, 2, ?)", key, form.fields.get("NAME"), key, form.fields.get("AGE"));

		JSONObject info = bean.getQueryAnalyserFormInfo(form.formId, form.table);
		assertEquals("Form " + form.suffix, info.getString("name"));
		assertEquals("App " + form.suffix, info.getString("appName"));
		assertFalse(info.getBoolean("isKeyConstraintSynced"));
		// recordCount counts all three seeded rows.
		assertEquals(3L, info.getLong("recordCount"));

		JSONObject field = bean.getQueryAnalyserFormCompInfo(form.formId, "NAME");
		assertEquals("App " + form.suffix, field.getString("appName"));
		assertEquals("name", field.getString("labelName"));
		assertEquals(String.valueOf(form.fields.get("NAME")), field.getString("formCompId"));
		assertEquals("TEXT", field.getString("formCompType"));
		assertEquals(1, field.getInt("formCompTypeInt"));
		assertEquals("CHAR", field.getString("columnDataType"));
		// NAME leads by_name, so its driving indexes list that key's columns in sequence order;
		// AGE, second in the key, gets none.
		assertEquals(List.of("NAME", "AGE"), field.getJSONArray("drivingIndexes").toList());
		assertEquals(0, bean.getQueryAnalyserFormCompInfo(form.formId, "AGE").getJSONArray("drivingIndexes").length());
	}

	@Test
	void withoutAFormGivesOnlyWhatItCan() throws Exception {
		// With a null form id only recordCount is filled in, and the field lookup gives an empty
		// object; an unknown column or table throws.
		assertEquals(List.of("recordCount"), List.copyOf(bean.getQueryAnalyserFormInfo(null, form.table).keySet()));
		assertEquals(0, bean.getQueryAnalyserFormCompInfo(null, "NAME").length());
		assertThrows(Exception.class, () -> bean.getQueryAnalyserFormCompInfo(form.formId, "NO_SUCH_COLUMN"));
		assertThrows(Exception.class, () -> bean.getQueryAnalyserFormInfo(null, "no_such_table_" + form.suffix));
	}

	@Test
	void countsExplainsAndRunsAQuery() throws Exception {
		// Action 2 returns the count as a string and the elapsed time with an ms suffix.
		JSONObject counted = bean.queryAnalyserExecuteQuery(2, "1", true, countQuery());
		assertEquals("2", counted.getString("count"));
		assertTrue(counted.getString("timeTaken").endsWith("ms"));

		// Action 4 returns EXPLAIN output, with the header row first and then one row per table,
		// whose third value is the table name.
		JSONArray explained = bean.queryAnalyserExecuteQuery(4, "1", false, countQuery()).getJSONArray("dataWithHeaderAry");
		assertEquals(List.of("id", "select_type", "table", "type", "possible_keys", "key", "key_len", "ref", "rows", "Extra"), explained.getJSONArray(0).toList());
		assertEquals(form.table, explained.getJSONArray(1).getString(2));

		SelectQuery rows = new SelectQueryImpl(new Table(form.table));
		rows.addSelectColumn(new Column(null, "*"));
		JSONObject ran = bean.queryAnalyserExecuteQuery(6, "1", false, rows);
		// Action 6 runs the query but returns only the time taken, with no rows.
		assertEquals(List.of("timeTaken"), List.copyOf(ran.keySet()));
	}

	@Test
	void handlesOnlyActionsTwoFourAndSix() throws Exception {
		// Every other action, 0 included, throws with the action number in its message.
		for (int action : new int[] { 0, 1, 3, 5, 7 }) {
			Exception e = assertThrows(Exception.class, () -> bean.queryAnalyserExecuteQuery(action, "1", true, countQuery()));
			assertEquals("Should not come here for this action: " + action, e.getMessage());
		}
	}
}
