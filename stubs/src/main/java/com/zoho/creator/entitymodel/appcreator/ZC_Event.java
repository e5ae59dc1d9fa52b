// Stand-in for the platform's ZC_Event entity bean: one ZC_Event row, a schedule of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class ZC_Event extends EntityBean {

	public ZC_Event(Row row) {
		super(row);
	}

	public Long getEventId() {
		return getLong("EVENT_ID");
	}

	public String getEventName() {
		return getString("EVENT_NAME");
	}
}
