// Stand-in for the platform's Form_System_Schedule_Sequence entity bean: one Form_System_Schedule_Sequence row, the place of a data-migration schedule in its chain.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Form_System_Schedule_Sequence extends EntityBean {

	public Form_System_Schedule_Sequence(Row row) {
		super(row);
	}

	/** Joins Form_System_Schedule_Sequence to its App_Publish_System_Schedule (SCHEDULE_ID). */
	public static Join getScheduleIdJoin(int joinType) {
		return new Join("App_Publish_System_Schedule", "Form_System_Schedule_Sequence", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, joinType);
	}
}
