// Stand-in for the platform's PopulationUtil: the persistence, form link ids, page component renames and workflow schedules.
package com.zoho.creator.edit.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.Persistence;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.scheduler.common.ZCScheduler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class PopulationUtil {

	public static Persistence getPersistence() {
		return ZohoCreatorUtil.getPersistence();
	}

	/** The highest FORM_LINK_ID of the Form table (0 when there is none). */
	public static Long getLastFormLinkId() throws DataAccessException {
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT MAX(FORM_LINK_ID) FROM Form");
				ResultSet resultSet = statement.executeQuery()) {
			resultSet.next();
			return resultSet.getLong(1);
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Gives the page component (form, report, page) a new link name. */
	public static void renamePageComponent(Long componentId, String newLinkName) throws DataAccessException {
		UpdateQuery updateQuery = new UpdateQueryImpl("Page_Component");
		updateQuery.setUpdateColumn("COMPONENT_NAME", newLinkName);
		updateQuery.setCriteria(new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), componentId, 0));
		if (DataAccess.update(updateQuery) == 0) {
			throw new DataAccessException("No page component " + componentId);
		}
	}

	/** Schedules the executor of a custom-event (schedule) workflow: its job (the custom event's id) in the user pool. */
	public static void populateCustomEventExecutor(ZCWorkflows workflow, boolean isEnable) throws DataAccessException {
		CallRecorder.record("Scheduler", "populateCustomEventExecutor", workflow.getWorkflowId(), isEnable);
		scheduleJob(workflow, workflow.getCustomEventEntity().getCustomEventId(), null);
	}

	/** Schedules the executor of a form-event workflow at its event time: its job (the form event's id) in the user pool. */
	public static void populateFormEventExecutor(ZCWorkflows workflow, Calendar currentTime, Calendar eventTime, boolean isEdit, Long oldJobId, int repeat) throws DataAccessException {
		CallRecorder.record("Scheduler", "populateFormEventExecutor", workflow.getWorkflowId(), currentTime.getTimeInMillis(), eventTime.getTimeInMillis(), isEdit, oldJobId, repeat);
		scheduleJob(workflow, workflow.getFormEventEntity().getFormEventId(), eventTime.getTimeInMillis());
	}

	/**
	 * Adds the workflow's job (Scheduler_Task_Input, user pool, PARENT_DETAIL the workflow id) unless it is there;
	 * throws when another schedule has that job id.
	 */
	private static void scheduleJob(ZCWorkflows workflow, Long jobId, Long execTime) throws DataAccessException {
		Row existing = DataAccess.get("Scheduler_Task_Input", new Criteria(new Column("Scheduler_Task_Input", "SCHEDULE_ID"), jobId, 0)).getRow("Scheduler_Task_Input");
		if (existing != null) {
			if (!String.valueOf(workflow.getWorkflowId()).equals(existing.get("PARENT_DETAIL"))) {
				throw new DataAccessException("Job " + jobId + " belongs to another schedule");
			}
			return;
		}
		Row job = new Row("Scheduler_Task_Input");
		job.set("SCHEDULE_ID", jobId);
		job.set("SCHEDULER_POOL", ZCScheduler.USER_POOL);
		job.set("TASK_NAME", "ScheduleWorkflow_" + workflow.getLinkName());
		job.set("PARENT_DETAIL", String.valueOf(workflow.getWorkflowId()));
		job.set("SCHEDULE_TIME", new Timestamp(execTime == null ? System.currentTimeMillis() : execTime));
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(job);
		DataAccess.update(dataObject);
	}
}
