// Stand-in for the platform's TableDefinition: a table's meta as the persistence layer records it.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition {

	private final String tableName;
	private final List<ColumnDefinition> columns = new ArrayList<>();
	private final List<UniqueKeyDefinition> uniqueKeys = new ArrayList<>();
	private final List<IndexDefinition> indexes = new ArrayList<>();

	public TableDefinition(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public List<ColumnDefinition> getColumnList() {
		return columns;
	}

	public ColumnDefinition getColumnDefinitionByName(String columnName) {
		return columns.stream().filter(c -> c.getColumnName().equalsIgnoreCase(columnName)).findFirst().orElse(null);
	}

	public List<UniqueKeyDefinition> getUniqueKeys() {
		return uniqueKeys;
	}

	public List<IndexDefinition> getIndexes() {
		return indexes;
	}

	@Override
	public String toString() {
		return tableName + columns + uniqueKeys + indexes;
	}
}
