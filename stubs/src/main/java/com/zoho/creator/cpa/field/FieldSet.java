// Stand-in for the platform's selected field set: fields to read, at the end of a relationship path.
package com.zoho.creator.cpa.field;

public interface FieldSet {

	/** The relations followed from the queried form's records (none for its own fields). */
	RelationshipPath getPath();
}
