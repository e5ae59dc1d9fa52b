// Stand-in for the platform's integration-engine PaymentSettingInfo: Zoho Checkout's answer to a settings call.
package com.zoho.creator.iengine.dto.payment;

import com.zoho.creator.iengine.handler.ResponseHandler;

import org.json.JSONArray;

public class PaymentSettingInfo {

	private final ResponseHandler.ResponseStatus responseStatus;
	private final String message;
	private final JSONArray workflowArray;

	public PaymentSettingInfo(ResponseHandler.ResponseStatus responseStatus, String message, JSONArray workflowArray) {
		this.responseStatus = responseStatus;
		this.message = message;
		this.workflowArray = workflowArray;
	}

	public ResponseHandler.ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public String getMessage() {
		return message;
	}

	/** The checkout org's automation workflows (empty unless the call lists them). */
	public JSONArray getWorkflowArray() {
		return workflowArray;
	}
}
