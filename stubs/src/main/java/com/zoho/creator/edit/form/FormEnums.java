// Stand-in for the platform's FormEnums: enums of forms.
package com.zoho.creator.edit.form;

public class FormEnums {

	/** A state a form can be flagged with (a Form_Status row while it holds). */
	public enum FormStatus {
		CUSTOM_SORTING_SCHEDULE_IN_PROGRESS(1);

		private final int value;

		FormStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/** The status with that value, or null for an unknown value. */
		public static FormStatus getProperty(int value) {
			for (FormStatus status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			return null;
		}
	}
}
