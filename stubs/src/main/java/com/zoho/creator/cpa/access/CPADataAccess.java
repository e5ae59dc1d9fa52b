// Stand-in for the platform's CPADataAccess: runs a SelectQuery (or its EXPLAIN) on MariaDB within a time limit.
package com.zoho.creator.cpa.access;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.zoho.commons.db.rdbms.DataSource;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.enums.ExplainResultColumn;
import com.zoho.commons.db.rdbms.pojo.ExplainRow;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Master and replica are the one MariaDB database here, so the data source only names where the platform would read. */
public class CPADataAccess {

	/** The query's rows, the statement cancelled after timeoutMillis; closing the data set closes its connection. */
	public static ZCDataSet getZCDataSet(SelectQuery query, DataSource dataSource, Long timeoutMillis) throws ZCLSQLException {
		List<Object> params = new ArrayList<>();
		String sql = query.toSQL(params);
		try {
			return new ZCDataSet(new DataSet(RelationalAPI.getInstance().getConnection(), true, sql, params, seconds(timeoutMillis)));
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage() + " [" + sql + "]", e);
		}
	}

	/** MariaDB's EXPLAIN of the query, one ExplainRow per row of its plan. */
	public static Iterator<ExplainRow> getExplainData(SelectQuery query, DataSource dataSource, Long timeoutMillis) throws ZCLSQLException {
		List<Object> params = new ArrayList<>();
		String sql = "EXPLAIN " + query.toSQL(params);
		List<ExplainRow> rows = new ArrayList<>();
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				DataSet dataSet = new DataSet(connection, false, sql, params, seconds(timeoutMillis))) {
			while (dataSet.next()) {
				ExplainRow row = new ExplainRow();
				for (ExplainResultColumn column : ExplainResultColumn.values()) {
					row.setValue(column, dataSet.getValue(dataSet.findColumn(column.getColumnName())));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage() + " [" + sql + "]", e);
		}
		return rows.iterator();
	}

	private static int seconds(Long timeoutMillis) {
		return timeoutMillis == null ? 0 : (int) Math.max(1, timeoutMillis / 1000);
	}
}
