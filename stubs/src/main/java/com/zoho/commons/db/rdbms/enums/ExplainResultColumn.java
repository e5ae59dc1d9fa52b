// Stand-in for the platform's ExplainResultColumn: the columns of MariaDB's EXPLAIN output, in order.
package com.zoho.commons.db.rdbms.enums;

import org.json.JSONArray;

public enum ExplainResultColumn {
	ID("id"), SELECT_TYPE("select_type"), TABLE("table"), TYPE("type"), POSSIBLE_KEYS("possible_keys"), KEY("key"),
	KEY_LEN("key_len"), REF("ref"), ROWS("rows"), EXTRA("Extra");

	/** The header row of an explain result. */
	public static final JSONArray COLUMN_NAMES_AS_JSON_ARR = new JSONArray();

	static {
		for (ExplainResultColumn column : values()) {
			COLUMN_NAMES_AS_JSON_ARR.put(column.getColumnName());
		}
	}

	private final String columnName;

	ExplainResultColumn(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}
}
