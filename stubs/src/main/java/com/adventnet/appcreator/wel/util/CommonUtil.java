// Stand-in for the platform's CommonUtil: the display name of an application's workflow (App_Workflows row).
package com.adventnet.appcreator.wel.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class CommonUtil {

	/** The name of the app's workflow with that id; throws when there is none. */
	public static String getAppWorkflowName(Long appId, Long workflowId) throws DataAccessException {
		Row row = DataAccess.get("App_Workflows", new Criteria(new Column("App_Workflows", "APPLICATION_ID"), appId, 0)
				.and(new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, 0))).getRow("App_Workflows");
		if (row == null) {
			throw new DataAccessException("No workflow " + workflowId + " in application " + appId);
		}
		return (String) row.get("NAME");
	}
}
