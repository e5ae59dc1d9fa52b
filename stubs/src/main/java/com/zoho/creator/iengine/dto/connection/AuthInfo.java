// Stand-in for the platform's integration-engine AuthInfo: the auth details one user holds for a connection.
package com.zoho.creator.iengine.dto.connection;

import org.json.JSONObject;

public class AuthInfo {

	private final Long connectionId;
	private final Long userId;
	private final JSONObject authDetails;

	public AuthInfo(Long connectionId, Long userId, JSONObject authDetails) {
		this.connectionId = connectionId;
		this.userId = userId;
		this.authDetails = authDetails;
	}

	@Override
	public String toString() {
		return new JSONObject().put("connectionId", connectionId).put("userId", userId).put("authDetails", authDetails).toString();
	}
}
