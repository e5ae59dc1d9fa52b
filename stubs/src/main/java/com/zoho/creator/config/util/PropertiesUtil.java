// Stand-in for the platform's PropertiesUtil: the server's configuration properties, read from the settings (admintools.<name>).
package com.zoho.creator.config.util;

import com.zoho.appcreator.stubs.StubSettings;

public class PropertiesUtil {

	/** The server's properties file (setup name, ...). */
	public static class ZCProperties {

		/** The property, from the setting admintools.&lt;name&gt; (e.g. admintools.setup); null when not set. */
		public static String get(String name) {
			return StubSettings.get("admintools." + name, null);
		}
	}
}
