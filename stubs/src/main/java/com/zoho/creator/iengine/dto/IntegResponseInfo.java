// Stand-in for the platform's integration-engine IntegResponseInfo: what an outside service answered to a call.
package com.zoho.creator.iengine.dto;

import org.json.JSONObject;

public class IntegResponseInfo {

	private final int statusCode;
	private final String data;
	private final JSONObject responseHeaders;
	private final String rawResponse;
	private final JSONObject transformedPayload;

	public IntegResponseInfo(int statusCode, String data, JSONObject responseHeaders, String rawResponse, JSONObject transformedPayload) {
		this.statusCode = statusCode;
		this.data = data;
		this.responseHeaders = responseHeaders;
		this.rawResponse = rawResponse;
		this.transformedPayload = transformedPayload;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** The answer's body (JSON text). */
	public String getData() {
		return data;
	}

	public JSONObject getResponseHeaders() {
		return responseHeaders;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	/** The request payload as it was sent, after the connector's transformation. */
	public JSONObject getTransformedPayload() {
		return transformedPayload;
	}
}
