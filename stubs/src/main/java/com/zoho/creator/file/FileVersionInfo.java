// Stand-in for the platform's FileVersionInfo: one stored version of a file.
package com.zoho.creator.file;

public class FileVersionInfo {

	private final double version;

	FileVersionInfo(double version) {
		this.version = version;
	}

	public double getVersion() {
		return version;
	}
}
