// Stand-in for the platform's PostInstallationProcessor: the data-migration schedules of one module after an installation.
package com.zoho.creator.packages.v2.installation.postProcess;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.packages.v2.util.ADLMScheduleUtil;
import com.zoho.creator.scheduler.AppPublishSystemSchedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PostInstallationProcessor {

	private final int moduleType;

	/** The processor of the module with that App_Publish_System_Schedule MODULE_TYPE. */
	public PostInstallationProcessor(int moduleType) {
		this.moduleType = moduleType;
	}

	/** Whether any of the apps has a schedule of this module that has not succeeded. */
	public boolean hasSchedules(List<Long> appIds) throws DataAccessException {
		return !pendingScheduleIds(appIds).isEmpty();
	}

	/** Sets the apps' schedules of this module that have not succeeded yet to start, due after the delay. */
	public void triggerSchedule(List<Long> appIds, long delayMillis) throws DataAccessException {
		List<Long> scheduleIds = pendingScheduleIds(appIds);
		if (!scheduleIds.isEmpty()) {
			ADLMScheduleUtil.startSchedules(scheduleIds, System.currentTimeMillis() + delayMillis);
		}
	}

	private List<Long> pendingScheduleIds(List<Long> appIds) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("App_Publish_System_Schedule", "APPLICATION_ID"), new ArrayList<>(appIds), 8)
				.and(new Criteria(new Column("App_Publish_System_Schedule", "MODULE_TYPE"), moduleType, 0))
				.and(new Criteria(new Column("App_Publish_System_Schedule", "SCHEDULE_STATUS"), AppPublishSystemSchedule.Status.SUCCESS.getValue(), 1));
		List<Long> scheduleIds = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get("App_Publish_System_Schedule", criteria).getRows("App_Publish_System_Schedule");
		while (rows.hasNext()) {
			scheduleIds.add(rows.next().getLong("SCHEDULE_ID"));
		}
		return scheduleIds;
	}
}
