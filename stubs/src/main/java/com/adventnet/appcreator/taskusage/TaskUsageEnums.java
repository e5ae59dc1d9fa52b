// Stand-in for the platform's TaskUsageEnums: the kinds of task whose daily and monthly usage is counted.
package com.adventnet.appcreator.taskusage;

public class TaskUsageEnums {

	/** Tasks counted per day (those of the daily limits: workflows, mails, added records, Zoho API calls, webhooks, developer API calls). */
	public enum DailyTaskType {
		WORKFLOW, EMAIL, ADD_RECORD, ZOHO_API, WEBHOOK, DEVELOPER_API
	}

	/** Tasks counted per month. */
	public enum MonthlyTaskType {
		EMAIL, SMS, INTEGRATION_API
	}
}
