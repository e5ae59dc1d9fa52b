// Stand-in for the platform's AppPublishSystemSchedule: the status and module codes of App_Publish_System_Schedule rows.
package com.zoho.creator.scheduler;

public class AppPublishSystemSchedule {

	/** SCHEDULE_STATUS of a publish schedule. */
	public enum Status {

		YET_TO_START(0),
		IN_PROGRESS(1),
		SUCCESS(2),
		FAILURE(3);

		private final int value;

		Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** The status stored as the value; an unknown value throws IllegalArgumentException. */
		public static Status getStatus(int value) {
			for (Status status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			throw new IllegalArgumentException("Unknown schedule status " + value);
		}
	}

	/** MODULE_TYPE of a publish schedule: the module whose data the schedule migrates. */
	public enum ModuleType {

		ADLM(1);

		private final int value;

		ModuleType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** The module stored as the value; an unknown value throws IllegalArgumentException. */
		public static ModuleType getModuleType(int value) {
			for (ModuleType moduleType : values()) {
				if (moduleType.value == value) {
					return moduleType;
				}
			}
			throw new IllegalArgumentException("Unknown schedule module type " + value);
		}
	}
}
