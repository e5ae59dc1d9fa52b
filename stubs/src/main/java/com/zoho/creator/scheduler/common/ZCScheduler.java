// Stand-in for the platform's ZCScheduler: reads and removes the scheduler jobs of one pool (Scheduler_Task_Input and its inputs).
package com.zoho.creator.scheduler.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ZCScheduler {

	/** Pools: 0 system schedules, 1 user (workflow) jobs, 2 backup jobs. */
	public static final int USER_POOL = 1;

	/** How the next job is identified: its parent component and how often it repeats. */
	public static class JobConfig {

		private String parentDetail;
		private int repeat;

		public void setParentDetail(String parentDetail) {
			this.parentDetail = parentDetail;
		}

		public void setRepeat(int repeat) {
			this.repeat = repeat;
		}
	}

	private final int pool;
	private final JobConfig jobConfig = new JobConfig();

	private ZCScheduler(int pool) {
		this.pool = pool;
	}

	/** The user (workflow) job scheduler. */
	public static ZCScheduler getInstance() {
		return new ZCScheduler(USER_POOL);
	}

	/** The scheduler of the pool: 0 system, 1 user, 2 backup. */
	public static ZCScheduler getInstance(int pool) {
		return new ZCScheduler(pool);
	}

	public JobConfig getJobConfig() {
		return jobConfig;
	}

	/** One JSON object per job of this pool among the ids (null ids skipped), with its inputs; unknown ids are left out. */
	public JSONArray fetchBulkJobsDetail(List<Long> jobIds) throws DataAccessException {
		JSONArray jobs = new JSONArray();
		Object[] ids = jobIds.stream().filter(Objects::nonNull).toArray();
		if (ids.length == 0) {
			return jobs;
		}
		SelectQuery query = new SelectQueryImpl(new Table("Scheduler_Task_Input"));
		query.addSelectColumn(new Column("Scheduler_Task_Input", "*"));
		query.addSelectColumn(new Column("Scheduler_Def_Task_Input", "*"));
		query.addJoin(new Join("Scheduler_Task_Input", "Scheduler_Def_Task_Input", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(new Column("Scheduler_Task_Input", "SCHEDULE_ID"), ids, 8)
				.and(new Criteria(new Column("Scheduler_Task_Input", "SCHEDULER_POOL"), pool, 0)));
		query.addSortColumn(new SortColumn("Scheduler_Task_Input", "SCHEDULE_ID", true));
		DataObject dataObject = DataAccess.get(query);
		Iterator<Row> rows = dataObject.getRows("Scheduler_Task_Input");
		while (rows.hasNext()) {
			Row row = rows.next();
			JSONObject job = new JSONObject();
			job.put("jobId", row.get("SCHEDULE_ID"));
			job.put("taskName", row.get("TASK_NAME"));
			job.put("className", row.get("CLASS_NAME"));
			if (row.get("SCHEDULE_TIME") instanceof java.util.Date) {
				job.put("scheduleTime", ((java.util.Date) row.get("SCHEDULE_TIME")).getTime());
			}
			job.put("txnTimeOut", row.get("TXN_TIMEOUT"));
			job.put("parentDetail", row.get("PARENT_DETAIL"));
			job.put("repeat", row.get("REPEAT_COUNT"));
			JSONObject inputs = new JSONObject();
			Iterator<Row> inputRows = dataObject.getRows("Scheduler_Def_Task_Input", row);
			while (inputRows.hasNext()) {
				Row input = inputRows.next();
				inputs.put(String.valueOf(input.get("VARIABLE_NAME")), input.get("VARIABLE_VALUE"));
			}
			job.put("inputs", inputs);
			jobs.put(job);
		}
		return jobs;
	}

	/** Removes the jobs of this pool among the ids (null ids skipped) with their inputs. */
	public void deleteBulkJobsDetail(List<Long> jobIds) throws DataAccessException {
		for (Long jobId : jobIds) {
			if (jobId != null) {
				delete(jobId);
			}
		}
	}

	/** Removes the job of this pool (of the job config's parent, when one is set) with its inputs. */
	public void delete(Long jobId) throws DataAccessException {
		Criteria jobCriteria = new Criteria(new Column("Scheduler_Task_Input", "SCHEDULE_ID"), jobId, 0)
				.and(new Criteria(new Column("Scheduler_Task_Input", "SCHEDULER_POOL"), pool, 0));
		if (jobConfig.parentDetail != null) {
			jobCriteria = jobCriteria.and(new Criteria(new Column("Scheduler_Task_Input", "PARENT_DETAIL"), jobConfig.parentDetail, 0));
		}
		if (DataAccess.get("Scheduler_Task_Input", jobCriteria).getRow("Scheduler_Task_Input") != null) {
			DataAccess.delete(new Criteria(new Column("Scheduler_Def_Task_Input", "SCHEDULE_ID"), jobId, 0));
			DataAccess.delete(jobCriteria);
		}
		CallRecorder.record("ZCScheduler", "delete", pool, jobId, jobConfig.parentDetail, jobConfig.repeat);
	}
}
