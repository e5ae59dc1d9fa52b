// Stand-in for the platform's execution-limit TaskDetails: one task type's maximum count for a day.
package com.adventnet.workengine.executionlimit;

public class TaskDetails {

	private final int taskType;
	private Integer maxCountForTheDay;

	public TaskDetails(int taskType, Integer maxCountForTheDay) {
		this.taskType = taskType;
		this.maxCountForTheDay = maxCountForTheDay;
	}

	public int getTaskType() {
		return taskType;
	}

	public Integer getMaxCountForTheDay() {
		return maxCountForTheDay;
	}

	public void setMaxCountForTheDay(Integer maxCountForTheDay) {
		this.maxCountForTheDay = maxCountForTheDay;
	}
}
