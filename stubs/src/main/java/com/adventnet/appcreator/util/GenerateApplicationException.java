// Stand-in for the platform's GenerateApplicationException: generating an application's script failed; carries the root cause.
package com.adventnet.appcreator.util;

public class GenerateApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Exception rootException;

	public GenerateApplicationException(String message, Exception rootException) {
		super(message, rootException);
		this.rootException = rootException;
	}

	/** The exception that made the generation fail. */
	public Exception GetRootException() {
		return rootException;
	}
}
