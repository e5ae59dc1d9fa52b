// Stand-in for the platform's BasicDataType: the SQL type a value is bound as.
package com.zoho.commons.db.rdbms.enums;

import java.sql.Types;

public enum BasicDataType {
	BIGINT(Types.BIGINT), CHAR(Types.VARCHAR), INTEGER(Types.INTEGER);

	private final int sqlType;

	BasicDataType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getSQLType() {
		return sqlType;
	}
}
