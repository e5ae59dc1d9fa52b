// Stand-in for the platform's security filter utility: the request the current thread is serving.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

public class SecurityUtil {

	private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();

	/** The request the security filter handed to this thread, or null outside a request. */
	public static HttpServletRequest getCurrentRequest() {
		return CURRENT_REQUEST.get();
	}

	/** The security filter's part: marks the request this thread serves (null when it is done). */
	public static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			CURRENT_REQUEST.remove();
		} else {
			CURRENT_REQUEST.set(request);
		}
	}
}
