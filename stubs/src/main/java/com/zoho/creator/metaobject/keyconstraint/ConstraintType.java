// Stand-in for the platform's ConstraintType: the kinds of constraint on a form's fields, with their stored numbers.
package com.zoho.creator.metaobject.keyconstraint;

public enum ConstraintType {
	UNIQUE_KEY(1), MASTER_KEY(2), NOT_NULL(3);

	private final int intValue;

	ConstraintType(int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public static ConstraintType fromIntValue(int intValue) {
		for (ConstraintType type : values()) {
			if (type.intValue == intValue) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown constraint type " + intValue);
	}
}
