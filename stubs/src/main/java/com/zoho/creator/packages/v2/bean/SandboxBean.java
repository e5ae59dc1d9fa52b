// Stand-in for the platform's SandboxBean: notifications about environment creation and mock (trial) publishes.
package com.zoho.creator.packages.v2.bean;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public interface SandboxBean {

	void sendIntialNotification(Long prodAppId, String scopeId, Long userId, Long zuid, Long devAppId) throws Exception;

	void mockDeploy(JSONObject packageDetails, String scopeId, Long zuid, HttpServletRequest request, Set<String> mailList) throws Exception;
}
