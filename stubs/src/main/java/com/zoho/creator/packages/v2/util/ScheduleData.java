// Stand-in for the platform's ScheduleData: one job of an environment-creation or data-migration schedule chain.
package com.zoho.creator.packages.v2.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScheduleData {

	private final String taskName;
	private final String className;
	private final Long applicationId;
	private final int txnTimeoutSecs;
	private final Integer progressStatus;
	private final Map<String, String> inputs = new LinkedHashMap<>();

	/**
	 * A job for the app; progressStatus, when not null, is the Installation_App_Progress STATUS the app gets when the
	 * job is scheduled.
	 */
	public ScheduleData(String taskName, String className, Long applicationId, int txnTimeoutSecs, Integer progressStatus) {
		this.taskName = taskName;
		this.className = className;
		this.applicationId = applicationId;
		this.txnTimeoutSecs = txnTimeoutSecs;
		this.progressStatus = progressStatus;
	}

	/** Adds an input (a STRING task variable) of the job. */
	public ScheduleData addInput(String name, Object value) {
		inputs.put(name, String.valueOf(value));
		return this;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getClassName() {
		return className;
	}

	public Long getApplicationId() {
		return applicationId;
	}

	public int getTxnTimeoutSecs() {
		return txnTimeoutSecs;
	}

	public Integer getProgressStatus() {
		return progressStatus;
	}

	public Map<String, String> getInputs() {
		return new LinkedHashMap<>(inputs);
	}

	@Override
	public String toString() {
		return taskName + inputs;
	}
}
