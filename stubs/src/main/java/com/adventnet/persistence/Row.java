// Stand-in for the platform's Row: one table's row, its columns by name (case-insensitive).
package com.adventnet.persistence;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Row {

	private final String tableName;
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Object> originalValues = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public Object get(String columnName) {
		return values.get(columnName);
	}

	public void set(String columnName, Object value) {
		values.put(columnName, value);
	}

	public List<String> getColumns() {
		return List.copyOf(values.keySet());
	}

	/** The values as read from the database, before any set. */
	Object getOriginalValue(String columnName) {
		return originalValues.containsKey(columnName) ? originalValues.get(columnName) : values.get(columnName);
	}

	/** Marks the current values as those stored in the database. */
	void markStored() {
		originalValues.clear();
		originalValues.putAll(values);
	}

	@Override
	public String toString() {
		return tableName + values;
	}
}
