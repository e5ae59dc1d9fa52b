// Stand-in for the platform's SQL generator: the MariaDB SQL text of a query.
package com.adventnet.db.adapter;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.QueryConstructionException;

import java.util.ArrayList;

public class SQLGenerator {

	public String getSQLForAlterTable(AlterTableQuery query) throws QueryConstructionException {
		try {
			return query.toSQL(new ArrayList<>());
		} catch (RuntimeException e) {
			throw new QueryConstructionException(e.getMessage(), e);
		}
	}
}
