// Stand-in for the platform's integration-engine ZCIntegServiceAction: an action of a connector (Connector_Action), run through one of its APIs.
package com.zoho.creator.iengine.dao.action;

import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connector.ZCConnectorApi;

public class ZCIntegServiceAction {

	private final Row row;
	private final ZCConnectorApi resource;

	public ZCIntegServiceAction(Row row, ZCConnectorApi resource) {
		this.row = row;
		this.resource = resource;
	}

	/** The API the action calls. */
	public ZCConnectorApi getResourceInstance() {
		return resource;
	}
}
