// Stand-in for the platform's DataSet: a forward-only cursor over the rows a query returned from MariaDB.
package com.adventnet.ds.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DataSet implements AutoCloseable {

	private final Connection connection;
	private final boolean closeConnection;
	private final PreparedStatement statement;
	private final ResultSet resultSet;

	/** Runs the SQL with its parameters; the connection is closed with the data set when closeConnection is set. */
	public DataSet(Connection connection, boolean closeConnection, String sql, List<Object> params) throws SQLException {
		this(connection, closeConnection, sql, params, 0);
	}

	/** As above, the statement cancelled after timeoutSeconds (0: no limit). */
	public DataSet(Connection connection, boolean closeConnection, String sql, List<Object> params, int timeoutSeconds) throws SQLException {
		this.connection = connection;
		this.closeConnection = closeConnection;
		this.statement = connection.prepareStatement(sql);
		try {
			statement.setQueryTimeout(timeoutSeconds);
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			this.resultSet = statement.executeQuery();
		} catch (SQLException e) {
			close();
			throw e;
		}
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	/** The value of the column of that name or label, case-insensitive. */
	public Object getValue(String columnName) throws SQLException {
		return resultSet.getObject(columnName);
	}

	/** The value of the column at that 1-based index; a COUNT(...) column reads as an Integer, the platform's count type. */
	public Object getValue(int columnIndex) throws SQLException {
		Object value = resultSet.getObject(columnIndex);
		if (value instanceof Long && getTableName(columnIndex).isEmpty() && getColumnName(columnIndex).toUpperCase().startsWith("COUNT(")) {
			return Integer.valueOf(((Long) value).intValue());
		}
		return value;
	}

	/** The 1-based index of the column of that name or label; throws "Column Not Found" when the rows have none. */
	public int findColumn(String columnName) throws SQLException {
		for (int i = 1; i <= getColumnCount(); i++) {
			if (columnName.equalsIgnoreCase(getColumnName(i)) || columnName.equalsIgnoreCase(resultSet.getMetaData().getColumnName(i))) {
				return i;
			}
		}
		throw new SQLException("Column Not Found: " + columnName);
	}

	public int getColumnCount() throws SQLException {
		return resultSet.getMetaData().getColumnCount();
	}

	public String getColumnName(int columnIndex) throws SQLException {
		return resultSet.getMetaData().getColumnLabel(columnIndex);
	}

	/** The table (alias) of the column at that 1-based index, as MariaDB reports it. */
	public String getTableName(int columnIndex) throws SQLException {
		return resultSet.getMetaData().getTableName(columnIndex);
	}

	@Override
	public void close() throws SQLException {
		try {
			statement.close();
		} finally {
			if (closeConnection) {
				connection.close();
			}
		}
	}
}
