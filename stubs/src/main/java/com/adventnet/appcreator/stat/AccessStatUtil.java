// Stand-in for the platform's AccessStatUtil: users' last access times per statistic, held in User_Access_Stat rows.
package com.adventnet.appcreator.stat;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class AccessStatUtil {

	/** ZUID -> last access time (epoch millis) of the statistic's users, most recent first. */
	public static LinkedHashMap<Long, Long> getUsersList(String statKey) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("User_Access_Stat"));
		query.addSelectColumn(new Column("User_Access_Stat", "*"));
		query.setCriteria(new Criteria(new Column("User_Access_Stat", "STAT_KEY"), statKey, 0));
		query.addSortColumn(new SortColumn("User_Access_Stat", "LAST_ACCESS_TIME", false));
		LinkedHashMap<Long, Long> users = new LinkedHashMap<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("User_Access_Stat");
		while (rows.hasNext()) {
			Row row = rows.next();
			users.put((Long) row.get("ZUID"), (Long) row.get("LAST_ACCESS_TIME"));
		}
		return users;
	}
}
