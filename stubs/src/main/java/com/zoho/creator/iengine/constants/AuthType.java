// Stand-in for the platform's integration-engine AuthType: how a connection authenticates, by the number stored with its ticket.
package com.zoho.creator.iengine.constants;

public enum AuthType {
	BASIC(1, "basic"), OAUTH2(2, "oauth2"), API_KEY(3, "api_key");

	private final int value;
	private final String typeString;

	AuthType(int value, String typeString) {
		this.value = value;
		this.typeString = typeString;
	}

	public String getTypeString() {
		return typeString;
	}

	/** The type of that number; an unknown number throws IllegalArgumentException. */
	public static AuthType fromValue(int value) {
		for (AuthType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown auth type " + value);
	}
}
