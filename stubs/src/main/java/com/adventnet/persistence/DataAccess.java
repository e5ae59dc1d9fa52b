// Stand-in for the platform's DataAccess: reads DataObjects with SelectQuery and writes their changes, over JDBC on MariaDB.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataAccess {

	private static final Map<String, List<String>> PRIMARY_KEYS = new ConcurrentHashMap<>();
	private static final Map<String, String> AUTO_INCREMENT_COLUMNS = new ConcurrentHashMap<>();

	public static DataObject constructDataObject() {
		return new WritableDataObject();
	}

	/** Reads the rows of the query; each table's rows are held under that table, each distinct row once. */
	public static DataObject get(SelectQuery query) throws DataAccessException {
		WritableDataObject dataObject = new WritableDataObject();
		List<Object> params = new ArrayList<>();
		String sql = query.toSQL(params);
		try (Connection connection = RelationalAPI.getInstance().getConnection(); DataSet dataSet = new DataSet(connection, false, sql, params)) {
			Map<String, Row> distinctRows = new HashMap<>();
			int columnCount = dataSet.getColumnCount();
			while (dataSet.next()) {
				Map<String, Row> lineRows = new LinkedHashMap<>();
				Map<String, Boolean> hasValue = new HashMap<>();
				for (int i = 1; i <= columnCount; i++) {
					String tableName = dataSet.getTableName(i);
					if (tableName == null || tableName.isEmpty()) {
						continue;
					}
					Object value = dataSet.getValue(i);
					lineRows.computeIfAbsent(tableName, Row::new).set(dataSet.getColumnName(i), value);
					hasValue.merge(tableName, value != null, Boolean::logicalOr);
				}
				List<Row> line = new ArrayList<>();
				for (Row row : lineRows.values()) {
					// A table whose columns are all NULL on this line was not matched by a left join.
					if (!hasValue.get(row.getTableName())) {
						continue;
					}
					Row distinct = distinctRows.get(row.toString());
					if (distinct == null) {
						row.markStored();
						distinctRows.put(row.toString(), row);
						dataObject.addStoredRow(row);
						distinct = row;
					}
					line.add(distinct);
				}
				dataObject.lines.add(line);
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage() + " [" + sql + "]", e);
		}
		return dataObject;
	}

	/** All columns of the table's rows that meet the criteria. */
	public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.addSelectColumn(new Column(tableName, "*"));
		query.setCriteria(criteria);
		return get(query);
	}

	/** Writes every row of the DataObject that was added, updated or deleted since it was read. */
	public static DataObject add(DataObject dataObject) throws DataAccessException {
		return update(dataObject);
	}

	public static DataObject update(DataObject dataObject) throws DataAccessException {
		WritableDataObject writable = (WritableDataObject) dataObject;
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			for (Row row : writable.deleted) {
				execute(connection, rowQuery(connection, row, "DELETE FROM "));
			}
			for (Row row : writable.changed) {
				if (writable.added.contains(row)) {
					insert(connection, row);
				} else {
					execute(connection, rowQuery(connection, row, null));
				}
				row.markStored();
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		writable.added.clear();
		writable.updated.clear();
		writable.changed.clear();
		writable.deleted.clear();
		return dataObject;
	}

	public static int update(UpdateQuery query) throws DataAccessException {
		return execute(query);
	}

	public static int delete(DeleteQuery query) throws DataAccessException {
		return execute(query);
	}

	/** Deletes the rows of the criteria's table that meet it. */
	public static int delete(Criteria criteria) throws DataAccessException {
		DeleteQuery query = new DeleteQueryImpl(criteria.getColumn().getTableAlias());
		query.setCriteria(criteria);
		return execute(query);
	}

	private static int execute(Query query) throws DataAccessException {
		List<Object> params = new ArrayList<>();
		String sql = query.toSQL(params);
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			if (query instanceof DeleteQuery) {
				deleteChildren(connection, sql, params);
			}
			return execute(connection, new Sql(sql, params));
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	private record Sql(String text, List<Object> params) {
	}

	/**
	 * The platform's cascading foreign keys (ON DELETE CASCADE in its data dictionary): parent table -> { child table,
	 * child column, parent column }.
	 */
	private static final Map<String, String[][]> CASCADES = Map.of(
			"App_Workflows", new String[][] { { "App_Workflow_Groups", "WORKFLOW_ID", "WORKFLOW_ID" } },
			"App_Workflow_Groups", new String[][] { { "App_Workflow_Actions", "GROUP_ID", "GROUP_ID" } });

	/** Deletes, deepest first, the rows that refer through a cascading foreign key to the rows the DELETE removes. */
	private static void deleteChildren(Connection connection, String deleteSql, List<Object> params) throws SQLException {
		String from = deleteSql.substring(deleteSql.indexOf(" FROM "));
		String table = deleteSql.substring("DELETE `".length(), deleteSql.indexOf("` FROM ")).replace("``", "`");
		for (String[] child : CASCADES.getOrDefault(table, new String[0][])) {
			String childDelete = "DELETE " + quote(child[0]) + " FROM " + quote(child[0]) + " WHERE " + quote(child[0]) + "." + quote(child[1])
					+ " IN (SELECT " + quote(table) + "." + quote(child[2]) + from + ")";
			deleteChildren(connection, childDelete, params);
			execute(connection, new Sql(childDelete, params));
		}
	}

	private static int execute(Connection connection, Sql sql) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql.text())) {
			for (int i = 0; i < sql.params().size(); i++) {
				statement.setObject(i + 1, jdbcValue(sql.params().get(i)));
			}
			return statement.executeUpdate();
		}
	}

	/** A JSON value (a JSON column the platform reads back as an object) is stored as its text. */
	private static Object jdbcValue(Object value) {
		return value instanceof org.json.JSONObject || value instanceof org.json.JSONArray ? value.toString() : value;
	}

	private static void insert(Connection connection, Row row) throws SQLException {
		String generated = autoIncrementColumn(connection, row.getTableName());
		List<String> columns = new ArrayList<>();
		for (String column : row.getColumns()) {
			Object value = row.getRawValue(column);
			// The row's own key, not yet generated, is left to MariaDB.
			if (!(column.equalsIgnoreCase(generated) && (value == null || value instanceof UniqueValueHolder && ((UniqueValueHolder) value).getValue() == null))) {
				columns.add(column);
			}
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(row.getTableName())).append(" (");
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(quote(columns.get(i)));
			values.append(i == 0 ? "?" : ", ?");
		}
		sql.append(") VALUES (").append(values).append(')');
		try (PreparedStatement statement = connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < columns.size(); i++) {
				Object value = row.getRawValue(columns.get(i));
				statement.setObject(i + 1, value instanceof UniqueValueHolder ? ((UniqueValueHolder) value).resolve() : jdbcValue(value));
			}
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				if (!generated.isEmpty() && !columns.contains(generated) && keys.next()) {
					long key = keys.getLong(1);
					Object holder = row.getRawValue(generated);
					if (holder instanceof UniqueValueHolder) {
						((UniqueValueHolder) holder).setValue(key);
					}
					row.set(generated, key);
				}
			}
		}
	}

	/** Whether the column is the table's AUTO_INCREMENT key (false when the table cannot be read). */
	static boolean isGeneratedColumn(String tableName, String columnName) {
		String column = AUTO_INCREMENT_COLUMNS.get(tableName);
		if (column == null) {
			try (Connection connection = RelationalAPI.getInstance().getConnection()) {
				column = autoIncrementColumn(connection, tableName);
			} catch (SQLException e) {
				return false;
			}
		}
		return column.equalsIgnoreCase(columnName);
	}

	/**
	 * Alters the table on MariaDB unless the query is marked not executable, then records the change in the table's
	 * meta (TableDetails, ColumnDetails, IndexDetails, IndexColumnDetails).
	 */
	public static void alterTable(AlterTableQuery query) throws DataAccessException {
		try {
			if (query.isExecutable()) {
				RelationalAPI.getInstance().alterTable(query);
			}
		} catch (SQLException | QueryConstructionException e) {
			throw new DataAccessException(e.getMessage() + " [" + query + "]", e);
		}
		String tableName = query.getTableName();
		DataObject tableObj = get("TableDetails", new Criteria(new Column("TableDetails", "TABLE_NAME"), tableName, 0));
		Row tableRow = tableObj.getRow("TableDetails");
		if (tableRow == null) {
			tableRow = new Row("TableDetails");
			tableRow.set("TABLE_NAME", tableName);
			tableObj.addRow(tableRow);
			update(tableObj);
		}
		Object tableId = tableRow.get("TABLE_ID");
		for (AlterTableQuery.AlterOperation operation : query.getAlterOperations()) {
			DataObject meta = constructDataObject();
			switch (operation.type()) {
			case AlterTableQuery.ADD_COLUMN:
				ColumnDefinition column = (ColumnDefinition) operation.definition();
				Row columnRow = new Row("ColumnDetails");
				columnRow.set("TABLE_ID", tableId);
				columnRow.set("COLUMN_NAME", column.getColumnName());
				columnRow.set("DATA_TYPE", column.getDataType());
				columnRow.set("MAX_SIZE", column.getMaxLength());
				columnRow.set("NULLABLE", column.isNullable());
				meta.addRow(columnRow);
				break;
			case AlterTableQuery.DROP_COLUMN:
				delete(new Criteria(new Column("ColumnDetails", "TABLE_ID"), tableId, 0)
						.and(new Criteria(new Column("ColumnDetails", "COLUMN_NAME"), operation.definition(), 0)));
				// As MariaDB does, the column leaves the table's keys, and a key left with no column is dropped.
				Iterator<Row> keys = get("IndexDetails", new Criteria(new Column("IndexDetails", "TABLE_ID"), tableId, 0)).getRows("IndexDetails");
				while (keys.hasNext()) {
					Object indexId = keys.next().get("INDEX_ID");
					delete(new Criteria(new Column("IndexColumnDetails", "INDEX_ID"), indexId, 0)
							.and(new Criteria(new Column("IndexColumnDetails", "COLUMN_NAME"), operation.definition(), 0)));
					if (get("IndexColumnDetails", new Criteria(new Column("IndexColumnDetails", "INDEX_ID"), indexId, 0)).isEmpty()) {
						delete(new Criteria(new Column("IndexDetails", "INDEX_ID"), indexId, 0));
					}
				}
				break;
			case AlterTableQuery.ADD_INDEX:
			case AlterTableQuery.ADD_UNIQUE_KEY:
				boolean unique = operation.type() == AlterTableQuery.ADD_UNIQUE_KEY;
				Row indexRow = new Row("IndexDetails");
				indexRow.set("TABLE_ID", tableId);
				indexRow.set("INDEX_NAME", unique ? ((UniqueKeyDefinition) operation.definition()).getName() : ((IndexDefinition) operation.definition()).getName());
				indexRow.set("IS_UNIQUE", unique);
				meta.addRow(indexRow);
				List<IndexColumnDefinition> indexColumns = new ArrayList<>();
				if (unique) {
					((UniqueKeyDefinition) operation.definition()).getColumns().forEach(c -> indexColumns.add(new IndexColumnDefinition(c)));
				} else {
					indexColumns.addAll(((IndexDefinition) operation.definition()).getColumnDefinitions());
				}
				for (int i = 0; i < indexColumns.size(); i++) {
					Row indexColumnRow = new Row("IndexColumnDetails");
					indexColumnRow.set("INDEX_ID", indexRow.get("INDEX_ID"));
					indexColumnRow.set("COLUMN_NAME", indexColumns.get(i).getColumnName());
					indexColumnRow.set("POSITION", i + 1);
					indexColumnRow.set("SIZE", indexColumns.get(i).getSize());
					meta.addRow(indexColumnRow);
				}
				break;
			default:
				DataObject indexObj = get("IndexDetails", new Criteria(new Column("IndexDetails", "TABLE_ID"), tableId, 0)
						.and(new Criteria(new Column("IndexDetails", "INDEX_NAME"), operation.definition(), 0)));
				Row dropped = indexObj.getRow("IndexDetails");
				if (dropped != null) {
					delete(new Criteria(new Column("IndexColumnDetails", "INDEX_ID"), dropped.get("INDEX_ID"), 0));
					meta.deleteRow(dropped);
				}
				break;
			}
			update(meta);
		}
	}

	/** UPDATE (prefix null) or DELETE of one row, found by its primary key, else by all its stored values. */
	private static Sql rowQuery(Connection connection, Row row, String prefix) throws SQLException {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(prefix == null ? "UPDATE " : prefix).append(quote(row.getTableName()));
		if (prefix == null) {
			String separator = " SET ";
			for (String column : row.getColumns()) {
				sql.append(separator).append(quote(column)).append(" = ?");
				params.add(row.get(column));
				separator = ", ";
			}
		}
		List<String> keys = primaryKey(connection, row.getTableName());
		List<String> whereColumns = keys.isEmpty() || !row.getColumns().containsAll(keys) ? row.getColumns() : keys;
		String separator = " WHERE ";
		for (String column : whereColumns) {
			sql.append(separator).append(quote(column)).append(" <=> ?");
			params.add(row.getOriginalValue(column));
			separator = " AND ";
		}
		return new Sql(sql.toString(), params);
	}

	private static List<String> primaryKey(Connection connection, String tableName) throws SQLException {
		List<String> keys = PRIMARY_KEYS.get(tableName);
		if (keys == null) {
			keys = new ArrayList<>();
			try (ResultSet rs = connection.getMetaData().getPrimaryKeys(connection.getCatalog(), null, tableName)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			PRIMARY_KEYS.put(tableName, keys);
		}
		return keys;
	}

	private static String autoIncrementColumn(Connection connection, String tableName) throws SQLException {
		String column = AUTO_INCREMENT_COLUMNS.get(tableName);
		if (column == null) {
			column = "";
			DatabaseMetaData metaData = connection.getMetaData();
			try (ResultSet rs = metaData.getColumns(connection.getCatalog(), null, tableName, null)) {
				while (rs.next()) {
					if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
						column = rs.getString("COLUMN_NAME");
					}
				}
			}
			AUTO_INCREMENT_COLUMNS.put(tableName, column);
		}
		return column;
	}

	private static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
}
