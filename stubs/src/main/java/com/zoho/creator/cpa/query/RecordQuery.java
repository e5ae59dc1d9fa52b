// Stand-in for the platform's RecordQuery: which records of a form to read, and which fields and related records with them.
package com.zoho.creator.cpa.query;

import com.zoho.creator.cpa.field.FieldSet;
import com.zoho.creator.cpa.query.criteria.FieldCriteria;

import java.util.ArrayList;
import java.util.List;

public class RecordQuery {

	private final Long formId;
	private final List<FieldSet> selectFields = new ArrayList<>();
	private FieldCriteria criteria;

	private RecordQuery(Long formId) {
		this.formId = formId;
	}

	public static RecordQuery getInstance(Long formId) {
		return new RecordQuery(formId);
	}

	public Long getFormId() {
		return formId;
	}

	public void addSelectField(FieldSet fieldSet) {
		selectFields.add(fieldSet);
	}

	public List<FieldSet> getSelectFields() {
		return selectFields;
	}

	public void setCriteria(FieldCriteria criteria) {
		this.criteria = criteria;
	}

	public FieldCriteria getCriteria() {
		return criteria;
	}
}
