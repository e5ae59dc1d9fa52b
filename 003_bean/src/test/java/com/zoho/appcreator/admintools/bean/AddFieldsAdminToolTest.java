/*
 * Drives AddFieldsAdminTool against a live database. Each test builds a fresh application, an
 * "orders" form, a backing table with only ID and NAME, and one existing component, then adds
 * three fields. The main flow resolves the table name and turns form beans into field-detail
 * holders. It then runs the ALTER, writes the form meta and rolls the ALTER back, checking the
 * physical schema, the table meta and the form meta after each step. A second test checks lookup
 * failures and that a failing ALTER leaves schema and meta as they were.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.bean.BeanUtil;
import com.zoho.creator.edit.form.bean.FormComponentBean;
import com.zoho.creator.edit.form.bean.FormDetailsBean;
import com.zoho.creator.edit.form.bean.NumberComponentBean;
import com.zoho.creator.edit.form.bean.SingleLineComponentBean;
import com.zoho.creator.packages.v2.form.FormFieldDetailsHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Adding fields to a form's table (ALTER TABLE on MariaDB) and to its meta, and taking them out again. */
class AddFieldsAdminToolTest {

	private AddFieldsAdminTool tool;
	private String app;
	private String table;
	private long formId;

	@BeforeEach
	void setUp() throws Exception {
		// Looked up by bean name rather than constructed, so each test works with the instance
		// BeanUtil hands out for "AddFieldsAdminTool".
		tool = (AddFieldsAdminTool) BeanUtil.lookup("AddFieldsAdminTool");
		app = unique("addf");
		// The app name from unique also names the table, so application, form and table all hang
		// off one value per test.
		table = "t_" + app;
		long appId = insert("WebApplication", "LINK_NAME", app, "APPLICATION_NAME", app);
		// The generated page-component id is reused as FORM_ID, which links Form to
		// Page_Component; getTableName later finds the table from the app link name and the
		// component name "orders".
		formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "orders", "DISPLAY_NAME", "Orders", "COMPONENT_TYPE", 2);
		insert("Form", "FORM_ID", formId, "TABLE_NAME", table);
		// Created with plain SQL, so columns() starts from exactly ID and NAME, and the table meta
		// records neither of them.
		sql("CREATE TABLE " + table + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(100))");
		// An existing component at SEQUENCE_NUMBER 1, so populateCreatorMeta has to place the new
		// fields after it.
		insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", "name", "DISPLAY_NAME", "Name", "COMPONENT_TYPE", 1, "COLUMN_NAME", "NAME",
				"COLUMN_DATA_TYPE", "CHAR", "SEQUENCE_NUMBER", 1);
	}

	/**
	 * Sets label and component type on any component bean and returns the same instance, still
	 * typed as its subclass, so type-specific setters can follow.
	 */
	private static <T extends FormComponentBean> T field(T field, String labelName, int type) {
		field.setLabelName(labelName);
		field.setComponentType(type);
		return field;
	}

	/**
	 * Three new fields: email indexed, code unique with max length 20, and qty a number bean of
	 * type 5. The holders the tool returns carry the column definitions that every later tool call
	 * consumes.
	 */
	private List<FormFieldDetailsHolder> holders() throws Exception {
		SingleLineComponentBean email = field(new SingleLineComponentBean(), "email", 1);
		email.setIsIndexed(true);
		SingleLineComponentBean code = field(new SingleLineComponentBean(), "code", 1);
		code.setIsUnique(true);
		code.setMaxLength(20);
		// Copied into an ArrayList because List.of gives an immutable list.
		List<FormComponentBean> fields = new ArrayList<>(List.of(email, code, field(new NumberComponentBean(), "qty", 5)));
		return tool.getFieldDetailsHolder(new FormDetailsBean(app, "orders", fields));
	}

	/**
	 * Physical columns in ordinal order, so the list shows both which columns exist and where
	 * ALTER placed them.
	 */
	private List<Object> columns() throws Exception {
		return sql("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION", table)
				.stream().map(r -> r.get("COLUMN_NAME")).toList();
	}

	/**
	 * Non-primary indexes as NAME:NON_UNIQUE, sorted by name. A 0 marks a unique key and a 1 a
	 * plain index, so "CODE_uk:0" says CODE is unique.
	 */
	private List<Object> indexes() throws Exception {
		return sql("SELECT CONCAT(INDEX_NAME, ':', NON_UNIQUE) I FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?"
				+ " AND INDEX_NAME <> 'PRIMARY' ORDER BY INDEX_NAME", table).stream().map(r -> r.get("I")).toList();
	}

	/**
	 * Columns the table meta records for this table, joined through TABLE_ID and ordered by
	 * COLUMN_ID.
	 */
	private List<Object> metaColumns() throws Exception {
		return sql("SELECT c.COLUMN_NAME FROM ColumnDetails c JOIN TableDetails t ON t.TABLE_ID = c.TABLE_ID WHERE t.TABLE_NAME = ? ORDER BY c.COLUMN_ID", table)
				.stream().map(r -> r.get("COLUMN_NAME")).toList();
	}

	@Test
	void addsFieldsToTableAndMetaAndRollsBack() throws Exception {
		assertEquals(table, tool.getTableName(app, "orders"));
		List<FormFieldDetailsHolder> holders = holders();
		// Column names are the label names upper-cased: email becomes EMAIL.
		assertEquals(List.of("EMAIL", "CODE", "QTY"), holders.stream().map(h -> h.getColumnDefinition().getColumnName()).toList());

		tool.executeAlterQuery(table, holders);
		assertEquals(List.of("ID", "NAME", "EMAIL", "CODE", "QTY"), columns());
		// The indexed field gets an index, the unique one a unique key.
		assertEquals(List.of("CODE_uk:0", "EMAIL_IDX:1"), indexes());
		assertEquals(List.of("EMAIL", "CODE", "QTY"), metaColumns());

		// Appends the three components after name and adds one Form_Key per index or unique key,
		// joined to its component. It also adds a single Form_UK_Constraint row for the one unique
		// field.
		tool.populateCreatorMeta(app, "orders", holders);
		assertEquals(List.of("name", "email", "code", "qty"), sql("SELECT LABEL_NAME FROM Form_Component WHERE FORM_ID = ? ORDER BY SEQUENCE_NUMBER", formId)
				.stream().map(r -> r.get("LABEL_NAME")).toList());
		List<Map<String, Object>> keys = sql("SELECT k.NAME, k.TYPE, c.LABEL_NAME FROM Form_Key k JOIN Form_Key_Field f ON f.KEY_ID = k.KEY_ID"
				+ " JOIN Form_Component c ON c.FORM_COMPONENT_ID = f.FORM_COMPONENT_ID WHERE k.FORM_ID = ? ORDER BY k.KEY_ID", formId);
		assertEquals(2, keys.size());
		assertEquals("EMAIL_IDX", keys.get(0).get("NAME"));
		assertEquals("email", keys.get(0).get("LABEL_NAME"));
		assertEquals("CODE_uk", keys.get(1).get("NAME"));
		assertEquals("code", keys.get(1).get("LABEL_NAME"));
		assertEquals(1, sql("SELECT * FROM Form_UK_Constraint WHERE FORM_ID = ?", formId).size());

		// Removes the three columns and their indexes from the physical table and from the table
		// meta.
		tool.rollBackAlterQuery(table, holders);
		assertEquals(List.of("ID", "NAME"), columns());
		assertEquals(List.of(), indexes());
		assertEquals(List.of(), metaColumns());
		// The keys MariaDB dropped with their columns are gone from the table meta too.
		assertEquals(List.of(), sql("SELECT i.INDEX_NAME FROM IndexDetails i JOIN TableDetails t ON t.TABLE_ID = i.TABLE_ID WHERE t.TABLE_NAME = ?", table));
	}

	@Test
	void failuresLeaveTheTableAsItWas() throws Exception {
		// An unknown form name and an unknown app link name both throw rather than return null.
		assertThrows(RuntimeException.class, () -> tool.getTableName(app, "no_such_form"));
		assertThrows(RuntimeException.class, () -> tool.getTableName(unique("noapp"), "orders"));

		// A column the table has already: the one ALTER TABLE fails whole, nothing is added or recorded.
		List<FormFieldDetailsHolder> holders = holders();
		// QTY is added by hand after the holders were built, so the holders still plan to add it
		// and the ALTER hits a duplicate column.
		sql("ALTER TABLE " + table + " ADD COLUMN QTY BIGINT");
		// Any Exception is accepted; the exact type raised by the failed ALTER is left open.
		assertThrows(Exception.class, () -> tool.executeAlterQuery(table, holders));
		assertEquals(List.of("ID", "NAME", "QTY"), columns());
		assertEquals(List.of(), indexes());
		assertTrue(metaColumns().isEmpty());
	}
}
