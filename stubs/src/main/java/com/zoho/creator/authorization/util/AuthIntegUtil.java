// Stand-in for the platform's AuthIntegUtil: asks Zoho Cloud to drop members (the call is recorded in Stub_Calls).
package com.zoho.creator.authorization.util;

import com.zoho.appcreator.stubs.CallRecorder;

import java.util.List;

public class AuthIntegUtil {

	/** Removes the accounts from the org's Zoho Cloud membership. */
	public static void removeZohoCloudMember(List<Long> zuids) {
		CallRecorder.record("ZohoCloud", "removeMember", zuids);
	}
}
