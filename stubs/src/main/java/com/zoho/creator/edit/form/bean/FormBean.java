// Stand-in for the platform's FormBean: a form as the builder edits it, with its fields by label name.
package com.zoho.creator.edit.form.bean;

import java.util.HashMap;

public class FormBean {

	private final Long formId;
	private final HashMap<String, FormComponentBean> formComponents;

	public FormBean(Long formId, HashMap<String, FormComponentBean> formComponents) {
		this.formId = formId;
		this.formComponents = formComponents;
	}

	public Long getFormId() {
		return formId;
	}

	/** The form's fields by label name. */
	public HashMap<String, FormComponentBean> getFormComponents() {
		return formComponents;
	}
}
