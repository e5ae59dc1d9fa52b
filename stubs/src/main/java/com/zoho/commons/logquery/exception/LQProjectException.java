// Stand-in for the log-query service's LQProjectException: a project that is missing or already there.
package com.zoho.commons.logquery.exception;

public class LQProjectException extends LQException {

	private static final long serialVersionUID = 1L;

	public LQProjectException(String message) {
		super(message);
	}
}
