// Stand-in for the platform's NotNullConstraintMeta: a form field's not-null constraint.
package com.zoho.creator.metaobject.keyconstraint;

public class NotNullConstraintMeta {

	private final Long constraintId;
	private final String name;
	private final Long fieldId;

	public NotNullConstraintMeta(Long constraintId, String name, Long fieldId) {
		this.constraintId = constraintId;
		this.name = name;
		this.fieldId = fieldId;
	}

	public String getName() {
		return name;
	}

	/** The form component id of the field. */
	public Long getFieldId() {
		return fieldId;
	}

	@Override
	public String toString() {
		return "NOT_NULL " + name + "(" + fieldId + ")";
	}
}
