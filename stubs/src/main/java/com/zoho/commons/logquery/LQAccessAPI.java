// Stand-in for the log-query service's entry point: its project and log-type managers.
package com.zoho.commons.logquery;

public class LQAccessAPI {

	public static ProjectManager getProjectManager() {
		return new ProjectManager();
	}

	public static LogTypeManager getLogTypeManager() {
		return new LogTypeManager();
	}
}
