// Stand-in for the platform's ZohoCreatorException: an operation refused or failed, with a message for the user.
package com.adventnet.appcreator.util;

public class ZohoCreatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZohoCreatorException(String message) {
		super(message);
	}
}
