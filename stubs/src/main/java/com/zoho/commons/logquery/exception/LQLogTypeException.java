// Stand-in for the log-query service's LQLogTypeException: a log type that is missing or not associated.
package com.zoho.commons.logquery.exception;

public class LQLogTypeException extends LQException {

	private static final long serialVersionUID = 1L;

	public LQLogTypeException(String message) {
		super(message);
	}
}
