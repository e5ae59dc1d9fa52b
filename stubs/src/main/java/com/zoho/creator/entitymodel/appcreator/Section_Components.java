// Stand-in for the platform's Section_Components entity bean: one Section_Components row, a component in an app section.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Section_Components extends EntityBean {

	public Section_Components(Row row) {
		super(row);
	}

	/** Joins the component's Application_Section row (SECTION_ID) to Section_Components. */
	public static Join getReversedSectionIdJoin(int joinType) {
		return new Join("Section_Components", "Application_Section", new String[] { "SECTION_ID" }, new String[] { "SECTION_ID" }, joinType);
	}
}
