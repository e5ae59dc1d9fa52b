// Stand-in for the log-query service's constants: how a project's logs are uploaded by default.
package com.zoho.commons.logquery.internal;

public class LQConstants {

	public enum ProjectUploadType {
		MANUAL, AUTOMATIC
	}
}
