// Stand-in for the platform's IAMException: a failed call to the sign-in service.
package com.adventnet.iam;

public class IAMException extends Exception {

	private static final long serialVersionUID = 1L;

	public IAMException(String message) {
		super(message);
	}

	public IAMException(String message, Throwable cause) {
		super(message, cause);
	}
}
