// Stand-in for the platform's CPA FormField: a form field named by its component id.
package com.zoho.creator.cpa.field;

public class FormField {

	private final Long formComponentId;

	private FormField(Long formComponentId) {
		this.formComponentId = formComponentId;
	}

	public static FormField getInstance(Long formComponentId) {
		return new FormField(formComponentId);
	}

	public Long getFormComponentId() {
		return formComponentId;
	}
}
