// Stand-in for the platform's integration-engine ResponseHandler: the outcome an integrator reports for a call to an outside service.
package com.zoho.creator.iengine.handler;

public class ResponseHandler {

	public enum ResponseStatus {
		SUCCESS, FAILURE
	}
}
