// Stand-in for the platform's integration ZCUserConnections: the account's own connections (Connection_Details rows that are not system ones).
package com.zoho.creator.ipaas.dao.connection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;

import java.util.ArrayList;
import java.util.List;

public class ZCUserConnections {

	/** Every connection but the platform's system connections, by id. */
	public List<ConnectionBasicInfo> fetchAllConnections() throws DataAccessException {
		List<ConnectionBasicInfo> connections = new ArrayList<>();
		Criteria notSystem = new Criteria(new Column(ConnectionStore.DETAILS, "TYPE"), ZCConnection.ConnectionType.SYSTEM.getValue(), Criteria.NOT_EQUAL);
		for (Row row : ConnectionStore.connections(notSystem, false)) {
			connections.add(new ConnectionBasicInfo(row));
		}
		return connections;
	}
}
