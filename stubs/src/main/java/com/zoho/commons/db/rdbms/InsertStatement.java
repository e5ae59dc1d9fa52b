// Stand-in for the platform's InsertStatement: a batched, parameterised INSERT into one table on MariaDB.
package com.zoho.commons.db.rdbms;

import com.zoho.commons.db.rdbms.enums.BasicDataType;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class InsertStatement implements AutoCloseable {

	private final Connection connection;
	private final PreparedStatement statement;

	/** Prepares the statement on the connection, which is closed with it. */
	public InsertStatement(Connection connection, String sql) throws ZCLSQLException {
		this.connection = connection;
		try {
			this.statement = connection.prepareStatement(sql);
		} catch (SQLException e) {
			close(connection);
			throw new ZCLSQLException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/** Binds the 1-based parameter as the given type; text is converted to a number for numeric types. */
	public void setValue(int index, BasicDataType type, Object value) throws ZCLSQLException {
		try {
			if (value == null) {
				statement.setNull(index, type.getSQLType());
			} else if (type == BasicDataType.CHAR) {
				statement.setString(index, value.toString());
			} else if (type == BasicDataType.BIGINT) {
				statement.setLong(index, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString()));
			} else {
				statement.setInt(index, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString()));
			}
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}

	public void addBatch() throws ZCLSQLException {
		try {
			statement.addBatch();
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}

	public int[] executeBatch() throws ZCLSQLException {
		try {
			return statement.executeBatch();
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws ZCLSQLException {
		try {
			statement.close();
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		} finally {
			close(connection);
		}
	}

	private static void close(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			// the connection is gone either way
		}
	}
}
