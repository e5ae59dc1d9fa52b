// Stand-in for the platform's table key meta: a table's keys and not-null columns as one meta source records them.
package com.zoho.creator.cpaimpl.tmodel.keyconstraint.migration;

import java.util.ArrayList;
import java.util.List;

public class TableKeyMeta {

	/** A key on the table: its name, whether it is unique, and its columns in order. */
	public record TableKey(String name, boolean unique, List<String> columns) {
	}

	private final String tableName;
	private final List<TableKey> keys = new ArrayList<>();
	private final List<String> notNullColumns = new ArrayList<>();

	public TableKeyMeta(String tableName) {
		this.tableName = tableName;
	}

	public List<TableKey> getKeys() {
		return keys;
	}

	public List<String> getNotNullColumns() {
		return notNullColumns;
	}

	@Override
	public String toString() {
		return tableName + keys + " NOT NULL " + notNullColumns;
	}
}
