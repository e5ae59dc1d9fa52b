// Stand-in for the platform's FormIndex: a named, non-unique index over form fields.
package com.zoho.creator.cpa.keyconstraint;

public class FormIndex extends FormIndexConstraint {

	private String indexName;
	private FormIndexField[] fields = new FormIndexField[0];

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public FormIndexField[] getFields() {
		return fields;
	}

	public void setFields(FormIndexField[] fields) {
		this.fields = fields;
	}
}
