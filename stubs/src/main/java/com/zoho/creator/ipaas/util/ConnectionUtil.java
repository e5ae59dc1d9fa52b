// Stand-in for the platform's integration ConnectionUtil: creates connections, changes their config params and unlinks system integrations, in the connection tables.
package com.zoho.creator.ipaas.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.iengine.constants.Connections;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dto.connection.ConnectionInfo;

import org.json.JSONObject;

public class ConnectionUtil {

	/**
	 * The id of the connection of the info's link name, created when there is none: on the latest connector of the
	 * info's service, with its config params in the production environment and, when the info has one, an
	 * authorization that holds no auth info yet. With updateIfExists, an existing connection takes the config params.
	 */
	public static Long createIfNotExist(ConnectionInfo connectionInfo, boolean updateIfExists) throws DataAccessException {
		Criteria sameLinkName = ConnectionStore.is(ConnectionStore.DETAILS, "LINK_NAME", connectionInfo.getLinkName());
		Row existing = ConnectionStore.connection(sameLinkName);
		if (existing != null) {
			Long connectionId = ((Number) existing.get("CONNECTION_ID")).longValue();
			if (updateIfExists && connectionInfo.getConfigParams() != null) {
				connectionInfo.setConnectionId(connectionId);
				connectionInfo.setEnvironmentId(EnvironmentUtil.getProductionEnvironmentId());
				updateConfigParam(connectionInfo, true);
			}
			return connectionId;
		}
		Long versionId = latestVersionId(connectionInfo.getIntegService().getServiceId());
		Row connectedService = DataAccess.get("Connected_Service", ConnectionStore.is("Connected_Service", "VERSION_ID", versionId)).getRow("Connected_Service");
		if (connectedService == null) {
			connectedService = new Row("Connected_Service");
			connectedService.set("VERSION_ID", versionId);
			insert(connectedService);
		}
		Row configuration = new Row("Connector_Configuration");
		configuration.set("CONNECTED_SERVICE_ID", connectedService.get("CONNECTED_SERVICE_ID"));
		insert(configuration);

		long now = System.currentTimeMillis();
		Row connection = new Row(ConnectionStore.DETAILS);
		connection.set("CONNECTOR_CONFIG_ID", configuration.get("CONNECTOR_CONFIG_ID"));
		connection.set("TYPE", connectionInfo.getType() == null ? null : connectionInfo.getType().getValue());
		connection.set("LINK_NAME", connectionInfo.getLinkName());
		connection.set("DISPLAY_NAME", connectionInfo.getDisplayName());
		connection.set("IS_ENABLED", true);
		connection.set("CREATED_BY", connectionInfo.getCreatedBy());
		connection.set("OWNER", connectionInfo.getOwner());
		connection.set("MODIFIED_BY", connectionInfo.getModifiedBy());
		connection.set("SHARED_BY", connectionInfo.getSharedBy());
		connection.set("CREATED_TIME", now);
		connection.set("MODIFIED_TIME", now);
		insert(connection);
		Long connectionId = ((Number) connection.get("CONNECTION_ID")).longValue();

		DataObject dataObject = DataAccess.constructDataObject();
		Row environment = new Row(ConnectionStore.ENVIRONMENT);
		environment.set("CONNECTION_ID", connectionId);
		environment.set("ENVIRONMENT_ID", EnvironmentUtil.getProductionEnvironmentId());
		environment.set("CONFIGURATION_PARAMS", connectionInfo.getConfigParams() == null ? new JSONObject().toString() : connectionInfo.getConfigParams().toString());
		dataObject.addRow(environment);
		if (connectionInfo.getConnectionAuthInfo() != null) {
			Row authorization = new Row(ConnectionStore.AUTHORIZATION);
			authorization.set("CONNECTION_ID", connectionId);
			authorization.set("USER_ID", connectionInfo.getConnectionAuthInfo().getCreatedBy());
			authorization.set("CREATED_BY", connectionInfo.getConnectionAuthInfo().getCreatedBy());
			authorization.set("CREATED_TIME", now);
			dataObject.addRow(authorization);
		}
		DataAccess.update(dataObject);
		return connectionId;
	}

	/**
	 * Sets the connection's config params in the info's environment (the environment row is added when missing):
	 * replace puts the info's params in place of the stored ones, otherwise they are merged over them.
	 */
	public static void updateConfigParam(ConnectionInfo connectionInfo, boolean replace) throws DataAccessException {
		ZCConnection.getInstance(connectionInfo.getConnectionId());
		Criteria environmentCriteria = ConnectionStore.is(ConnectionStore.ENVIRONMENT, "CONNECTION_ID", connectionInfo.getConnectionId())
				.and(ConnectionStore.is(ConnectionStore.ENVIRONMENT, "ENVIRONMENT_ID", connectionInfo.getEnvironmentId()));
		DataObject dataObject = DataAccess.get(ConnectionStore.ENVIRONMENT, environmentCriteria);
		Row row = dataObject.getRow(ConnectionStore.ENVIRONMENT);
		JSONObject params = connectionInfo.getConfigParams() == null ? new JSONObject() : connectionInfo.getConfigParams();
		if (row == null) {
			row = new Row(ConnectionStore.ENVIRONMENT);
			row.set("CONNECTION_ID", connectionInfo.getConnectionId());
			row.set("ENVIRONMENT_ID", connectionInfo.getEnvironmentId());
			row.set("CONFIGURATION_PARAMS", params.toString());
			dataObject.addRow(row);
		} else {
			JSONObject stored = replace ? new JSONObject() : ConnectionStore.json(row.get("CONFIGURATION_PARAMS"));
			for (String key : params.keySet()) {
				stored.put(key, params.get(key));
			}
			row.set("CONFIGURATION_PARAMS", stored.toString());
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
	}

	/** Revokes the system integration's authorization at its service and clears the auth info of its connection. */
	public static void unlinkSystemIntegration(Connections.SystemIntegration systemIntegration) throws DataAccessException {
		ZCConnection connection = ZCConnection.getInstance(systemIntegration.getSystemService());
		if (connection == null) {
			throw new IllegalArgumentException("No system connection for " + systemIntegration);
		}
		CallRecorder.record(systemIntegration.getSystemService().getServiceLinkName(), "revokeAuthorization", connection.getConnectionId());
		UpdateQuery update = new UpdateQueryImpl(ConnectionStore.AUTHORIZATION);
		update.setUpdateColumn("AUTH_INFO", null);
		update.setCriteria(ConnectionStore.is(ConnectionStore.AUTHORIZATION, "CONNECTION_ID", connection.getConnectionId()));
		DataAccess.update(update);
	}

	private static Long latestVersionId(Long serviceId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Integration_Connector"));
		query.addSelectColumn(new Column("Integration_Connector", "VERSION_ID"));
		query.setCriteria(ConnectionStore.is("Integration_Connector", "SERVICE_ID", serviceId));
		query.addSortColumn(new SortColumn("Integration_Connector", "VERSION_ID", false));
		Row row = DataAccess.get(query).getRow("Integration_Connector");
		if (row == null) {
			throw new IllegalArgumentException("The service " + serviceId + " has no connector");
		}
		return ((Number) row.get("VERSION_ID")).longValue();
	}

	private static void insert(Row row) throws DataAccessException {
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.update(dataObject);
	}
}
