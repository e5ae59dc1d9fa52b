// Stand-in for the platform's MetricsTrackingPreferenceResource: the account's choice to have usage metrics tracked (Metrics_Tracking_Preference row).
package com.zoho.creator.framework.handlers.orgs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;

public class MetricsTrackingPreferenceResource {

	/** Stores the current scope's preference and returns it as stored. */
	public static Boolean setMetricsTrackingPreference(boolean preference) throws DataAccessException {
		long scopeId = StubSettings.currentScopeId();
		Criteria ofScope = new Criteria(new Column("Metrics_Tracking_Preference", "SCOPE_ID"), scopeId, 0);
		DataObject dataObject = DataAccess.get("Metrics_Tracking_Preference", ofScope);
		Row row = dataObject.getRow("Metrics_Tracking_Preference");
		if (row == null) {
			row = new Row("Metrics_Tracking_Preference");
			row.set("SCOPE_ID", scopeId);
			dataObject.addRow(row);
		} else {
			dataObject.updateRow(row);
		}
		row.set("IS_ENABLED", preference);
		row.set("MODIFIED_BY", StubSettings.currentZuid());
		row.set("MODIFIED_TIME", System.currentTimeMillis());
		DataAccess.update(dataObject);
		Row stored = DataAccess.get("Metrics_Tracking_Preference", ofScope).getRow("Metrics_Tracking_Preference");
		return stored.get("IS_ENABLED") instanceof Boolean ? (Boolean) stored.get("IS_ENABLED") : ((Number) stored.get("IS_ENABLED")).intValue() != 0;
	}
}
