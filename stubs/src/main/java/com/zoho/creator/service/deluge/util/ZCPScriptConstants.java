// Stand-in for the platform's ZCPScriptConstants: the kinds of handler functions a platform service has.
package com.zoho.creator.service.deluge.util;

public class ZCPScriptConstants {

	/** Service_Handler_Functions.TYPE and the name the handler goes by in a service's script. */
	public enum ServiceHandlerType {

		SIGNUP_HANDLER(1, "signup_handler"),
		PAYMENT_HANDLER(2, "payment_handler"),
		PLAN_HANDLER(3, "plan_handler");

		private final int value;
		private final String stringValue;

		ServiceHandlerType(int value, String stringValue) {
			this.value = value;
			this.stringValue = stringValue;
		}

		public String getStringValue() {
			return stringValue;
		}

		/** The handler type stored as the value; an unknown value throws IllegalArgumentException. */
		public static ServiceHandlerType fromValue(int value) {
			for (ServiceHandlerType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown service handler type " + value);
		}
	}
}
