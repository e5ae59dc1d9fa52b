// Stand-in for the platform's ZC_Form_Event entity bean: one ZC_Form_Event row, a schedule on a form's date field.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class ZC_Form_Event extends EntityBean {

	public ZC_Form_Event(Row row) {
		super(row);
	}

	public Long getFormEventId() {
		return getLong("FORM_EVENT_ID");
	}

	public Long getEventTime() {
		return getLong("EVENT_TIME");
	}
}
