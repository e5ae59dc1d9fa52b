// Stand-in for the log-query service's LQException: a failed log-query operation.
package com.zoho.commons.logquery.exception;

public class LQException extends Exception {

	private static final long serialVersionUID = 1L;

	public LQException(String message) {
		super(message);
	}

	public LQException(String message, Throwable cause) {
		super(message, cause);
	}
}
