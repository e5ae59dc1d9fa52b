// Stand-in for the platform's integration EnvironmentUtil: the production environment, the Environment row of TYPE 3.
package com.zoho.creator.ipaas.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class EnvironmentUtil {

	/** Environment.TYPE of the production environment. */
	private static final int PRODUCTION_TYPE = 3;

	/** The production environment's id, or null when the account has no environments. */
	public static Long getProductionEnvironmentId() throws DataAccessException {
		Row row = DataAccess.get("Environment", new Criteria(new Column("Environment", "TYPE"), PRODUCTION_TYPE, Criteria.EQUAL)).getRow("Environment");
		return row == null ? null : ((Number) row.get("ENVIRONMENT_ID")).longValue();
	}
}
