// Stand-in for the platform's integration DevZoneConnectionUtil: Developer Zone connections and the installed apps that took them over.
package com.zoho.creator.ipaas.reference;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dao.connection.ZCConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevZoneConnectionUtil {

	/** The connections the developer scope shared, each with the installed app it belongs to (when it was migrated to one). */
	public static JSONObject fetchReferences(String developerScopeId) throws DataAccessException {
		JSONArray references = new JSONArray();
		for (Row row : ConnectionStore.connections(ConnectionStore.is(ConnectionStore.DETAILS, "SHARED_BY", developerScopeId), false)) {
			JSONObject reference = new JSONObject();
			reference.put("connectionId", String.valueOf(row.get("CONNECTION_ID")));
			reference.put("linkName", row.get("LINK_NAME"));
			reference.put("displayName", row.get("DISPLAY_NAME"));
			if (row.get("INSTALLED_APP_ID") != null) {
				reference.put("installedAppId", String.valueOf(row.get("INSTALLED_APP_ID")));
			}
			references.put(reference);
		}
		return new JSONObject().put("developerScopeId", developerScopeId).put("references", references);
	}

	/** Makes the connection the installed app's own, under its original link name; an unknown connection throws IllegalArgumentException. */
	public static void migrateToInstalledConnection(Long connectionId, Long installedAppId, String originalLinkName) throws DataAccessException {
		ZCConnection.getInstance(connectionId);
		UpdateQuery update = new UpdateQueryImpl(ConnectionStore.DETAILS);
		update.setUpdateColumn("INSTALLED_APP_ID", installedAppId);
		update.setUpdateColumn("LINK_NAME", originalLinkName);
		update.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
		update.setCriteria(ConnectionStore.is(ConnectionStore.DETAILS, "CONNECTION_ID", connectionId));
		DataAccess.update(update);
	}
}
