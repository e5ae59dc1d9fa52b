// Stand-in for the platform's integration-engine PaymentPageInfo: a Zoho Checkout payment page to create or change, and the answer to that call.
package com.zoho.creator.iengine.dto.payment;

import com.zoho.creator.iengine.handler.ResponseHandler;

public class PaymentPageInfo {

	private String paymentPageId;
	private String paymentPageTitle;
	private String description;
	private ResponseHandler.ResponseStatus responseStatus;
	private String message;

	public String getPaymentPageId() {
		return paymentPageId;
	}

	public void setPaymentPageId(String paymentPageId) {
		this.paymentPageId = paymentPageId;
	}

	public String getPaymentPageTitle() {
		return paymentPageTitle;
	}

	public void setPaymentPageTitle(String paymentPageTitle) {
		this.paymentPageTitle = paymentPageTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ResponseHandler.ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(ResponseHandler.ResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
