/*
 * Gives tests two JDBC helpers over the connection RelationalAPI hands out, and a Form fixture
 * built through them. sql binds parameters in order and returns every row as a list of column
 * values; insert returns the first generated key. Form writes the application, its Page_Component,
 * the Form row, a real data table and one Form_Component per column, in that order, because each
 * step needs an id the step before returned. Every name carries a random suffix, so fixtures from
 * separate tests use separate rows and tables.
 */
package com.zoho.appcreator.admintools;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Test helper: parameterised SQL on the test database, and a form (app, Page_Component, Form, fields, data table) to work on. */
public final class Db {

	private Db() {
	}

	/**
	 * Ten hex characters from a random UUID with its dashes removed; hex keeps the table and link
	 * names built from it plain identifiers.
	 */
	public static String suffix() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** Runs the statement; the rows it gave (empty for an update). */
	public static List<List<Object>> sql(String sql, Object... params) throws Exception {
		// The statement and the connection are both closed when the call returns or throws.
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] fills the first placeholder.
				statement.setObject(i + 1, params[i]);
			}
			List<List<Object>> rows = new ArrayList<>();
			// execute is true only when the statement produced a result set, so an update returns
			// the empty list.
			if (statement.execute()) {
				try (ResultSet rs = statement.getResultSet()) {
					while (rs.next()) {
						List<Object> row = new ArrayList<>();
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
							row.add(rs.getObject(i));
						}
						rows.add(row);
					}
				}
			}
			return rows;
		}
	}

	/** Runs the INSERT; its generated key. */
	public static long insert(String sql, Object... params) throws Exception {
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				// A statement that generates no key leaves the cursor before any row, and getLong
				// then throws.
				keys.next();
				return keys.getLong(1);
			}
		}
	}

	/** A form of a new application, its data table with the given rows of NAME; fields RECORD_LINK_ID (system), NAME, EMAIL, NOTES, AGE. */
	public static final class Form {
		public final String suffix = suffix();
		public final String table = "t_" + suffix;
		public final long appId;
		public final long formId;
		/**
		 * Column name, such as NAME, to the Form_Component id generated for it.
		 */
		public final Map<String, Long> fields = new HashMap<>();

		public Form(String... names) throws Exception {
			appId = insert("INSERT INTO WebApplication (LINK_NAME, APPLICATION_NAME) VALUES (?, ?)", "app_" + suffix, "App " + suffix);
			formId = insert("INSERT INTO Page_Component (APPLICATION_ID, COMPONENT_NAME, DISPLAY_NAME, COMPONENT_TYPE) VALUES (?, ?, ?, 1)",
					appId, "form_" + suffix, "Form " + suffix);
			// The Form row reuses the Page_Component id, and TABLE_NAME ties it to the table
			// created next.
			sql("INSERT INTO Form (FORM_ID, TABLE_NAME) VALUES (?, ?)", formId, table);
			sql("CREATE TABLE " + table + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY, RECORD_LINK_ID BIGINT, NAME VARCHAR(100), EMAIL VARCHAR(100), NOTES TEXT, AGE INT)");
			String[][] columns = { { "RECORD_LINK_ID", "BIGINT", "1" }, { "NAME", "CHAR", "0" }, { "EMAIL", "CHAR", "0" }, { "NOTES", "TEXT", "0" }, { "AGE", "INTEGER", "0" } };
			for (int i = 0; i < columns.length; i++) {
				// The label is the lower-cased column name (NAME gives name), SEQUENCE_NUMBER is
				// the array index from 0 to 4, and only RECORD_LINK_ID is flagged as a system
				// field.
				fields.put(columns[i][0], insert("INSERT INTO Form_Component (FORM_ID, LABEL_NAME, DISPLAY_NAME, COMPONENT_TYPE, COLUMN_NAME, COLUMN_DATA_TYPE, IS_SYSTEM_FIELD, SEQUENCE_NUMBER)"
						+ " VALUES (?, ?, ?, 1, ?, ?, ?, ?)", formId, columns[i][0].toLowerCase(), columns[i][0], columns[i][0], columns[i][1], "1".equals(columns[i][2]), i));
			}
			for (String name : names) {
				// EMAIL and NOTES stay NULL, and AGE is the name's length, so "ann" gets 3.
				sql("INSERT INTO " + table + " (RECORD_LINK_ID, NAME, AGE) VALUES (?, ?, ?)", Math.abs(name.hashCode()), name, name.length());
			}
		}

		/** The data table's indexes: name to unique flag (not the primary key). */
		public Map<String, Boolean> indexes() throws Exception {
			Map<String, Boolean> indexes = new HashMap<>();
			// STATISTICS has one row per indexed column, so a multi-column index is put once per
			// column and ends as one entry; NON_UNIQUE 0 maps to true, so uk_email gives true and
			// idx_name false.
			for (List<Object> row : sql("SELECT INDEX_NAME, NON_UNIQUE FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND INDEX_NAME <> 'PRIMARY'", table)) {
				indexes.put((String) row.get(0), ((Number) row.get(1)).intValue() == 0);
			}
			return indexes;
		}
	}
}
