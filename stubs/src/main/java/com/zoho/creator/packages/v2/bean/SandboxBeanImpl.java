// Stand-in for the platform's SandboxBean implementation: records its notifications and checks a publish without doing it.
package com.zoho.creator.packages.v2.bean;

import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.packages.v2.action.SandboxAction;

import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SandboxBeanImpl implements SandboxBean {

	/** Tells the user that the production app's development app is being created (a recorded notification). */
	@Override
	public void sendIntialNotification(Long prodAppId, String scopeId, Long userId, Long zuid, Long devAppId) {
		CallRecorder.record("Notification", "sendIntialNotification", prodAppId, scopeId, userId, zuid, devAppId);
	}

	/**
	 * Checks the publish of packageDetails {"appversions": [{"applinkname", "patchlist", "patchlistcode"}]} as
	 * SandboxAction.serverValidation does, publishing nothing: the result is the request attribute "mockPublishResult"
	 * and is mailed (recorded) to the mail list.
	 */
	@Override
	public void mockDeploy(JSONObject packageDetails, String scopeId, Long zuid, HttpServletRequest request, Set<String> mailList) throws Exception {
		JSONArray appVersions = packageDetails.getJSONArray("appversions");
		JSONArray modifiedApps = new JSONArray();
		for (int i = 0; i < appVersions.length(); i++) {
			modifiedApps.put(appVersions.getJSONObject(i).getString("applinkname"));
		}
		JSONObject result = SandboxAction.serverValidation(appVersions, modifiedApps, null);
		request.setAttribute("mockPublishResult", result);
		CallRecorder.record("Mail", "sendMockPublishMail", new TreeSet<>(mailList), scopeId, zuid, result.getString("status"));
	}
}
