// Stand-in for the platform's BlueprintConstants: label names of the fields of a blueprint's job, stage-log and transition-log forms.
package com.zoho.creator.edit.blueprint;

public class BlueprintConstants {

	/** Fields of a blueprint's job form. */
	public enum JOB_FIELDS {
		PARENT_RECORD_ID("Parent_Record_ID"), JOB_ID("Job_ID"), BLUEPRINT_ID("Blueprint_ID"), JOB_STATUS("Job_Status"),
		ENTERED_STAGE("Entered_Stage"), EXIT_STAGE("Exit_Stage"), ENTRY_TIME("Entry_Time"), EXIT_TIME("Exit_Time"),
		STAGE_LOGS("Stage_Logs"), TRANSITION_LOGS("Transition_Logs");

		private final String labelname;

		JOB_FIELDS(String labelname) {
			this.labelname = labelname;
		}

		public String getLabelname() {
			return labelname;
		}
	}

	/** Fields of the stage-log subform of a job. */
	public enum STAGE_LOGS {
		FROM_STAGE("From_Stage"), TO_STAGE("To_Stage"), ENTRY_TIME("Entry_Time"), EXIT_TIME("Exit_Time");

		private final String labelname;

		STAGE_LOGS(String labelname) {
			this.labelname = labelname;
		}

		public String getLabelname() {
			return labelname;
		}
	}

	/** Fields of the transition-log subform of a job. */
	public enum TRANSITION_LOGS {
		TRANSITION("Transition"), EXECUTED_BY("Executed_By"), EXECUTED_TIME("Executed_Time"), TIME_TAKEN("Time_Taken");

		private final String labelname;

		TRANSITION_LOGS(String labelname) {
			this.labelname = labelname;
		}

		public String getLabelname() {
			return labelname;
		}
	}
}
