// Stand-in for the platform's ReferenceConstants: what a reference check is for and how its result is given.
package com.zoho.creator.edit.references;

public class ReferenceConstants {

	/** The change the references are checked for. */
	public enum References_Category {
		FORMDELETION, FIELDDELETION
	}

	/** The builder the reference text is written for. */
	public enum REFERENCE_TEMPLATE_TYPE {
		C5BUILDER
	}

	/** How a blocked change reports its references. */
	public enum REFERENCES_OUTPUT {
		REFERENCES_AS_STRING
	}
}
