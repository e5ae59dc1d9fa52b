// Stand-in for the platform's UpdatePlanBean: changes the account's feature switches and named plan limits.
package com.zoho.creator.pricing;

import com.adventnet.persistence.DataAccessException;

import java.util.Map;

public interface UpdatePlanBean {

	/** Sets each feature id's usage mode (ZC_Feature_UsageMode), adding the rows that are missing. */
	void updateFeature(Map<Integer, Integer> featureMap) throws DataAccessException;

	/** Sets the maximum of the named limit (ZCUsage_Pro_Limit). */
	void updateZCUsageProMaxlimit(String limitName, long maxLimit) throws DataAccessException;
}
