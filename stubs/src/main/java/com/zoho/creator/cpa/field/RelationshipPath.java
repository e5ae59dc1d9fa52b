// Stand-in for the platform's RelationshipPath: the relations followed, in order, from a form's records.
package com.zoho.creator.cpa.field;

import java.util.Arrays;
import java.util.List;

public class RelationshipPath {

	private final List<Relation> relations;

	public RelationshipPath(Relation[] relations) {
		this.relations = List.of(relations);
	}

	public List<Relation> getRelations() {
		return relations;
	}

	@Override
	public String toString() {
		return Arrays.toString(relations.toArray());
	}
}
