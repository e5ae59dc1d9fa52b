// Stand-in for the platform's PlatformUtil: whether a scope is a client of the bookings service.
package com.zoho.creator.service.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class PlatformUtil {

	/** Whether the scope has a client account of the service whose application is "bookings" (or its stage copy). */
	public static boolean isBookingsClient(Long scopeId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Account"));
		query.addSelectColumn(new Column("Account", "ACCOUNT_ID"));
		query.addJoin(new Join("Account", "Service_Account", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Service_Account", "Platform_Service", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Platform_Service", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Account", "SCOPE_ZAID"), scopeId, 0)
				.and(new Criteria(new Column("WebApplication", "LINK_NAME"), new String[] { "bookings", "bookings-stage" }, 8)));
		return DataAccess.get(query).getRow("Account") != null;
	}
}
