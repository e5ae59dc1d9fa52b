// Stand-in for the platform's integration-engine ZCConnection: a connection (Connection_Details) with its connector, config params and authorizations.
package com.zoho.creator.iengine.dao.connection;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dto.connection.AuthInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionAuthInfo;

import org.json.JSONObject;

public class ZCConnection {

	/** Connection_Details.TYPE. */
	public enum ConnectionType {
		SYSTEM(2);

		private final int value;

		ConnectionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private final Row row;

	public ZCConnection(Row row) {
		this.row = row;
	}

	/** The system service's connection, or null when the platform has none. */
	public static ZCConnection getInstance(Connections.SystemService systemService) throws DataAccessException {
		if (systemService == null) {
			return null;
		}
		Row row = ConnectionStore.connection(ConnectionStore.is(ConnectionStore.DETAILS, "LINK_NAME", systemService.getConnectionLinkName())
				.and(ConnectionStore.is(ConnectionStore.DETAILS, "TYPE", ConnectionType.SYSTEM.getValue())));
		return row == null ? null : new ZCConnection(row);
	}

	/** The connection of that link name; an unknown one throws IllegalArgumentException. */
	public static ZCConnection getInstance(String linkName) throws DataAccessException {
		Row row = ConnectionStore.connection(ConnectionStore.is(ConnectionStore.DETAILS, "LINK_NAME", linkName));
		if (row == null) {
			throw new IllegalArgumentException("No connection " + linkName);
		}
		return new ZCConnection(row);
	}

	/** The connection of that id; an unknown one throws IllegalArgumentException. */
	public static ZCConnection getInstance(Long connectionId) throws DataAccessException {
		Row row = ConnectionStore.connection(ConnectionStore.is(ConnectionStore.DETAILS, "CONNECTION_ID", connectionId));
		if (row == null) {
			throw new IllegalArgumentException("No connection " + connectionId);
		}
		return new ZCConnection(row);
	}

	public Long getConnectionId() {
		return ((Number) row.get("CONNECTION_ID")).longValue();
	}

	public String getLinkName() {
		return (String) row.get("LINK_NAME");
	}

	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}

	public ZCConnector getConnector() throws DataAccessException {
		return ConnectionStore.connector(row);
	}

	/** The connection's config params in the production environment; empty when it has none. */
	public JSONObject getConfigParams() throws DataAccessException {
		return ConnectionStore.configParams(getConnectionId());
	}

	/** Whether some user has authorized the connection. */
	public boolean isConnected() throws DataAccessException {
		return ConnectionStore.primaryAuthorization(getConnectionId()) != null;
	}

	/** The oldest authorization that holds auth info; a connection nobody has authorized throws IllegalStateException. */
	public ConnectionAuthInfo getPrimaryConnectedAuthorization() throws DataAccessException {
		Row authorization = ConnectionStore.primaryAuthorization(getConnectionId());
		if (authorization == null) {
			throw new IllegalStateException("The connection " + getLinkName() + " is not authorized");
		}
		return new ConnectionAuthInfo(authorization);
	}

	/** The auth info of the primary authorization; empty when nobody has authorized the connection. */
	public JSONObject getAuthDetails() throws DataAccessException {
		Row authorization = ConnectionStore.primaryAuthorization(getConnectionId());
		return authorization == null ? new JSONObject() : ConnectionStore.json(authorization.get("AUTH_INFO"));
	}

	/** The auth details the user holds for the connection; a user without them throws IllegalArgumentException. */
	public AuthInfo getAuthInfo(Long userId) throws DataAccessException {
		for (Row authorization : ConnectionStore.authorizations(getConnectionId())) {
			Object user = authorization.get("USER_ID");
			JSONObject details = ConnectionStore.json(authorization.get("AUTH_INFO"));
			if (user != null && userId != null && ((Number) user).longValue() == userId && details.length() > 0) {
				return new AuthInfo(getConnectionId(), userId, details);
			}
		}
		throw new IllegalArgumentException("The user " + userId + " has not authorized the connection " + getLinkName());
	}

	/** The connection as JSON, with its connector and config params. */
	public JSONObject getJSON() throws DataAccessException {
		JSONObject json = new JSONObject();
		json.put("id", String.valueOf(getConnectionId()));
		json.put("linkName", getLinkName());
		json.put("displayName", getDisplayName());
		json.put("type", row.get("TYPE"));
		json.put("connector", getConnector().getLinkName());
		json.put("isConnected", isConnected());
		json.put("configParams", getConfigParams());
		return json;
	}
}
