// Stand-in for the platform's ScheduleSequencerTool: schedules jobs as one chain that runs them one after another.
package com.zoho.creator.packages.v2.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.scheduler.AppPublishSystemSchedule;
import com.zoho.creator.scheduler.system.SystemScheduler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ScheduleSequencerTool {

	/** Task input that lists the ids of the apps of a chain, comma separated. */
	public static final String APP_IDS_INPUT = "APP_IDS";
	/** How long after the previous job a later job of a chain is due, until the chain triggers it earlier. */
	private static final long WAIT_PER_SEQUENCE_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Schedules the jobs in their order: the first is due now, each later one a day after the one before (the chain
	 * triggers it when the one before ends). Each job is an App_Publish_System_Schedule row (module ADLM, yet to start)
	 * with its sequence number (1, 2, ...) in Form_System_Schedule_Sequence; its app's Installation_App_Progress row
	 * gets the job's progress status. Returns the schedule ids in order.
	 */
	public static List<Long> createJobs(List<ScheduleData> scheduleDataList) throws DataAccessException {
		Set<Long> chainAppIds = new LinkedHashSet<>();
		for (ScheduleData scheduleData : scheduleDataList) {
			chainAppIds.add(scheduleData.getApplicationId());
		}
		String appIds = chainAppIds.stream().map(String::valueOf).collect(Collectors.joining(","));
		List<Long> scheduleIds = new ArrayList<>();
		long now = System.currentTimeMillis();
		int sequence = 1;
		for (ScheduleData scheduleData : scheduleDataList) {
			SystemScheduler scheduler = SystemScheduler.getInstance();
			for (Map.Entry<String, String> input : scheduleData.getInputs().entrySet()) {
				scheduler.addScheduleInput(input.getKey(), "STRING", input.getValue());
			}
			scheduler.addScheduleInput(APP_IDS_INPUT, "STRING", appIds);
			scheduler.setTxnTimeOut(scheduleData.getTxnTimeoutSecs());
			Long scheduleId = scheduler.create(scheduleData.getTaskName(), scheduleData.getClassName(), now + (sequence - 1) * WAIT_PER_SEQUENCE_MILLIS);
			DataObject dataObject = DataAccess.constructDataObject();
			Row schedule = new Row("App_Publish_System_Schedule");
			schedule.set("SCHEDULE_ID", scheduleId);
			schedule.set("APPLICATION_ID", scheduleData.getApplicationId());
			schedule.set("SCHEDULE_STATUS", AppPublishSystemSchedule.Status.YET_TO_START.getValue());
			schedule.set("MODULE_TYPE", AppPublishSystemSchedule.ModuleType.ADLM.getValue());
			dataObject.addRow(schedule);
			Row sequenceRow = new Row("Form_System_Schedule_Sequence");
			sequenceRow.set("SCHEDULE_ID", scheduleId);
			sequenceRow.set("SEQUENCE_NUMBER", sequence);
			dataObject.addRow(sequenceRow);
			DataAccess.update(dataObject);
			if (scheduleData.getProgressStatus() != null) {
				setProgress(scheduleData.getApplicationId(), scheduleData.getProgressStatus());
			}
			scheduleIds.add(scheduleId);
			sequence++;
		}
		return scheduleIds;
	}

	private static void setProgress(Long applicationId, int status) throws DataAccessException {
		DataObject progress = DataAccess.get("Installation_App_Progress", new Criteria(new Column("Installation_App_Progress", "APPLICATION_ID"), applicationId, 0));
		Row row = progress.getRow("Installation_App_Progress");
		if (row == null) {
			row = new Row("Installation_App_Progress");
			row.set("APPLICATION_ID", applicationId);
			row.set("STATUS", status);
			progress.addRow(row);
		} else {
			row.set("STATUS", status);
			progress.updateRow(row);
		}
		DataAccess.update(progress);
	}
}
