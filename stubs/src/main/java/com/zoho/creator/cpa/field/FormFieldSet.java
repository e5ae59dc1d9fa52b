// Stand-in for the platform's FormFieldSet: form fields (by component id) to read.
package com.zoho.creator.cpa.field;

public class FormFieldSet implements FieldSet {

	private final RelationshipPath path;
	private final Long[] fieldIds;

	private FormFieldSet(RelationshipPath path, Long[] fieldIds) {
		this.path = path;
		this.fieldIds = fieldIds;
	}

	public static FormFieldSet getInstance(Long[] fieldIds) {
		return new FormFieldSet(new RelationshipPath(new Relation[0]), fieldIds);
	}

	public static FormFieldSet getInstance(RelationshipPath path, Long[] fieldIds) {
		return new FormFieldSet(path, fieldIds);
	}

	@Override
	public RelationshipPath getPath() {
		return path;
	}

	public Long[] getFieldIds() {
		return fieldIds;
	}
}
