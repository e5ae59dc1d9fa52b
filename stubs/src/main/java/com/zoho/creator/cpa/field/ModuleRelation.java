// Stand-in for the platform's ModuleRelation: from a record to the module record (blueprint, stage, transition ...) a field refers to.
package com.zoho.creator.cpa.field;

public class ModuleRelation extends Relation {

	public ModuleRelation(String fieldLabelName) {
		super(fieldLabelName);
	}
}
