// Stand-in for the log-query service's log type: a row of LQ_Log_Type.
package com.zoho.commons.logquery;

public class LogType {

	private final String name;

	LogType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
