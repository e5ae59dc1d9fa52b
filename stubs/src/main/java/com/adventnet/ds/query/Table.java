// Stand-in for the platform's query Table: a table name with an optional alias.
package com.adventnet.ds.query;

public class Table {

	private final String tableName;
	private final String tableAlias;

	public Table(String tableName) {
		this(tableName, tableName);
	}

	public Table(String tableName, String tableAlias) {
		this.tableName = tableName;
		this.tableAlias = tableAlias == null ? tableName : tableAlias;
	}

	public static Table getTable(String tableName) {
		return new Table(tableName);
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	String toSQL() {
		return tableName.equals(tableAlias) ? Column.quote(tableName) : Column.quote(tableName) + " " + Column.quote(tableAlias);
	}
}
