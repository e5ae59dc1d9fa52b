// Stand-in for the platform's hybrid deployment util: which apps have hybrid deployment on (Hybrid_Deployment_Apps rows).
package com.zoho.creator.hybriddeployment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class HDUtil {

	/** Those of the apps that have hybrid deployment enabled. */
	public static Set<Long> getAppHybridDeploymentEnabledApps(Set<Long> appIds) throws DataAccessException {
		Iterator<Row> rows = DataAccess.get("Hybrid_Deployment_Apps", new Criteria(new Column("Hybrid_Deployment_Apps", "APPLICATION_ID"), new ArrayList<>(appIds), 8))
				.getRows("Hybrid_Deployment_Apps");
		Set<Long> enabled = new LinkedHashSet<>();
		while (rows.hasNext()) {
			enabled.add((Long) rows.next().get("APPLICATION_ID"));
		}
		return enabled;
	}
}
