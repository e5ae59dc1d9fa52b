// Stand-in for the platform's MobileAppsUtil: an app's signed mobile apps (Signed_Apps rows).
package com.zoho.creator.edit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class MobileAppsUtil {

	/** SIGNEDAPP_STATUS of the signed app in use; a replaced one gets 2. */
	private static final int ACTIVE_STATUS = 0;

	/** The newest active signed app of the app for that app type and platform, or null when there is none. */
	public static Long getActiveSignedAppId(Long appId, int signedAppType, int platform) throws DataAccessException {
		Row row = activeSignedApp(appId, signedAppType, platform);
		return row == null ? null : (Long) row.get("SIGNEDAPP_ID");
	}

	/** Stores the deep-link SHA on the app's active signed app of that type; false when there is none. */
	public static boolean updateDeepLinkSHA(Long appId, int mobileAppType, String sha) {
		try {
			Criteria criteria = activeCriteria(appId, mobileAppType);
			UpdateQuery updateQuery = new UpdateQueryImpl("Signed_Apps");
			updateQuery.setUpdateColumn("DEEPLINK_SHA", sha);
			updateQuery.setCriteria(criteria);
			return DataAccess.update(updateQuery) > 0;
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static Criteria activeCriteria(Long appId, int signedAppType) {
		return new Criteria(new Column("Signed_Apps", "APPLICATION_ID"), appId, 0)
				.and(new Criteria(new Column("Signed_Apps", "SIGNEDAPP_TYPE"), signedAppType, 0))
				.and(new Criteria(new Column("Signed_Apps", "SIGNEDAPP_STATUS"), ACTIVE_STATUS, 0));
	}

	private static Row activeSignedApp(Long appId, int signedAppType, int platform) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Signed_Apps"));
		query.addSelectColumn(new Column("Signed_Apps", "SIGNEDAPP_ID"));
		query.addSelectColumn(new Column("Signed_Apps", "CREATION_DATE"));
		query.setCriteria(activeCriteria(appId, signedAppType).and(new Criteria(new Column("Signed_Apps", "SIGNEDAPP_PLATFORM"), platform, 0)));
		query.addSortColumn(new SortColumn(new Column("Signed_Apps", "CREATION_DATE"), false));
		return DataAccess.get(query).getRow("Signed_Apps");
	}
}
