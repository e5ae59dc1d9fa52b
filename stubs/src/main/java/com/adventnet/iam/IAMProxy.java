// Stand-in for the platform's IAMProxy: the entry point to the sign-in service's user and service-org APIs.
package com.adventnet.iam;

import com.zoho.appcreator.stubs.StubSettings;

public class IAMProxy {

	private static final IAMProxy INSTANCE = new IAMProxy();

	public static IAMProxy getInstance() {
		return INSTANCE;
	}

	public ServiceOrgAPI getServiceOrgAPI() {
		return new ServiceOrgAPI();
	}

	public UserAPI getUserAPI() {
		return new UserAPI();
	}

	/** The name this service signs in under (admintools.iam.service.name). */
	public String getCurrentServiceName() {
		return StubSettings.get("admintools.iam.service.name", "ZohoCreator");
	}
}
