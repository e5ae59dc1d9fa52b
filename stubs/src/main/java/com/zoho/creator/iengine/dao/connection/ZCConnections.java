// Stand-in for the platform's integration-engine ZCConnections: lists the account's connections (Connection_Details) by connector, context or category.
package com.zoho.creator.iengine.dao.connection;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.constants.IntegrationContext;
import com.zoho.creator.iengine.dao.service.ZCIntegService;
import com.zoho.creator.iengine.dto.connection.ConnectionBasicInfo;

import java.util.ArrayList;
import java.util.List;

public class ZCConnections {

	private static final ZCConnections INSTANCE = new ZCConnections();

	public static ZCConnections getInstance() {
		return INSTANCE;
	}

	/** The connections that use that connector version. */
	public List<ConnectionBasicInfo> fetchByConnector(Long versionId) throws DataAccessException {
		return list(ConnectionStore.is("Integration_Connector", "VERSION_ID", versionId));
	}

	/** The connections made for that task. */
	public List<ConnectionBasicInfo> fetchByContext(IntegrationContext.TaskService context) throws DataAccessException {
		return list(ConnectionStore.is(ConnectionStore.DETAILS, "CONTEXT", context.getValue()));
	}

	/** The connections made for that task to services of that category. */
	public List<ConnectionBasicInfo> fetchByCategoryPerContext(IntegrationContext.TaskService context, ZCIntegService.ServiceCategory category) throws DataAccessException {
		return list(ConnectionStore.is(ConnectionStore.DETAILS, "CONTEXT", context.getValue())
				.and(ConnectionStore.is("Integration_Service", "CATEGORY", category.getValue())));
	}

	private static List<ConnectionBasicInfo> list(Criteria criteria) throws DataAccessException {
		List<ConnectionBasicInfo> connections = new ArrayList<>();
		for (Row row : ConnectionStore.connections(criteria, true)) {
			connections.add(new ConnectionBasicInfo(row));
		}
		return connections;
	}
}
