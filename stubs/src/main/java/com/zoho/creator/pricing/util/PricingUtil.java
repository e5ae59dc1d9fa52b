// Stand-in for the platform's PricingUtil: a plan number's display name, read from the ZC_Plan catalogue.
package com.zoho.creator.pricing.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class PricingUtil {

	/** The PLAN_NAME of the plan; an unknown plan number throws IllegalArgumentException. */
	public static String getPlanName(int planNo) throws DataAccessException {
		Row plan = DataAccess.get("ZC_Plan", new Criteria(new Column("ZC_Plan", "PLAN_NO"), planNo, 0)).getRow("ZC_Plan");
		if (plan == null) {
			throw new IllegalArgumentException("No plan with number " + planNo);
		}
		return (String) plan.get("PLAN_NAME");
	}
}
