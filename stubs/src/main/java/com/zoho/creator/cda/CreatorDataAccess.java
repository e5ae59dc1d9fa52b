// Stand-in for the platform's CreatorDataAccess: runs a SelectQuery on MariaDB and hands back its rows.
package com.zoho.creator.cda;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.sql.SQLException;
import java.util.ArrayList;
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
}
