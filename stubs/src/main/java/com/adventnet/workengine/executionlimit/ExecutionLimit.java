// Stand-in for the platform's ExecutionLimit: per-day task execution limits from a start day, held in Task_Execution_Limit rows.
package com.adventnet.workengine.executionlimit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExecutionLimit {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final long startTime;
	private final int noOfDays;
	private final Map<Integer, TaskDetails> taskDetails = new LinkedHashMap<>();

	/** The limits of noOfDays days from startTime (the start of the first day, in millis). */
	public ExecutionLimit(long startTime, int noOfDays) {
		this.startTime = startTime;
		this.noOfDays = noOfDays;
	}

	/** The task type's limit for these days, as stored (MAX_COUNT null when none is set); executionDetails names the executing user. */
	public TaskDetails getTaskDetails(Object executionDetails, int taskType) throws DataAccessException {
		TaskDetails details = taskDetails.get(taskType);
		if (details == null) {
			Row row = DataAccess.get("Task_Execution_Limit", criteria(taskType)).getRow("Task_Execution_Limit");
			details = new TaskDetails(taskType, row == null || row.get("MAX_COUNT") == null ? null : ((Number) row.get("MAX_COUNT")).intValue());
			taskDetails.put(taskType, details);
		}
		return details;
	}

	/** Writes the limits of the task details handed out, one row per day and task type. */
	public void persistTaskExecLimit() throws DataAccessException {
		for (TaskDetails details : taskDetails.values()) {
			for (int day = 0; day < noOfDays; day++) {
				long dayStart = startTime + day * DAY_MILLIS;
				Criteria criteria = new Criteria(new Column("Task_Execution_Limit", "DAY_START"), dayStart, 0)
						.and(new Criteria(new Column("Task_Execution_Limit", "TASK_TYPE"), details.getTaskType(), 0));
				DataObject dataObject = DataAccess.get("Task_Execution_Limit", criteria);
				Row row = dataObject.getRow("Task_Execution_Limit");
				if (row == null) {
					row = new Row("Task_Execution_Limit");
					row.set("DAY_START", dayStart);
					row.set("TASK_TYPE", details.getTaskType());
					row.set("MAX_COUNT", details.getMaxCountForTheDay());
					dataObject.addRow(row);
				} else {
					row.set("MAX_COUNT", details.getMaxCountForTheDay());
					dataObject.updateRow(row);
				}
				DataAccess.update(dataObject);
			}
		}
	}

	private Criteria criteria(int taskType) {
		return new Criteria(new Column("Task_Execution_Limit", "DAY_START"), startTime, 0)
				.and(new Criteria(new Column("Task_Execution_Limit", "TASK_TYPE"), taskType, 0));
	}
}
