// Stand-in for the platform's MetaException: meta of an application could not be read or written.
package com.zoho.creator.metaobject;

public class MetaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MetaException(String message) {
		super(message);
	}

	public MetaException(String message, Throwable cause) {
		super(message, cause);
	}
}
