// Stand-in for the platform's integration ConnectionOperationUtil: deletes a connection with its config and authorization rows.
package com.zoho.creator.ipaas.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dao.connection.ZCConnection;

public class ConnectionOperationUtil {

	/** Deletes the connection (an unknown id throws IllegalArgumentException), and its configuration when no other connection uses it. */
	public static void deleteConnection(Long connectionId) throws DataAccessException {
		ZCConnection.getInstance(connectionId);
		Row connection = ConnectionStore.connection(ConnectionStore.is(ConnectionStore.DETAILS, "CONNECTION_ID", connectionId));
		Object configId = connection.get("CONNECTOR_CONFIG_ID");
		DataAccess.delete(ConnectionStore.is(ConnectionStore.AUTHORIZATION, "CONNECTION_ID", connectionId));
		DataAccess.delete(ConnectionStore.is(ConnectionStore.ENVIRONMENT, "CONNECTION_ID", connectionId));
		DataAccess.delete(ConnectionStore.is(ConnectionStore.DETAILS, "CONNECTION_ID", connectionId));
		if (ConnectionStore.connection(ConnectionStore.is(ConnectionStore.DETAILS, "CONNECTOR_CONFIG_ID", configId)) == null) {
			DataAccess.delete(ConnectionStore.is("Connector_Configuration", "CONNECTOR_CONFIG_ID", configId));
		}
	}
}
