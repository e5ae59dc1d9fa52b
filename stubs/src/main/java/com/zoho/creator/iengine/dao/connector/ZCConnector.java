// Stand-in for the platform's integration-engine ZCConnector: a version of a service's connector (Integration_Connector), with its APIs and actions.
package com.zoho.creator.iengine.dao.connector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.action.ZCIntegServiceAction;
import com.zoho.creator.iengine.dao.service.ZCIntegService;

public class ZCConnector {

	private final Row row;

	public ZCConnector(Row row) {
		this.row = row;
	}

	/** The latest version of the connector of that link name; an unknown one throws IllegalArgumentException. */
	public static ZCConnector getInstance(ZCIntegService.ProvisionType provisionType, String linkName) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Integration_Connector"));
		query.addSelectColumn(new Column("Integration_Connector", "*"));
		query.addJoin(new Join("Integration_Connector", "Integration_Service", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Integration_Connector", "LINK_NAME"), linkName, Criteria.EQUAL)
				.and(new Criteria(new Column("Integration_Service", "PROVISION_TYPE"), provisionType.getValue(), Criteria.EQUAL)));
		query.addSortColumn(new SortColumn("Integration_Connector", "VERSION_ID", false));
		Row row = DataAccess.get(query).getRow("Integration_Connector");
		if (row == null) {
			throw new IllegalArgumentException("No " + provisionType + " connector " + linkName);
		}
		return new ZCConnector(row);
	}

	public Long getVersionId() {
		return ((Number) row.get("VERSION_ID")).longValue();
	}

	public String getLinkName() {
		return (String) row.get("LINK_NAME");
	}

	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}

	/** The connector's API of that id; one of another connector, or none, throws IllegalArgumentException. */
	public ZCConnectorApi getAPIInstance(Long apiId) throws DataAccessException {
		Row api = DataAccess.get("Connector_Api", new Criteria(new Column("Connector_Api", "API_ID"), apiId, Criteria.EQUAL)
				.and(new Criteria(new Column("Connector_Api", "VERSION_ID"), getVersionId(), Criteria.EQUAL))).getRow("Connector_Api");
		if (api == null) {
			throw new IllegalArgumentException("The connector " + getLinkName() + " has no API " + apiId);
		}
		return new ZCConnectorApi(api);
	}

	/** The connector's action of that link name, with the API it calls; an unknown one throws IllegalArgumentException. */
	public ZCIntegServiceAction getActionInstance(String actionName) throws DataAccessException {
		Row action = DataAccess.get("Connector_Action", new Criteria(new Column("Connector_Action", "LINK_NAME"), actionName, Criteria.EQUAL)
				.and(new Criteria(new Column("Connector_Action", "VERSION_ID"), getVersionId(), Criteria.EQUAL))).getRow("Connector_Action");
		if (action == null) {
			throw new IllegalArgumentException("The connector " + getLinkName() + " has no action " + actionName);
		}
		return new ZCIntegServiceAction(action, getAPIInstance(((Number) action.get("API_ID")).longValue()));
	}
}
