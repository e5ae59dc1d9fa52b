// Stand-in for the platform's AppCreator_Views entity bean: one AppCreator_Views row, a report of a form.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class AppCreator_Views extends EntityBean {

	public AppCreator_Views(Row row) {
		super(row);
	}

	public Long getViewId() {
		return getLong("VIEW_ID");
	}
}
