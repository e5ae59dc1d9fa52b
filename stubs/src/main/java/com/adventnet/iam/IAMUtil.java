// Stand-in for the platform's IAMUtil: the current request and the sign-in ticket cache.
package com.adventnet.iam;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.appcreator.stubs.CallRecorder;

import javax.servlet.http.HttpServletRequest;

public class IAMUtil {

	/** The request this thread is serving (see SecurityUtil). */
	public static HttpServletRequest getCurrentRequest() {
		return SecurityUtil.getCurrentRequest();
	}

	/** Asks the sign-in service to drop its cached tickets for the service; the call is recorded. */
	public static void clearTicketCache(HttpServletRequest request, String serviceName) {
		CallRecorder.record("IAM", "clearTicketCache", request == null ? null : request.getRequestURI(), serviceName);
	}
}
