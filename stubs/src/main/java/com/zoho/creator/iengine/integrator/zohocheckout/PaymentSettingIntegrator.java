// Stand-in for the platform's integration-engine Zoho Checkout settings integrator: each call is recorded in Stub_Calls, and the org's webhook workflows are worked out from those calls.
package com.zoho.creator.iengine.integrator.zohocheckout;

import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.appcreator.stubs.RecordedCalls;
import com.zoho.creator.iengine.dto.payment.PaymentSettingInfo;
import com.zoho.creator.iengine.handler.ResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentSettingIntegrator {

	private static final String SERVICE = "ZohoCheckout";
	private static final PaymentSettingIntegrator INSTANCE = new PaymentSettingIntegrator();

	public static PaymentSettingIntegrator getInstance() {
		return INSTANCE;
	}

	/** Sets up the checkout org's bot user. */
	public PaymentSettingInfo configureBotUser() {
		CallRecorder.record(SERVICE, "configureBotUser");
		return new PaymentSettingInfo(ResponseHandler.ResponseStatus.SUCCESS, "Bot user configured", new JSONArray());
	}

	/**
	 * The org's automation workflows: one per webhook workflow configured so far (workflow and action id = the id of
	 * that recorded call), its instant action's URL as the latest edit of that action set it.
	 */
	public PaymentSettingInfo getAutomationDetails() {
		CallRecorder.record(SERVICE, "getAutomationDetails");
		return new PaymentSettingInfo(ResponseHandler.ResponseStatus.SUCCESS, "", workflows());
	}

	/** Adds a workflow whose instant action calls the webhook URL. */
	public PaymentSettingInfo configureWebhookWorkflow(String webhookUrl) {
		long callId = CallRecorder.record(SERVICE, "configureWebhookWorkflow", webhookUrl);
		return new PaymentSettingInfo(ResponseHandler.ResponseStatus.SUCCESS, "Webhook workflow " + callId + " configured", new JSONArray());
	}

	/** Points the instant action at the webhook URL; an action the org doesn't have fails. */
	public PaymentSettingInfo editCheckoutWebhook(String webhookUrl, String actionId) {
		CallRecorder.record(SERVICE, "editCheckoutWebhook", webhookUrl, actionId);
		JSONArray workflows = workflows();
		for (int i = 0; i < workflows.length(); i++) {
			JSONObject action = workflows.getJSONObject(i).getJSONArray("instant_actions").getJSONObject(0);
			if (action.getString("action_id").equals(actionId)) {
				return new PaymentSettingInfo(ResponseHandler.ResponseStatus.SUCCESS, "Webhook action " + actionId + " updated", new JSONArray());
			}
		}
		return new PaymentSettingInfo(ResponseHandler.ResponseStatus.FAILURE, "No webhook action " + actionId, new JSONArray());
	}

	/** Changes the checkout org's configuration (e.g. deactivate_integration). */
	public void doOrgConfigurationChanges(JSONObject params) {
		CallRecorder.record(SERVICE, "doOrgConfigurationChanges", params.toString());
	}

	private static JSONArray workflows() {
		JSONArray workflows = new JSONArray();
		for (Row call : RecordedCalls.find(SERVICE, "configureWebhookWorkflow")) {
			String id = String.valueOf(call.get("CALL_ID"));
			JSONObject action = new JSONObject().put("action_id", id).put("url", RecordedCalls.args(call).get(0));
			workflows.put(new JSONObject().put("workflow_id", id).put("instant_actions", new JSONArray().put(action)));
		}
		for (Row call : RecordedCalls.find(SERVICE, "editCheckoutWebhook")) {
			List<String> args = RecordedCalls.args(call);
			for (int i = 0; i < workflows.length(); i++) {
				JSONObject action = workflows.getJSONObject(i).getJSONArray("instant_actions").getJSONObject(0);
				if (args.size() == 2 && action.getString("action_id").equals(args.get(1))) {
					action.put("url", args.get(0));
				}
			}
		}
		return workflows;
	}
}
