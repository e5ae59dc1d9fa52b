// Stand-in for the platform's key-constraint migration reads: a table's keys as MariaDB has them and as the table meta records them.
package com.zoho.creator.cpaimpl.tmodel.keyconstraint.migration;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataAccessException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KeyConstraintMigrationUtil {

	/** The table's keys (not its primary key) and NOT NULL columns, read from MariaDB's own meta over JDBC. */
	public static TableKeyMeta getMysqlMeta(Connection connection, String tableName) throws SQLException {
		TableKeyMeta meta = new TableKeyMeta(tableName);
		DatabaseMetaData dbMeta = connection.getMetaData();
		Map<String, Boolean> unique = new LinkedHashMap<>();
		Map<String, Map<Integer, String>> columns = new LinkedHashMap<>();
		try (ResultSet rs = dbMeta.getIndexInfo(connection.getCatalog(), null, tableName, false, false)) {
			while (rs.next()) {
				String indexName = rs.getString("INDEX_NAME");
				if (indexName == null || "PRIMARY".equalsIgnoreCase(indexName)) {
					continue;
				}
				unique.put(indexName, !rs.getBoolean("NON_UNIQUE"));
				columns.computeIfAbsent(indexName, n -> new TreeMap<>()).put(rs.getInt("ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
			}
		}
		if (unique.isEmpty() && !tableExists(dbMeta, connection, tableName)) {
			throw new SQLException("No table " + tableName);
		}
		unique.forEach((name, isUnique) -> meta.getKeys().add(new TableKeyMeta.TableKey(name, isUnique, new ArrayList<>(columns.get(name).values()))));
		try (ResultSet rs = dbMeta.getColumns(connection.getCatalog(), null, tableName, null)) {
			while (rs.next()) {
				if ("NO".equals(rs.getString("IS_NULLABLE"))) {
					meta.getNotNullColumns().add(rs.getString("COLUMN_NAME"));
				}
			}
		}
		return meta;
	}

	private static boolean tableExists(DatabaseMetaData dbMeta, Connection connection, String tableName) throws SQLException {
		try (ResultSet rs = dbMeta.getTables(connection.getCatalog(), null, tableName, null)) {
			return rs.next();
		}
	}

	/** The table's unique keys, indexes and not-null columns as the table meta records them (empty for a table it does not record). */
	public static TableKeyMeta getMickeyMeta(String tableName) throws DataAccessException {
		TableKeyMeta meta = new TableKeyMeta(tableName);
		TableDefinition definition = MetaDataUtil.getTableDefinitionByName(tableName);
		if (definition == null) {
			return meta;
		}
		for (UniqueKeyDefinition uniqueKey : definition.getUniqueKeys()) {
			meta.getKeys().add(new TableKeyMeta.TableKey(uniqueKey.getName(), true, new ArrayList<>(uniqueKey.getColumns())));
		}
		for (IndexDefinition index : definition.getIndexes()) {
			List<String> indexColumns = new ArrayList<>();
			for (IndexColumnDefinition column : index.getColumnDefinitions()) {
				indexColumns.add(column.getColumnName());
			}
			meta.getKeys().add(new TableKeyMeta.TableKey(index.getName(), false, indexColumns));
		}
		for (ColumnDefinition column : definition.getColumnList()) {
			if (!column.isNullable()) {
				meta.getNotNullColumns().add(column.getColumnName());
			}
		}
		return meta;
	}
}
