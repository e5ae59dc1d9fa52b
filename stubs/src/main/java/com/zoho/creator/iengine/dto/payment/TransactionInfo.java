// Stand-in for the platform's integration-engine TransactionInfo: Zoho Checkout's answer about the transaction of a hosted page.
package com.zoho.creator.iengine.dto.payment;

import com.zoho.creator.iengine.handler.ResponseHandler;

import org.json.JSONObject;

public class TransactionInfo {

	private final ResponseHandler.ResponseStatus responseStatus;
	private final String decryptedHostedPageId;
	private final String transactionStatus;
	private final JSONObject transactionDataJson;

	public TransactionInfo(ResponseHandler.ResponseStatus responseStatus, String decryptedHostedPageId, String transactionStatus, JSONObject transactionDataJson) {
		this.responseStatus = responseStatus;
		this.decryptedHostedPageId = decryptedHostedPageId;
		this.transactionStatus = transactionStatus;
		this.transactionDataJson = transactionDataJson;
	}

	public ResponseHandler.ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public String getDecryptedHostedPageId() {
		return decryptedHostedPageId;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public JSONObject getTransactionDataJson() {
		return transactionDataJson;
	}
}
