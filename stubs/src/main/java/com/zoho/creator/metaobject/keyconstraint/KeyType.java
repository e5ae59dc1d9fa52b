// Stand-in for the platform's KeyType: the kinds of key a form's table carries, with their stored numbers.
package com.zoho.creator.metaobject.keyconstraint;

public enum KeyType {
	INDEX(1), UNIQUE_KEY(2), MASTER_KEY(3);

	private final int intValue;

	KeyType(int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public static KeyType fromIntValue(int intValue) {
		for (KeyType type : values()) {
			if (type.intValue == intValue) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown key type " + intValue);
	}
}
