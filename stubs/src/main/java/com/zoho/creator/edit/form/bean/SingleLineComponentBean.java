// Stand-in for the platform's SingleLineComponentBean: a single-line text field of a form.
package com.zoho.creator.edit.form.bean;

public class SingleLineComponentBean extends FormComponentBean {

	private String initialValue;
	private String defaultValue;
	private Integer maxLength;

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}
}
