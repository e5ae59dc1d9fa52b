// Stand-in for the platform's ServiceSpaceUtils: the client accounts (Account rows, one per client scope) of a service.
package com.zoho.creator.service.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class ServiceSpaceUtils {

	/** The Account rows (with SCOPE_ZAID) of the service's clients, for the developer's scope. */
	public static Iterator<Row> getAccountScope(Long serviceId, String developerScopeId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Account"));
		query.addSelectColumn(new Column("Account", "*"));
		query.addJoin(new Join("Account", "Service_Account", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Service_Account", "SERVICE_ID"), serviceId, 0));
		query.addSortColumn(new SortColumn("Account", "ACCOUNT_ID", true));
		return DataAccess.get(query).getRows("Account");
	}
}
