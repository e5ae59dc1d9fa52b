// Stand-in for the platform's integration-engine ConnectionInfo: what a connection is to be created or changed with.
package com.zoho.creator.iengine.dto.connection;

import com.zoho.creator.iengine.dao.connection.ZCConnection;
import com.zoho.creator.iengine.dao.service.ZCIntegService;

import org.json.JSONObject;

public class ConnectionInfo {

	private final ZCConnection.ConnectionType type;
	private Long connectionId;
	private Long environmentId;
	private JSONObject configParams;
	private ZCIntegService integService;
	private String displayName;
	private String linkName;
	private Long createdBy;
	private Long owner;
	private Long modifiedBy;
	private String sharedBy;
	private ConnectionAuthInfo connectionAuthInfo;

	public ConnectionInfo() {
		this(null);
	}

	public ConnectionInfo(ZCConnection.ConnectionType type) {
		this.type = type;
	}

	public ZCConnection.ConnectionType getType() {
		return type;
	}

	public Long getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(Long connectionId) {
		this.connectionId = connectionId;
	}

	public Long getEnvironmentId() {
		return environmentId;
	}

	public void setEnvironmentId(Long environmentId) {
		this.environmentId = environmentId;
	}

	public JSONObject getConfigParams() {
		return configParams;
	}

	public void setConfigParams(JSONObject configParams) {
		this.configParams = configParams;
	}

	public ZCIntegService getIntegService() {
		return integService;
	}

	public void setIntegService(ZCIntegService integService) {
		this.integService = integService;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Long getOwner() {
		return owner;
	}

	public void setOwner(Long owner) {
		this.owner = owner;
	}

	public Long getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(Long modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public ConnectionAuthInfo getConnectionAuthInfo() {
		return connectionAuthInfo;
	}

	public void setConnectionAuthInfo(ConnectionAuthInfo connectionAuthInfo) {
		this.connectionAuthInfo = connectionAuthInfo;
	}
}
