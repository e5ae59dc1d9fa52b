// Stand-in for the platform's integration-engine TaskExecutor: calls a connector's API or action (the call is recorded in Stub_Calls as "Connector:<link name>") and answers from that call.
package com.zoho.creator.iengine.executor;

import com.adventnet.persistence.DataAccessException;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.iengine.dao.action.ZCIntegServiceAction;
import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.connector.ZCConnector;
import com.zoho.creator.iengine.dao.connector.ZCConnectorApi;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.dto.connection.ConnectionAuthInfo;
import com.zoho.creator.iengine.query.ServiceModuleQuery;

import org.json.JSONObject;

public class TaskExecutor {

	/** Calls the connector's API as the authorization's user. */
	public static IntegResponseInfo execute(ConnectionAuthInfo authInfo, ZCConnectorApi api, ServiceModuleQuery query, ZCConnector connector) {
		Long userId = query.getCurrentUserId() != null ? query.getCurrentUserId() : authInfo.getUserId();
		return call(connector.getLinkName(), api, query, userId);
	}

	/** Runs the connection's action through its API, as the user of the connection's primary authorization. */
	public static IntegResponseInfo execute(ZCConnection connection, ZCIntegServiceAction action, ServiceModuleQuery query) throws DataAccessException {
		ConnectionAuthInfo authInfo = connection.getPrimaryConnectedAuthorization();
		Long userId = query.getCurrentUserId() != null ? query.getCurrentUserId() : authInfo.getUserId();
		return call(connection.getConnector().getLinkName(), action.getResourceInstance(), query, userId);
	}

	/** The service answers 200 with the request it was sent, under the id of the recorded call. */
	private static IntegResponseInfo call(String connectorLinkName, ZCConnectorApi api, ServiceModuleQuery query, Long userId) {
		JSONObject payload = query.getPayload() == null ? new JSONObject() : query.getPayload();
		JSONObject request = new JSONObject();
		request.put("api", api.getApiLinkName());
		request.put("method", api.getMethod());
		request.put("url", api.getUrl());
		request.put("module", query.getModuleApiLinkName());
		request.put("payload", payload);
		request.put("runtimeInputs", query.getRunTimeInputs() == null ? new JSONObject() : query.getRunTimeInputs());
		request.put("context", query.getContext());
		request.put("userId", userId);
		// Recorded as a connector call, so that no stand-in reads it as a call of its own service (such as a payment).
		long callId = CallRecorder.record("Connector:" + connectorLinkName, api.getApiLinkName(), request.toString());
		String data = new JSONObject().put("callId", callId).put("request", request).toString();
		JSONObject headers = new JSONObject().put("X-Call-Id", String.valueOf(callId)).put("Content-Type", "application/json");
		return new IntegResponseInfo(200, data, headers, data, payload);
	}
}
