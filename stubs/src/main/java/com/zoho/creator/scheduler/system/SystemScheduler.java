// Stand-in for the platform's SystemScheduler: records system schedules and their inputs in Scheduler_Task_Input / Scheduler_Def_Task_Input.
package com.zoho.creator.scheduler.system;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SystemScheduler {

	/** Scheduler_Task_Input.SCHEDULER_POOL of system schedules. */
	private static final int SYSTEM_POOL = 0;
	/** Scheduler_Task_Input.SCHEDULER_POOL of the schedules that update the clients of a bookings service. */
	private static final int BOOKINGS_CLIENT_UPDATE_POOL = 3;

	private final List<String[]> inputs = new ArrayList<>();
	private Integer txnTimeOut;

	private SystemScheduler() {
	}

	/** A new scheduler, without inputs; each schedule is created from the inputs added since. */
	public static SystemScheduler getInstance() {
		return new SystemScheduler();
	}

	/** Adds an input variable for the next schedule this scheduler creates. */
	public void addScheduleInput(String variableName, String variableType, String variableValue) {
		inputs.add(new String[] { variableName, variableType, variableValue });
	}

	/** The transaction time-out of the next schedule, in seconds (-1 for none). */
	public void setTxnTimeOut(int txnTimeOut) {
		this.txnTimeOut = txnTimeOut;
	}

	/** Schedules the task class to run at execTime (epoch millis) with the inputs added so far; returns the schedule id. */
	public Long create(String taskName, String className, long execTime) throws DataAccessException {
		return schedule(SYSTEM_POOL, taskName, className, execTime);
	}

	/** Like create, for a bookings client update. */
	public Long createBookingsClientUpdate(String taskName, String className, long execTime) throws DataAccessException {
		return schedule(BOOKINGS_CLIENT_UPDATE_POOL, taskName, className, execTime);
	}

	/** Removes the schedule and its inputs. */
	public void delete(Long scheduleId) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("Scheduler_Def_Task_Input", "SCHEDULE_ID"), scheduleId, 0));
		DataAccess.delete(new Criteria(new Column("Scheduler_Task_Input", "SCHEDULE_ID"), scheduleId, 0));
		CallRecorder.record("SystemScheduler", "delete", scheduleId);
	}

	private Long schedule(int pool, String taskName, String className, long execTime) throws DataAccessException {
		Row schedule = new Row("Scheduler_Task_Input");
		schedule.set("SCHEDULER_POOL", pool);
		schedule.set("TASK_NAME", taskName);
		schedule.set("CLASS_NAME", className);
		schedule.set("SCHEDULE_TIME", new Timestamp(execTime));
		schedule.set("TXN_TIMEOUT", txnTimeOut);
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(schedule);
		DataAccess.update(dataObject);
		Long scheduleId = (Long) schedule.get("SCHEDULE_ID");
		DataObject inputObject = DataAccess.constructDataObject();
		for (String[] input : inputs) {
			Row row = new Row("Scheduler_Def_Task_Input");
			row.set("SCHEDULE_ID", scheduleId);
			row.set("VARIABLE_NAME", input[0]);
			row.set("VARIABLE_TYPE", input[1]);
			row.set("VARIABLE_VALUE", input[2]);
			inputObject.addRow(row);
		}
		DataAccess.update(inputObject);
		CallRecorder.record("SystemScheduler", pool == SYSTEM_POOL ? "create" : "createBookingsClientUpdate", scheduleId, taskName, className, execTime,
				txnTimeOut, inputs.stream().map(input -> input[0] + "=" + input[2]).toArray());
		inputs.clear();
		txnTimeOut = null;
		return scheduleId;
	}
}
