// Stand-in for the platform's FormRelation: from a record to its subform's records.
package com.zoho.creator.cpa.field;

public class FormRelation extends Relation {

	public FormRelation(String subFormLabelName) {
		super(subFormLabelName);
	}
}
