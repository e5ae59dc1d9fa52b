// Stand-in for the platform's integration-engine ConnectionAuthInfo: one user's authorization of a connection (Creator_Connection_Authorization).
package com.zoho.creator.iengine.dto.connection;

import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;

import org.json.JSONObject;

public class ConnectionAuthInfo {

	private Long authorizationId;
	private Long userId;
	private Long createdBy;
	private JSONObject authInfo = new JSONObject();

	public ConnectionAuthInfo() {
	}

	/** The authorization of a Creator_Connection_Authorization row. */
	public ConnectionAuthInfo(Row row) {
		this.authorizationId = row.get("AUTHORIZATION_ID") == null ? null : ((Number) row.get("AUTHORIZATION_ID")).longValue();
		this.userId = row.get("USER_ID") == null ? null : ((Number) row.get("USER_ID")).longValue();
		this.createdBy = row.get("CREATED_BY") == null ? null : ((Number) row.get("CREATED_BY")).longValue();
		this.authInfo = ConnectionStore.json(row.get("AUTH_INFO"));
	}

	public Long getUserId() {
		return userId;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}
}
