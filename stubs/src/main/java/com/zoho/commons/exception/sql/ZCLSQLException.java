// Stand-in for the platform's ZCLSQLException: a failed query.
package com.zoho.commons.exception.sql;

public class ZCLSQLException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZCLSQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
