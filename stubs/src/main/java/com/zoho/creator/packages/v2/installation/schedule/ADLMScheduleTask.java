// Stand-in for the platform's ADLMScheduleTask: reads what a data-migration schedule works on (its apps and place in the chain).
package com.zoho.creator.packages.v2.installation.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.packages.v2.util.ScheduleSequencerTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ADLMScheduleTask {

	/** Task input that marks a schedule of the new data model ("true"). */
	public static final String NEW_DM_MODEL_INPUT = "IS_NEW_DM_MODEL";

	/** The apps of a schedule's chain, the schedule's sequence number in it, and its data model. */
	public static class ADLMTaskInput {

		private final List<Long> appIds;
		private final int currentSequenceNo;
		private final boolean newDMScheduleModel;

		public ADLMTaskInput(List<Long> appIds, int currentSequenceNo, boolean newDMScheduleModel) {
			this.appIds = appIds;
			this.currentSequenceNo = currentSequenceNo;
			this.newDMScheduleModel = newDMScheduleModel;
		}

		public List<Long> getAppIds() {
			return new ArrayList<>(appIds);
		}

		public int getCurrentSequenceNo() {
			return currentSequenceNo;
		}

		public boolean isNewDMScheduleModel() {
			return newDMScheduleModel;
		}
	}

	/**
	 * The input of an ADLM-module schedule: the chain's apps from its APP_IDS task input (else the schedule's own app),
	 * its Form_System_Schedule_Sequence number, which it must have, and its data model (new unless its IS_NEW_DM_MODEL
	 * task input says "false").
	 */
	public static ADLMTaskInput getADLMTaskInputFromADLMSchedule(Long scheduleId) throws DataAccessException {
		Row sequence = DataAccess.get("Form_System_Schedule_Sequence", new Criteria(new Column("Form_System_Schedule_Sequence", "SCHEDULE_ID"), scheduleId, 0))
				.getFirstRow("Form_System_Schedule_Sequence");
		String newModel = taskInput(scheduleId, NEW_DM_MODEL_INPUT);
		return new ADLMTaskInput(appIds(scheduleId), sequence.getInt("SEQUENCE_NUMBER"), newModel == null || Boolean.parseBoolean(newModel));
	}

	/**
	 * The input of any schedule: the chain's apps as above, its sequence number (0 without a
	 * Form_System_Schedule_Sequence row) and its data model from the IS_NEW_DM_MODEL task input (old model without it).
	 */
	public static ADLMTaskInput getADLMTaskInput(Long scheduleId) throws DataAccessException {
		Row sequence = DataAccess.get("Form_System_Schedule_Sequence", new Criteria(new Column("Form_System_Schedule_Sequence", "SCHEDULE_ID"), scheduleId, 0))
				.getRow("Form_System_Schedule_Sequence");
		String newModel = taskInput(scheduleId, NEW_DM_MODEL_INPUT);
		return new ADLMTaskInput(appIds(scheduleId), sequence == null ? 0 : sequence.getInt("SEQUENCE_NUMBER"), Boolean.parseBoolean(newModel));
	}

	private static List<Long> appIds(Long scheduleId) throws DataAccessException {
		List<Long> appIds = new ArrayList<>();
		String chainAppIds = taskInput(scheduleId, ScheduleSequencerTool.APP_IDS_INPUT);
		if (chainAppIds != null && !chainAppIds.isEmpty()) {
			for (String appId : chainAppIds.split(",")) {
				appIds.add(Long.valueOf(appId.trim()));
			}
			return appIds;
		}
		Row schedule = DataAccess.get("App_Publish_System_Schedule", new Criteria(new Column("App_Publish_System_Schedule", "SCHEDULE_ID"), scheduleId, 0))
				.getFirstRow("App_Publish_System_Schedule");
		appIds.add(schedule.getLong("APPLICATION_ID"));
		return appIds;
	}

	private static String taskInput(Long scheduleId, String variableName) throws DataAccessException {
		Iterator<Row> rows = DataAccess.get("Scheduler_Def_Task_Input", new Criteria(new Column("Scheduler_Def_Task_Input", "SCHEDULE_ID"), scheduleId, 0)
				.and(new Criteria(new Column("Scheduler_Def_Task_Input", "VARIABLE_NAME"), variableName, 0))).getRows("Scheduler_Def_Task_Input");
		return rows.hasNext() ? rows.next().getString("VARIABLE_VALUE") : null;
	}
}
