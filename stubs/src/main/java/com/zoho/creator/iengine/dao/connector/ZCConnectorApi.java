// Stand-in for the platform's integration-engine ZCConnectorApi: one API of a connector, a Connector_Api row.
package com.zoho.creator.iengine.dao.connector;

import com.adventnet.persistence.Row;

public class ZCConnectorApi {

	private final Row row;

	public ZCConnectorApi(Row row) {
		this.row = row;
	}

	public String getApiLinkName() {
		return (String) row.get("LINK_NAME");
	}

	public String getMethod() {
		return (String) row.get("METHOD");
	}

	public String getUrl() {
		return (String) row.get("URL");
	}
}
