// Stand-in for the platform's query Column: a table alias and a column name ("*" for all), optionally counted.
package com.adventnet.ds.query;

public class Column {

	private final String tableAlias;
	private final String columnName;
	private String columnAlias;
	private String function;

	public Column(String tableAlias, String columnName) {
		this(tableAlias, columnName, null);
	}

	public Column(String tableAlias, String columnName, String columnAlias) {
		this.tableAlias = tableAlias;
		this.columnName = columnName;
		this.columnAlias = columnAlias;
	}

	public static Column getColumn(String tableAlias, String columnName) {
		return new Column(tableAlias, columnName);
	}

	/** The COUNT of this column (COUNT(*) for "*"). */
	public Column count() {
		Column counted = new Column(tableAlias, columnName, columnAlias);
		counted.function = "COUNT";
		return counted;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getColumnName() {
		return columnName;
	}

	/** Whether a function (COUNT) is applied to the column. */
	boolean hasFunction() {
		return function != null;
	}

	static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/** The column as it stands in a WHERE or ON clause. */
	String toSQL() {
		String name = "*".equals(columnName) ? "*" : quote(columnName);
		String qualified = tableAlias == null || (function != null && "*".equals(columnName)) ? name : quote(tableAlias) + "." + name;
		return function == null ? qualified : function + "(" + qualified + ")";
	}

	/** The column as it stands in a SELECT list. */
	String toSelectSQL() {
		return columnAlias == null ? toSQL() : toSQL() + " AS " + quote(columnAlias);
	}

	@Override
	public String toString() {
		return toSQL();
	}
}
