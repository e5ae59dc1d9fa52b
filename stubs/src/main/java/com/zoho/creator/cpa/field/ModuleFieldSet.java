// Stand-in for the platform's ModuleFieldSet: fields (by their "_Name") of the module records at the end of a path.
package com.zoho.creator.cpa.field;

public class ModuleFieldSet implements FieldSet {

	private final RelationshipPath path;
	private final String[] fieldNames;

	public ModuleFieldSet(RelationshipPath path, String[] fieldNames) {
		this.path = path;
		this.fieldNames = fieldNames;
	}

	@Override
	public RelationshipPath getPath() {
		return path;
	}
}
