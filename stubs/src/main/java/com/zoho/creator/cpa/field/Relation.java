// Stand-in for the platform's record Relation: a step from a record to related records, named by the form field that links them.
package com.zoho.creator.cpa.field;

public abstract class Relation {

	private final String labelName;

	protected Relation(String labelName) {
		this.labelName = labelName;
	}

	/** The label name of the linking field on the form the step starts from. */
	public String getLabelName() {
		return labelName;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + labelName + ")";
	}
}
