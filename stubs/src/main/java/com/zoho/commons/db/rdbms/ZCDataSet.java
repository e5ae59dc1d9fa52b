// Stand-in for the platform's ZCDataSet: a query's rows on MariaDB, failures as ZCLSQLException.
package com.zoho.commons.db.rdbms;

import com.adventnet.ds.query.DataSet;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.SQLException;

public class ZCDataSet implements AutoCloseable {

	private final DataSet dataSet;

	public ZCDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	public boolean next() throws ZCLSQLException {
		try {
			return dataSet.next();
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}

	public Object getValue(String columnName) throws ZCLSQLException {
		try {
			return dataSet.getValue(columnName);
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}

	public Object getValue(int columnIndex) throws ZCLSQLException {
		try {
			return dataSet.getValue(columnIndex);
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws ZCLSQLException {
		try {
			dataSet.close();
		} catch (SQLException e) {
			throw new ZCLSQLException(e.getMessage(), e);
		}
	}
}
