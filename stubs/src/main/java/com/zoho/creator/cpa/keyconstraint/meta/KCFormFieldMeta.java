// Stand-in for the platform's KCFormFieldMeta: a form field as the key-constraint layer sees it (id, column, data type).
package com.zoho.creator.cpa.keyconstraint.meta;

public class KCFormFieldMeta {

	private final Long formComponentId;
	private final String labelName;
	private final String columnName;
	private final String columnDataType;

	KCFormFieldMeta(Long formComponentId, String labelName, String columnName, String columnDataType) {
		this.formComponentId = formComponentId;
		this.labelName = labelName;
		this.columnName = columnName;
		this.columnDataType = columnDataType;
	}

	public Long getFormComponentId() {
		return formComponentId;
	}

	public String getColumnName() {
		return columnName;
	}
}
