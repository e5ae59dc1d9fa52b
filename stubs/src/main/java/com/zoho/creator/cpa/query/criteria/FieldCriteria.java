// Stand-in for the platform's FieldCriteria: a form field compared with a value.
package com.zoho.creator.cpa.query.criteria;

import com.zoho.creator.cpa.field.FormField;
import com.zoho.creator.cpa.operator.BasicFieldOperator;

public class FieldCriteria {

	private final FormField field;
	private final Object value;
	private final BasicFieldOperator operator;

	public FieldCriteria(FormField field, Object value, BasicFieldOperator operator) {
		this.field = field;
		this.value = value;
		this.operator = operator;
	}

	public FormField getField() {
		return field;
	}

	public Object getValue() {
		return value;
	}

	public BasicFieldOperator getOperator() {
		return operator;
	}
}
