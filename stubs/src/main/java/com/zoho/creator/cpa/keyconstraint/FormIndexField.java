// Stand-in for the platform's FormIndexField: one field of a form index.
package com.zoho.creator.cpa.keyconstraint;

public class FormIndexField {

	private Long formCompId;

	public Long getFormCompId() {
		return formCompId;
	}

	public void setFormCompId(Long formCompId) {
		this.formCompId = formCompId;
	}
}
