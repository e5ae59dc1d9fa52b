// Stand-in for the platform's NewPackageModelConstants: the modules whose data-migration schedules run after an installation.
package com.zoho.creator.packages.v2.util;

import com.zoho.creator.packages.v2.installation.postProcess.PostInstallationProcessor;
import com.zoho.creator.scheduler.AppPublishSystemSchedule;

public class NewPackageModelConstants {

	/** The post-installation modules, by the App_Publish_System_Schedule MODULE_TYPE of their schedules. */
	public enum ADLMPostProcessModules {
		DATA_MIGRATION(AppPublishSystemSchedule.ModuleType.ADLM.getValue());

		private final int scheduleModuleConstantsValue;

		ADLMPostProcessModules(int scheduleModuleConstantsValue) {
			this.scheduleModuleConstantsValue = scheduleModuleConstantsValue;
		}

		public PostInstallationProcessor getPostInsProcessor() {
			return new PostInstallationProcessor(scheduleModuleConstantsValue);
		}

		/** The module of that MODULE_TYPE; an unknown value throws IllegalArgumentException. */
		public static ADLMPostProcessModules fromScheduleModuleConstantsValue(int value) {
			for (ADLMPostProcessModules module : values()) {
				if (module.scheduleModuleConstantsValue == value) {
					return module;
				}
			}
			throw new IllegalArgumentException("Unknown post-installation module " + value);
		}
	}
}
