// Stand-in for the platform's integration-engine ServiceModuleQuery: the request one call to an outside service is made with.
package com.zoho.creator.iengine.query;

import com.zoho.creator.iengine.dao.connection.ZCConnection;

import org.json.JSONObject;

public class ServiceModuleQuery {

	private boolean logNeeded = true;
	private JSONObject runTimeInputs;
	private int context;
	private JSONObject payload;
	private boolean transformResponse = true;
	private ZCConnection connection;
	private Long currentUserId;
	private String moduleApiLinkName;

	public void setLogNeeded(boolean logNeeded) {
		this.logNeeded = logNeeded;
	}

	public JSONObject getRunTimeInputs() {
		return runTimeInputs;
	}

	public void setRunTimeInputs(JSONObject runTimeInputs) {
		this.runTimeInputs = runTimeInputs;
	}

	public int getContext() {
		return context;
	}

	public void setContext(int context) {
		this.context = context;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public void setPayload(JSONObject payload) {
		this.payload = payload;
	}

	/** Whether the answer is to be transformed to the platform's shape. */
	public void transformResponse(boolean transformResponse) {
		this.transformResponse = transformResponse;
	}

	public void setConnection(ZCConnection connection) {
		this.connection = connection;
	}

	public Long getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(Long currentUserId) {
		this.currentUserId = currentUserId;
	}

	public String getModuleApiLinkName() {
		return moduleApiLinkName;
	}

	public void setModuleApiLinkName(String moduleApiLinkName) {
		this.moduleApiLinkName = moduleApiLinkName;
	}
}
