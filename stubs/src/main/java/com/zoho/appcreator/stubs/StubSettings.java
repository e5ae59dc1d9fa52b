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

	/** The signed-in user's ZUID (admintools.user.zuid), for the sign-in stand-ins. */
	public static long currentZuid() {
		return getLong("admintools.user.zuid", 1000L);
	}

	/** The signed-in user's name (admintools.user.name). */
	public static String currentUserName() {
		return get("admintools.user.name", "admin");
	}

	/** The signed-in user's e-mail address (admintools.user.email). */
	public static String currentUserEmail() {
		return get("admintools.user.email", "admin@localhost");
	}

	/** The signed-in user's scope, the account or org id (admintools.scope.id). */
	public static long currentScopeId() {
		return getLong("admintools.scope.id", 1L);
	}
}
