// Stand-in for the platform's KeyConstraintUtil: facts about a form's table (its record count).
package com.zoho.creator.cpa.keyconstraint;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.creator.cda.CreatorDataAccess;

public class KeyConstraintUtil {

	/** The number of rows in the table, counted on MariaDB. */
	public static long getRecordCount(String tableName) throws Exception {
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.addSelectColumn(new Column(null, "*").count());
		try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(query)) {
			dataSet.next();
			return ((Number) dataSet.getValue(1)).longValue();
		}
	}
}
