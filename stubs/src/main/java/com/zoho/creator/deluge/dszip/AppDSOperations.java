// Stand-in for the platform's AppDSOperations: the contexts in which an application's Deluge script (.ds) is generated.
package com.zoho.creator.deluge.dszip;

public class AppDSOperations {

	public enum DSExportContext {
		APP_EXPORT
	}
}
