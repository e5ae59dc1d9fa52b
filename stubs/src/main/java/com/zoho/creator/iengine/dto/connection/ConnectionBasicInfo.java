// Stand-in for the platform's integration-engine ConnectionBasicInfo: a connection as lists show it, from its Connection_Details row.
package com.zoho.creator.iengine.dto.connection;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dao.connector.ZCConnector;

import org.json.JSONObject;

public class ConnectionBasicInfo {

	private final Row row;

	public ConnectionBasicInfo(Row row) {
		this.row = row;
	}

	public Long getConnectionId() {
		return ((Number) row.get("CONNECTION_ID")).longValue();
	}

	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}

	public String getLinkName() {
		return (String) row.get("LINK_NAME");
	}

	public boolean isEnabled() {
		Object enabled = row.get("IS_ENABLED");
		return enabled instanceof Boolean ? (Boolean) enabled : enabled != null && ((Number) enabled).intValue() != 0;
	}

	/** Whether some user has authorized the connection. */
	public boolean isConnected() throws DataAccessException {
		return ConnectionStore.primaryAuthorization(getConnectionId()) != null;
	}

	public ZCConnector getConnector() throws DataAccessException {
		return ConnectionStore.connector(row);
	}

	/** The connection as JSON; withConfigParams adds its config params. */
	public JSONObject getJSON(boolean withConfigParams) throws DataAccessException {
		JSONObject json = new JSONObject();
		json.put("id", String.valueOf(getConnectionId()));
		json.put("linkName", getLinkName());
		json.put("displayName", getDisplayName());
		json.put("type", row.get("TYPE"));
		json.put("connector", getConnector().getLinkName());
		json.put("isEnabled", isEnabled());
		json.put("isConnected", isConnected());
		if (withConfigParams) {
			json.put("configParams", ConnectionStore.configParams(getConnectionId()));
		}
		return json;
	}
}
