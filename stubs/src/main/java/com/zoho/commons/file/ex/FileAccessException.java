// Stand-in for the platform's FileAccessException: a stored file that could not be read or written.
package com.zoho.commons.file.ex;

public class FileAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileAccessException(String message) {
		super(message);
	}

	public FileAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
