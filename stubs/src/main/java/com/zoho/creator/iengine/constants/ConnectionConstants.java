// Stand-in for the platform's integration-engine ConnectionConstants: the keys of a connection's config params.
package com.zoho.creator.iengine.constants;

public class ConnectionConstants {

	public enum ConfigParam {
		ORGANIZATION_ID("organization_id"), CURRENCY_CODE("currency_code"), COUNTRY("country");

		private final String key;

		ConfigParam(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}
}
