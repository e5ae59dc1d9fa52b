// Stand-in for the platform's integration-engine Zoho Checkout payment-page integrator: calls are recorded in Stub_Calls; a hosted page's transaction is unpaid unless a recorded "setTransactionStatus" call (a test's own) says otherwise.
package com.zoho.creator.iengine.integrator.zohocheckout;

import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.appcreator.stubs.RecordedCalls;
import com.zoho.creator.iengine.dto.payment.PaymentPageInfo;
import com.zoho.creator.iengine.dto.payment.TransactionInfo;
import com.zoho.creator.iengine.handler.ResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class PaymentPageIntegrator {

	private static final String SERVICE = "ZohoCheckout";
	/** What Zoho Checkout reports for a hosted page nobody has paid. */
	private static final String UNPAID = "unpaid";
	private static final PaymentPageIntegrator INSTANCE = new PaymentPageIntegrator();

	public static PaymentPageIntegrator getInstance() {
		return INSTANCE;
	}

	/** Changes the payment page of that id, or creates one (its id = the id of the recorded call) when no id is given. */
	public PaymentPageInfo createUpdatePaymentPage(PaymentPageInfo paymentPageInfo, String paymentPageId) {
		long callId = CallRecorder.record(SERVICE, "createUpdatePaymentPage", paymentPageId, paymentPageInfo.getPaymentPageTitle(), paymentPageInfo.getDescription());
		boolean isNew = paymentPageId == null || paymentPageId.isEmpty();
		PaymentPageInfo answer = new PaymentPageInfo();
		answer.setPaymentPageId(isNew ? String.valueOf(callId) : paymentPageId);
		answer.setPaymentPageTitle(paymentPageInfo.getPaymentPageTitle());
		answer.setDescription(paymentPageInfo.getDescription());
		answer.setResponseStatus(ResponseHandler.ResponseStatus.SUCCESS);
		answer.setMessage("Payment page " + answer.getPaymentPageId() + (isNew ? " created" : " updated"));
		return answer;
	}

	/** The transaction of the hosted page: unpaid, unless the latest recorded ("ZohoCheckout", "setTransactionStatus", id, status) call set a status. */
	public TransactionInfo getTransactionDetails(String hostedPageId) {
		CallRecorder.record(SERVICE, "getTransactionDetails", hostedPageId);
		Row set = RecordedCalls.latest(SERVICE, "setTransactionStatus", hostedPageId);
		List<String> args = set == null ? null : RecordedCalls.args(set);
		String status = args != null && args.size() > 1 ? args.get(1) : UNPAID;
		JSONObject data = new JSONObject().put("hosted_page_id", hostedPageId).put("status", status);
		return new TransactionInfo(ResponseHandler.ResponseStatus.SUCCESS, hostedPageId, status, data);
	}
}
