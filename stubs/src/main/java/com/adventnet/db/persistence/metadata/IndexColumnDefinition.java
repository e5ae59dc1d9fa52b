// Stand-in for the platform's IndexColumnDefinition: one column of an index, optionally a prefix of it.
package com.adventnet.db.persistence.metadata;

public class IndexColumnDefinition {

	private final String columnName;
	private final int size;

	public IndexColumnDefinition(String columnName) {
		this(columnName, 0);
	}

	/** A prefix index column over the first size characters (0: the whole column). */
	public IndexColumnDefinition(String columnName, int size) {
		this.columnName = columnName;
		this.size = size;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getSize() {
		return size;
	}

	@Override
	public String toString() {
		return size > 0 ? columnName + "(" + size + ")" : columnName;
	}
}
