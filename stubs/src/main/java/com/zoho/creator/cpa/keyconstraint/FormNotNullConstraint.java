// Stand-in for the platform's FormNotNullConstraint: a named not-null constraint on one form field.
package com.zoho.creator.cpa.keyconstraint;

public class FormNotNullConstraint extends FormIndexConstraint {

	private String constraintName;
	private Long formCompId;

	public String getConstraintName() {
		return constraintName;
	}

	public void setConstraintName(String constraintName) {
		this.constraintName = constraintName;
	}

	public Long getFormCompId() {
		return formCompId;
	}

	public void setFormCompId(Long formCompId) {
		this.formCompId = formCompId;
	}
}
