// Stand-in for the platform's generated-key placeholder: stands for a row's key until the row is inserted.
package com.adventnet.persistence;

/**
 * A new row's generated key (its AUTO_INCREMENT column) reads as this holder until the row is written; rows of the
 * same DataObject that copied it get the generated value when they are written after it.
 */
public class UniqueValueHolder {

	private final String tableName;
	private final String columnName;
	private Long value;

	UniqueValueHolder(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public Long getValue() {
		return value;
	}

	void setValue(Long value) {
		this.value = value;
	}

	/** The generated value, for binding into a statement. */
	Long resolve() {
		if (value == null) {
			throw new IllegalStateException(tableName + "." + columnName + " is not generated yet: add its row first");
		}
		return value;
	}

	@Override
	public String toString() {
		return value == null ? tableName + "." + columnName + "(new)" : value.toString();
	}
}
