// Stand-in for the platform's AppEnvironmentsMeta: a production app's apps in each environment, from App_Environment.
package com.zoho.creator.environment.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppEnvironmentsMeta {

	private final Long prodAppId;
	private final Map<Long, Long> appIdByEnvironmentId = new HashMap<>();

	/** Reads the App_Environment rows whose BASE_APPLICATION_ID is the production app. */
	public AppEnvironmentsMeta(Long prodAppId) throws DataAccessException {
		this.prodAppId = prodAppId;
		Iterator<Row> rows = DataAccess.get("App_Environment", new Criteria(new Column("App_Environment", "BASE_APPLICATION_ID"), prodAppId, 0)).getRows("App_Environment");
		while (rows.hasNext()) {
			Row row = rows.next();
			appIdByEnvironmentId.put(row.getLong("ENVIRONMENT_ID"), row.getLong("APPLICATION_ID"));
		}
	}

	/** The production app's app in that environment. */
	public Long getAppIdForEnvironment(Environment environment) {
		Long appId = appIdByEnvironmentId.get(environment.getEnvironmnetID());
		if (appId == null) {
			throw new IllegalArgumentException("Application " + prodAppId + " has no app in environment " + environment.getLinkName());
		}
		return appId;
	}
}
