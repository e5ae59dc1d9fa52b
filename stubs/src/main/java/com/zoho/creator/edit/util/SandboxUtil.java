// Stand-in for the platform's SandboxUtil: a production app's sandbox, from the Sandbox table.
package com.zoho.creator.edit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class SandboxUtil {

	/** The production app of a sandbox app. */
	public static Long getProductionAppId(Long sandboxAppId) throws DataAccessException {
		Row row = DataAccess.get("Sandbox", new Criteria(new Column("Sandbox", "SANDBOX_APPLICATION_ID"), sandboxAppId, 0)).getRow("Sandbox");
		if (row == null) {
			throw new DataAccessException("Application " + sandboxAppId + " is not a sandbox app");
		}
		return (Long) row.get("APPLICATION_ID");
	}

	/** Whether the production app has a sandbox. */
	public static boolean isSandboxExist(Long appId) throws DataAccessException {
		return !DataAccess.get("Sandbox", new Criteria(new Column("Sandbox", "APPLICATION_ID"), appId, 0)).isEmpty();
	}
}
