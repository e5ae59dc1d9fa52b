// Stand-in for the platform's Form entity bean: one Form row, a form.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Form extends EntityBean {

	public Form(Row row) {
		super(row);
	}

	public Long getFormId() {
		return getLong("FORM_ID");
	}

	/** Joins Form to its Page_Component (a form's FORM_ID is its PAGE_COMPONENT_ID). */
	public static Join getFormIdJoin(int joinType) {
		return new Join("Page_Component", "Form", new String[] { "PAGE_COMPONENT_ID" }, new String[] { "FORM_ID" }, joinType);
	}
}
