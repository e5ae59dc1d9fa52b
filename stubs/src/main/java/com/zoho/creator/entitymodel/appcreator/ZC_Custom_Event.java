// Stand-in for the platform's ZC_Custom_Event entity bean: one ZC_Custom_Event row, a custom schedule.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class ZC_Custom_Event extends EntityBean {

	public ZC_Custom_Event(Row row) {
		super(row);
	}

	public Long getCustomEventId() {
		return getLong("CUSTOM_EVENT_ID");
	}
}
