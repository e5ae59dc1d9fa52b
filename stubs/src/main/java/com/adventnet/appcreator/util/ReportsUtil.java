// Stand-in for the platform's ReportsUtil: switches an application's analytics reports off (Analytics_Report_Config row).
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class ReportsUtil {

	/** Disables the application's analytics reports; true when the app had them. */
	public static boolean disableAnalyticsReport(Long appId) throws DataAccessException {
		UpdateQuery query = new UpdateQueryImpl("Analytics_Report_Config");
		query.setUpdateColumn("IS_ENABLED", false);
		query.setCriteria(new Criteria(new Column("Analytics_Report_Config", "APPLICATION_ID"), appId, 0));
		return DataAccess.update(query) > 0;
	}
}
