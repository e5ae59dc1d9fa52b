// Not a stand-in: reads the stand-ins' settings from system properties, then the environment.
package com.zoho.appcreator.stubs;

public final class StubSettings {

	private StubSettings() {
	}

	/**
	 * Reads "admintools.x.y" from the system properties, else ADMINTOOLS_X_Y from the environment, else the default.
	 */
	public static String get(String name, String defaultValue) {
		String value = System.getProperty(name);
		if (value == null) {
			value = System.getenv(name.toUpperCase().replace('.', '_'));
		}
		return value == null ? defaultValue : value;
	}

	public static long getLong(String name, long defaultValue) {
		return Long.parseLong(get(name, String.valueOf(defaultValue)));
	}
}
