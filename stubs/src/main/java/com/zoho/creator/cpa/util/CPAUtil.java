// Stand-in for the platform's CPAUtil: unique key values for a table and stack traces as text.
package com.zoho.creator.cpa.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CPAUtil {

	private static final Map<String, Long> LAST_VALUES = new ConcurrentHashMap<>();

	/**
	 * A value of the column that no row of the table holds and that was not handed out before: above the table's
	 * largest value and above the last value given for it.
	 */
	public static synchronized Long generateUniqueValue(TableDefinition tableDefinition, String columnName) throws SQLException {
		if (tableDefinition.getColumnDefinitionByName(columnName) == null) {
			throw new SQLException("Table " + tableDefinition.getTableName() + " has no column " + columnName);
		}
		String key = tableDefinition.getTableName() + "." + columnName;
		long max;
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT MAX(`" + columnName.replace("`", "``") + "`) FROM `"
						+ tableDefinition.getTableName().replace("`", "``") + "`")) {
			rs.next();
			max = rs.getLong(1);
		}
		long value = Math.max(max, LAST_VALUES.getOrDefault(key, 0L)) + 1;
		LAST_VALUES.put(key, value);
		return value;
	}

	public static String getStackTraces(StackTraceElement[] stackTrace) {
		return Arrays.stream(stackTrace).map(StackTraceElement::toString).collect(Collectors.joining("\n\t"));
	}
}
