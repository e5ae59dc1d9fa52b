// Stand-in for the platform's integration-engine SMS bridge integrator: hands SMS templates and their portal links to the SMS service (the calls are recorded in Stub_Calls).
package com.zoho.creator.iengine.integrator.smsbridge;

import com.zoho.appcreator.stubs.CallRecorder;

import java.util.Map;
import java.util.TreeMap;

public class SMSBridgeIntegrator {

	/** Sends the template to the SMS service for approval. */
	public void createTemplate(String sharedBy, Long templateId, String content, String title) {
		CallRecorder.record("SMSBridge", "createTemplate", sharedBy, templateId, title, content);
	}

	/** Tells the SMS service which template the portal (its IAM zaid) uses for what (invitation, signin, forgotpwd). */
	public void linkTemplatesToPortal(String zaid, Map<Long, String> templateIdMap) {
		CallRecorder.record("SMSBridge", "linkTemplatesToPortal", zaid, new TreeMap<>(templateIdMap));
	}
}
