// Stand-in for the platform's Row: one table's row, its columns by name (case-insensitive).
package com.adventnet.persistence;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Row {

	private final String tableName;
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, Object> originalValues = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private boolean stored;

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * The column's value. The generated key of a row not yet written reads as a UniqueValueHolder, so that rows added
	 * with it to the same DataObject can refer to it.
	 */
	public Object get(String columnName) {
		Object value = values.get(columnName);
		if (value == null && !stored && !values.containsKey(columnName) && DataAccess.isGeneratedColumn(tableName, columnName)) {
			value = new UniqueValueHolder(tableName, columnName);
			values.put(columnName, value);
		}
		return value instanceof UniqueValueHolder && ((UniqueValueHolder) value).getValue() != null ? ((UniqueValueHolder) value).getValue() : value;
	}

	public void set(String columnName, Object value) {
		values.put(columnName, value);
	}

	public Integer getInt(String columnName) {
		Object value = get(columnName);
		return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString());
	}

	public Long getLong(String columnName) {
		Object value = get(columnName);
		return value == null ? null : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString());
	}

	public String getString(String columnName) {
		Object value = get(columnName);
		return value == null ? null : value.toString();
	}

	/** A TIMESTAMP / DATETIME column, or a BIGINT column of epoch millis. */
	public Timestamp getTimestamp(String columnName) {
		Object value = get(columnName);
		if (value == null || value instanceof Timestamp) {
			return (Timestamp) value;
		}
		if (value instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) value).getTime());
		}
		if (value instanceof java.time.LocalDateTime) {
			return Timestamp.valueOf((java.time.LocalDateTime) value);
		}
		return new Timestamp(((Number) value).longValue());
	}

	public List<String> getColumns() {
		return List.copyOf(values.keySet());
	}

	/** The value as it stands, holders included (for writing). */
	Object getRawValue(String columnName) {
		return values.get(columnName);
	}

	/** The values as read from the database, before any set. */
	Object getOriginalValue(String columnName) {
		return originalValues.containsKey(columnName) ? originalValues.get(columnName) : values.get(columnName);
	}

	/** Marks the current values as those stored in the database; generated keys are replaced by their values. */
	void markStored() {
		values.replaceAll((column, value) -> value instanceof UniqueValueHolder && ((UniqueValueHolder) value).getValue() != null
				? ((UniqueValueHolder) value).getValue() : value);
		originalValues.clear();
		originalValues.putAll(values);
		stored = true;
	}

	@Override
	public String toString() {
		return tableName + values;
	}
}
