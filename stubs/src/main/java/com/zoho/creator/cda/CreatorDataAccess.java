// Stand-in for the platform's CreatorDataAccess: runs a SelectQuery on MariaDB and hands back its rows.
package com.zoho.creator.cda;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.zoho.commons.db.rdbms.InsertStatement;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.options.SelectQueryOptions;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CreatorDataAccess {

	private static final CreatorDataAccess DB_ACCESS = new CreatorDataAccess();

	public static CreatorDataAccess getDBAccess() {
		return DB_ACCESS;
	}

	/** The query's rows; closing the data set closes its connection. */
	public ZCDataSet getDataSet(SelectQuery query) throws ZCLSQLException {
		List<Object> params = new ArrayList<>();
		String sql = query.toSQL(params);
		try {
			return new ZCDataSet(new DataSet(RelationalAPI.getInstance().getConnection(), true, sql, params));
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/** As getDataSet(query); master and replica are the one MariaDB database here. */
	public ZCDataSet getDataSet(SelectQuery query, SelectQueryOptions options) throws ZCLSQLException {
		return getDataSet(query);
	}

	/** A batched INSERT of the columns, in the collection's order, into the table. */
	public InsertStatement getInsertStatement(String tableName, Collection<Column> columns) throws ZCLSQLException {
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(tableName)).append(" (");
		StringBuilder values = new StringBuilder();
		int i = 0;
		for (Column column : columns) {
			sql.append(i == 0 ? "" : ", ").append(quote(column.getColumnName()));
			values.append(i++ == 0 ? "?" : ", ?");
		}
		sql.append(") VALUES (").append(values).append(')');
		try {
			return new InsertStatement(RelationalAPI.getInstance().getConnection(), sql.toString());
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}

	private static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
}
