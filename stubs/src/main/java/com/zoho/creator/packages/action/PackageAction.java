// Stand-in for the platform's v1 PackageAction: publishes a developer's package to one client by scheduling its patch migration.
package com.zoho.creator.packages.action;

import com.adventnet.persistence.DataAccessException;
import com.zoho.creator.scheduler.system.SystemScheduler;

public class PackageAction {

	/**
	 * Schedules the "PatchMigration_<client>" bookings client update that brings the client's installation of the app
	 * to the package version (the latest published one when no version is given); returns the schedule id.
	 */
	public Long clientPublish(Long clientScopeZaid, Long developerScopeId, Long applicationId, Long packageId, Long packageVersionId) throws DataAccessException {
		SystemScheduler scheduler = SystemScheduler.getInstance();
		scheduler.addScheduleInput("SHAREDBY", "STRING", String.valueOf(developerScopeId));
		scheduler.addScheduleInput("APPID", "LONG", String.valueOf(applicationId));
		if (packageId != null) {
			scheduler.addScheduleInput("PACKAGEID", "LONG", String.valueOf(packageId));
		}
		if (packageVersionId != null) {
			scheduler.addScheduleInput("VERSIONID", "LONG", String.valueOf(packageVersionId));
		}
		scheduler.addScheduleInput("CLIENTZAID", "LONG", String.valueOf(clientScopeZaid));
		scheduler.addScheduleInput("ISSPECIFIC", "BOOLEAN", "true");
		return scheduler.createBookingsClientUpdate("PatchMigration_" + clientScopeZaid, "com.zoho.creator.task.PatchMigrationTask", System.currentTimeMillis());
	}
}
