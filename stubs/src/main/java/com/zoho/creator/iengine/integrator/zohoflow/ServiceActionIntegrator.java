// Stand-in for the platform's integration-engine Zoho Flow action integrator: asks Zoho Flow for an action config's fields (the call is recorded in Stub_Calls).
package com.zoho.creator.iengine.integrator.zohoflow;

import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.iengine.dto.IntegResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActionIntegrator {

	private final Long userId;

	private ServiceActionIntegrator(Long userId) {
		this.userId = userId;
	}

	/** The integrator acting for the user (null: for the admin user). */
	public static ServiceActionIntegrator getInstance(Long userId) {
		return new ServiceActionIntegrator(userId);
	}

	/** The fields of the action config, as the admin user sees them; Zoho Flow answers with the config and the id of the recorded call. */
	public IntegResponseInfo fetchActionFieldsBasedOnAdminUser(String configId) {
		long callId = CallRecorder.record("ZohoFlow", "fetchActionFields", configId, userId);
		String data = new JSONObject().put("configId", configId).put("callId", callId).put("fields", new JSONArray()).toString();
		return new IntegResponseInfo(200, data, new JSONObject().put("X-Call-Id", String.valueOf(callId)), data, new JSONObject());
	}
}
