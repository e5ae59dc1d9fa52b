// Stand-in for the platform's MissingMetaObjectException: the application, form or other component asked for does not exist.
package com.zoho.creator.metaobject;

public class MissingMetaObjectException extends MetaException {

	private static final long serialVersionUID = 1L;

	public MissingMetaObjectException(String message) {
		super(message);
	}
}
