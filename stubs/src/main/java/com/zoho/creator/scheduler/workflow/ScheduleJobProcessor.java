// Stand-in for the platform's ScheduleJobProcessor: starts or stops the scheduler job of a scheduled workflow (user pool of Scheduler_Task_Input).
package com.zoho.creator.scheduler.workflow;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.metaobject.ZCWorkflows;
import com.zoho.creator.scheduler.common.ZCScheduler;

import java.sql.Timestamp;
import java.util.Iterator;

public class ScheduleJobProcessor {

	private final ZCWorkflows workflow;

	public ScheduleJobProcessor(ZCWorkflows workflow) {
		this.workflow = workflow;
	}

	/**
	 * Status 1 (enabled) gives the scheduled workflow a job in the user pool when it has none; any other status
	 * removes its jobs (found by PARENT_DETAIL, the workflow id). Record-event workflows have no job.
	 */
	public void changeScheduleWFStatus(int status) throws DataAccessException {
		CallRecorder.record("ScheduleJobProcessor", "changeScheduleWFStatus", workflow.getWorkflowId(), status);
		if (workflow.isRecordEvent()) {
			return;
		}
		Criteria jobCriteria = new Criteria(new Column("Scheduler_Task_Input", "SCHEDULER_POOL"), ZCScheduler.USER_POOL, 0)
				.and(new Criteria(new Column("Scheduler_Task_Input", "PARENT_DETAIL"), String.valueOf(workflow.getWorkflowId()), 0));
		DataObject jobs = DataAccess.get("Scheduler_Task_Input", jobCriteria);
		if (status == 1) {
			if (jobs.getRow("Scheduler_Task_Input") == null) {
				Row job = new Row("Scheduler_Task_Input");
				job.set("SCHEDULER_POOL", ZCScheduler.USER_POOL);
				job.set("TASK_NAME", "ScheduleWorkflow_" + workflow.getLinkName());
				job.set("PARENT_DETAIL", String.valueOf(workflow.getWorkflowId()));
				job.set("SCHEDULE_TIME", new Timestamp(System.currentTimeMillis()));
				jobs.addRow(job);
				DataAccess.update(jobs);
			}
		} else {
			ZCScheduler scheduler = ZCScheduler.getInstance();
			scheduler.getJobConfig().setParentDetail(String.valueOf(workflow.getWorkflowId()));
			Iterator<Row> rows = jobs.getRows("Scheduler_Task_Input");
			while (rows.hasNext()) {
				scheduler.delete((Long) rows.next().get("SCHEDULE_ID"));
			}
		}
	}
}
