// Stand-in for the platform's pricing Limit: the usage limits a plan meters, each with its limit id.
package com.zoho.creator.pricing;

public enum Limit {

	RECORDS(2),
	FILE_ATTACHMENTS(3),
	SCHEDULES(5);

	private final int limitId;

	Limit(int limitId) {
		this.limitId = limitId;
	}

	/** The id stored as ZCUsage_Limit.LIMIT_KEY and, for task limits, as Task_Usage_Limit.TASK_TYPE. */
	public int getLimitId() {
		return limitId;
	}
}
