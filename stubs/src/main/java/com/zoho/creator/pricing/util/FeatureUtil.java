// Stand-in for the platform's FeatureUtil: the account's feature switches, read from ZC_Feature_UsageMode.
package com.zoho.creator.pricing.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Date;

public class FeatureUtil {

	/** Whether the account has a ZC_Feature_UsageMode row for the feature, whatever its usage mode. */
	public static boolean isEntryAvailable(int featureId) {
		return featureRow(featureId) != null;
	}

	/**
	 * Whether the feature is on: its row has a usage mode other than 0 and, for a feature with a start or end date,
	 * the current time lies between them.
	 */
	public static boolean isFeatureEnabled(int featureId) {
		Row row = featureRow(featureId);
		if (row == null || row.get("USAGE_MODE") == null || ((Number) row.get("USAGE_MODE")).intValue() == 0) {
			return false;
		}
		long now = System.currentTimeMillis();
		Date start = (Date) row.get("START_DATE");
		Date end = (Date) row.get("END_DATE");
		return (start == null || start.getTime() <= now) && (end == null || end.getTime() >= now);
	}

	private static Row featureRow(int featureId) {
		try {
			return DataAccess.get("ZC_Feature_UsageMode", new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), featureId, 0))
					.getRow("ZC_Feature_UsageMode");
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
