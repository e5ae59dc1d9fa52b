// Not a stand-in: the log-query stand-ins' reads and writes of LQ_Project, LQ_Log_Type and LQ_Log_Type_Association.
package com.zoho.commons.logquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.logquery.exception.LQException;

final class LQStore {

	private LQStore() {
	}

	static Criteria is(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, 0);
	}

	static DataObject get(String table, Criteria criteria) throws LQException {
		try {
			return DataAccess.get(table, criteria);
		} catch (DataAccessException e) {
			throw new LQException(e.getMessage(), e);
		}
	}

	static Row first(String table, Criteria criteria) throws LQException {
		try {
			return get(table, criteria).getRow(table);
		} catch (DataAccessException e) {
			throw new LQException(e.getMessage(), e);
		}
	}

	static void write(DataObject dataObject) throws LQException {
		try {
			DataAccess.update(dataObject);
		} catch (DataAccessException e) {
			throw new LQException(e.getMessage(), e);
		}
	}

	static int delete(Criteria criteria) throws LQException {
		try {
			return DataAccess.delete(criteria);
		} catch (DataAccessException e) {
			throw new LQException(e.getMessage(), e);
		}
	}
}
