// Stand-in for the platform's App_Publish_System_Schedule entity bean: one App_Publish_System_Schedule row, a data-migration schedule of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class App_Publish_System_Schedule extends EntityBean {

	public App_Publish_System_Schedule(Row row) {
		super(row);
	}

	/** Joins the schedule's Scheduler_Task_Input row (SCHEDULE_ID) to App_Publish_System_Schedule. */
	public static Join getReversedScheduleIdJoin(int joinType) {
		return new Join("App_Publish_System_Schedule", "Scheduler_Task_Input", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, joinType);
	}
}
