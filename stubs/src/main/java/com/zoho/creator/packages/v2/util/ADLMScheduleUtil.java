// Stand-in for the platform's ADLMScheduleUtil: moves a data-migration schedule chain on to its next job.
package com.zoho.creator.packages.v2.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.appcreator.Form_System_Schedule_Sequence;
import com.zoho.creator.scheduler.AppPublishSystemSchedule;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ADLMScheduleUtil {

	/**
	 * Triggers the apps' schedules with the lowest sequence number above the given one that have not succeeded: they are
	 * set yet to start and their jobs made due now. Returns how many were triggered (0 when the chain is done).
	 */
	public static int triggerNextSchedule(List<Long> appIds, int sequenceNo) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("App_Publish_System_Schedule"));
		query.addSelectColumn(new Column("App_Publish_System_Schedule", "*"));
		query.addSelectColumn(new Column("Form_System_Schedule_Sequence", "*"));
		query.addJoin(Form_System_Schedule_Sequence.getScheduleIdJoin(1));
		query.setCriteria(new Criteria(new Column("App_Publish_System_Schedule", "APPLICATION_ID"), new ArrayList<>(appIds), 8)
				.and(new Criteria(new Column("Form_System_Schedule_Sequence", "SEQUENCE_NUMBER"), sequenceNo, 5))
				.and(new Criteria(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"), AppPublishSystemSchedule.Status.SUCCESS.getValue(), 1)));
		DataObject dataObject = DataAccess.get(query);
		Integer next = null;
		Iterator<Row> sequences = dataObject.getRows("Form_System_Schedule_Sequence");
		while (sequences.hasNext()) {
			int sequence = sequences.next().getInt("SEQUENCE_NUMBER");
			next = next == null ? sequence : Math.min(next, sequence);
		}
		if (next == null) {
			return 0;
		}
		List<Long> scheduleIds = new ArrayList<>();
		sequences = dataObject.getRows("Form_System_Schedule_Sequence");
		while (sequences.hasNext()) {
			Row sequence = sequences.next();
			if (next.equals(sequence.getInt("SEQUENCE_NUMBER"))) {
				scheduleIds.add(sequence.getLong("SCHEDULE_ID"));
			}
		}
		startSchedules(scheduleIds, System.currentTimeMillis());
		return scheduleIds.size();
	}

	/** Sets the schedules yet to start and their jobs due at that time. */
	public static void startSchedules(List<Long> scheduleIds, long dueTime) throws DataAccessException {
		UpdateQuery status = new UpdateQueryImpl("App_Publish_System_Schedule");
		status.setUpdateColumn("SCHEDULE_STATUS", AppPublishSystemSchedule.Status.YET_TO_START.getValue());
		status.setCriteria(new Criteria(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"), scheduleIds, 8));
		DataAccess.update(status);
		UpdateQuery due = new UpdateQueryImpl("Scheduler_Task_Input");
		due.setUpdateColumn("SCHEDULE_TIME", new Timestamp(dueTime));
		due.setCriteria(new Criteria(new Column("Scheduler_Task_Input", "SCHEDULE_ID"), scheduleIds, 8));
		DataAccess.update(due);
	}
}
