// Stand-in for the platform's FormDetailsBean: a form (by app and form link name) and the fields to be added to it.
package com.zoho.creator.edit.form.bean;

import java.util.ArrayList;
import java.util.List;

public class FormDetailsBean {

	private String appLinkName;
	private String formLinkName;
	private List<FormComponentBean> formComponents = new ArrayList<>();

	public FormDetailsBean(String appLinkName, String formLinkName, List<FormComponentBean> formComponents) {
		this.appLinkName = appLinkName;
		this.formLinkName = formLinkName;
		this.formComponents = formComponents;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getFormLinkName() {
		return formLinkName;
	}

	public List<FormComponentBean> getFormComponents() {
		return formComponents;
	}
}
