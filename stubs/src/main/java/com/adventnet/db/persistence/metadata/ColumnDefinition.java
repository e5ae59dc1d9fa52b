// Stand-in for the platform's ColumnDefinition: a column's name, data type, size and nullability.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {

	private String columnName;
	private String dataType = "CHAR";
	private int maxLength = 255;
	private boolean nullable = true;

	public ColumnDefinition(String columnName, String dataType, int maxLength, boolean nullable) {
		this.columnName = columnName;
		this.dataType = dataType;
		this.maxLength = maxLength;
		this.nullable = nullable;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The platform's data type name: CHAR, NCHAR, INTEGER, BIGINT, BOOLEAN, DOUBLE, DECIMAL, DATE, DATETIME, TIMESTAMP, TEXT ... */
	public String getDataType() {
		return dataType;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public boolean isNullable() {
		return nullable;
	}

	/** The MariaDB column type of this definition. */
	public String getSQLType() {
		switch (dataType.toUpperCase()) {
		case "CHAR":
		case "NCHAR":
		case "SCHAR":
		case "VARCHAR":
			return "VARCHAR(" + (maxLength > 0 ? maxLength : 255) + ")";
		case "INTEGER":
		case "INT":
			return "INT";
		case "BIGINT":
		case "TINYINT":
		case "BOOLEAN":
		case "DOUBLE":
		case "FLOAT":
		case "DATE":
		case "TIME":
		case "DATETIME":
		case "TIMESTAMP":
		case "TEXT":
		case "BLOB":
			return dataType.toUpperCase();
		case "DECIMAL":
			return "DECIMAL(" + (maxLength > 0 ? maxLength : 19) + ",4)";
		default:
			throw new IllegalArgumentException("Unknown data type " + dataType + " of column " + columnName);
		}
	}

	@Override
	public String toString() {
		return columnName + " " + dataType + "(" + maxLength + ")" + (nullable ? "" : " NOT NULL");
	}
}
