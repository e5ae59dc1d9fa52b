// Not a stand-in: the connection stand-ins' reads of Connection_Details and the connector, config and authorization rows around it.
package com.zoho.creator.iengine.dao.connection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.ipaas.util.EnvironmentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ConnectionStore {

	public static final String DETAILS = "Connection_Details";
	public static final String AUTHORIZATION = "Creator_Connection_Authorization";
	public static final String ENVIRONMENT = "Connection_Environment";

	private ConnectionStore() {
	}

	public static Criteria is(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, Criteria.EQUAL);
	}

	/**
	 * Connection_Details rows meeting the criteria, by CONNECTION_ID. With withConnector, only connections whose
	 * connector is known, and the criteria may name Integration_Connector and Integration_Service columns.
	 */
	public static List<Row> connections(Criteria criteria, boolean withConnector) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table(DETAILS));
		query.addSelectColumn(new Column(DETAILS, "*"));
		if (withConnector) {
			query.addJoin(new Join(DETAILS, "Connector_Configuration", new String[] { "CONNECTOR_CONFIG_ID" }, new String[] { "CONNECTOR_CONFIG_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Connector_Configuration", "Connected_Service", new String[] { "CONNECTED_SERVICE_ID" }, new String[] { "CONNECTED_SERVICE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Connected_Service", "Integration_Connector", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Integration_Connector", "Integration_Service", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, Join.INNER_JOIN));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(DETAILS, "CONNECTION_ID", true));
		return rows(DataAccess.get(query), DETAILS);
	}

	/** The first connection meeting the criteria, or null. */
	public static Row connection(Criteria criteria) throws DataAccessException {
		List<Row> rows = connections(criteria, false);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The connector the connection uses, through its configuration and connected service. */
	public static ZCConnector connector(Row connection) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Connector_Configuration"));
		query.addSelectColumn(new Column("Integration_Connector", "*"));
		query.addJoin(new Join("Connector_Configuration", "Connected_Service", new String[] { "CONNECTED_SERVICE_ID" }, new String[] { "CONNECTED_SERVICE_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Connected_Service", "Integration_Connector", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, Join.INNER_JOIN));
		query.setCriteria(is("Connector_Configuration", "CONNECTOR_CONFIG_ID", connection.get("CONNECTOR_CONFIG_ID")));
		Row row = DataAccess.get(query).getRow("Integration_Connector");
		if (row == null) {
			throw new IllegalStateException("No connector for the connection " + connection.get("LINK_NAME"));
		}
		return new ZCConnector(row);
	}

	/** The connection's authorizations, oldest first. */
	public static List<Row> authorizations(Object connectionId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table(AUTHORIZATION));
		query.addSelectColumn(new Column(AUTHORIZATION, "*"));
		query.setCriteria(is(AUTHORIZATION, "CONNECTION_ID", connectionId));
		query.addSortColumn(new SortColumn(AUTHORIZATION, "AUTHORIZATION_ID", true));
		return rows(DataAccess.get(query), AUTHORIZATION);
	}

	/** The oldest authorization that holds auth info, or null when no user has authorized the connection. */
	public static Row primaryAuthorization(Object connectionId) throws DataAccessException {
		for (Row row : authorizations(connectionId)) {
			if (json(row.get("AUTH_INFO")).length() > 0) {
				return row;
			}
		}
		return null;
	}

	/** The connection's config params in the production environment (else in its first environment row); empty when it has none. */
	public static JSONObject configParams(Object connectionId) throws DataAccessException {
		DataObject dataObject = DataAccess.get(ENVIRONMENT, is(ENVIRONMENT, "CONNECTION_ID", connectionId));
		Row row = dataObject.getRow(ENVIRONMENT, is(ENVIRONMENT, "ENVIRONMENT_ID", EnvironmentUtil.getProductionEnvironmentId()));
		if (row == null) {
			row = dataObject.getRow(ENVIRONMENT);
		}
		return row == null ? new JSONObject() : json(row.get("CONFIGURATION_PARAMS"));
	}

	/** A JSON text column as an object; empty for NULL or blank text. */
	public static JSONObject json(Object text) {
		if (text instanceof JSONObject) {
			return (JSONObject) text;
		}
		return text == null || String.valueOf(text).isBlank() ? new JSONObject() : new JSONObject(String.valueOf(text));
	}

	public static List<Row> rows(DataObject dataObject, String table) throws DataAccessException {
		List<Row> rows = new ArrayList<>();
		Iterator<Row> iterator = dataObject.getRows(table);
		while (iterator.hasNext()) {
			rows.add(iterator.next());
		}
		return rows;
	}
}
