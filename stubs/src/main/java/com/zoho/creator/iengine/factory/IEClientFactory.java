// Stand-in for the platform's integration-engine IEClientFactory: the client's service info, the URLs outside services call back on this server (admintools.server.url).
package com.zoho.creator.iengine.factory;

import com.zoho.appcreator.stubs.StubSettings;

public class IEClientFactory {

	private static final IEClientFactory INSTANCE = new IEClientFactory();

	public static IEClientFactory getInstance() {
		return INSTANCE;
	}

	public ClientServiceInfo getClientServiceInfo() {
		return new ClientServiceInfo(StubSettings.get("admintools.server.url", "http://localhost:8080"));
	}

	/** The client service's call-back URLs under its server URL. */
	public static class ClientServiceInfo {

		private final String serverUrl;

		ClientServiceInfo(String serverUrl) {
			this.serverUrl = serverUrl;
		}

		/** Where Zoho Checkout posts the payments of the app's forms. */
		public String getCheckoutWebhookUrl(String scopeId, String appLinkName) {
			return serverUrl + "/api/v2/" + scopeId + "/" + appLinkName + "/checkout/webhook";
		}
	}
}
