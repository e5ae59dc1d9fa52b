// Stand-in for the platform's FormUKConstraint: a named unique-key constraint over form fields.
package com.zoho.creator.cpa.keyconstraint;

public class FormUKConstraint extends FormIndexConstraint {

	private String constraintName;
	private Long[] formCompIds = new Long[0];

	public String getConstraintName() {
		return constraintName;
	}

	public void setConstraintName(String constraintName) {
		this.constraintName = constraintName;
	}

	public Long[] getFormCompIds() {
		return formCompIds;
	}

	public void setFormCompIds(Long[] formCompIds) {
		this.formCompIds = formCompIds;
	}
}
