// Stand-in for the platform's IAMIntegrator: hands out the sign-in service's client-portal API for a portal.
package com.zoho.creator.authz.integrator;

import com.zoho.creator.authz.iam.IAMClientPortal;

public class IAMIntegrator {

	private static final IAMIntegrator INSTANCE = new IAMIntegrator();

	public static IAMIntegrator getInstance() {
		return INSTANCE;
	}

	public IAMClientPortal getClientPortal(Long iamPortalId, Long zohoSpaceId) {
		return new IAMClientPortal(iamPortalId, zohoSpaceId);
	}
}
