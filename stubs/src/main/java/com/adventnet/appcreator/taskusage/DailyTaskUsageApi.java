// Stand-in for the platform's DailyTaskUsageApi: reads the daily usage counts of tasks, held in Daily_Task_Usage rows.
package com.adventnet.appcreator.taskusage;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.creator.functionbean.util.FnBeanEnums;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DailyTaskUsageApi {

	private static final DailyTaskUsageApi INSTANCE = new DailyTaskUsageApi();

	public static DailyTaskUsageApi getInstance() {
		return INSTANCE;
	}

	/**
	 * The bucket's usage of those task types on the days the criteria selects: one {"taskType", "date" (yyyy-MM-dd),
	 * "count"} per stored row, by day then in the order of the task types given.
	 */
	public List<JSONObject> readTaskUsage(FnBeanEnums.UsageBucket bucket, Set<TaskUsageEnums.DailyTaskType> taskTypes, DailyDateCriteria criteria) throws SQLException {
		List<JSONObject> usage = new ArrayList<>();
		String sql = "SELECT USAGE_DATE, USAGE_COUNT FROM Daily_Task_Usage WHERE USAGE_BUCKET = ? AND TASK_TYPE = ? AND USAGE_DATE"
				+ criteria.getOperator().getSql() + "? ORDER BY USAGE_DATE";
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (TaskUsageEnums.DailyTaskType taskType : taskTypes) {
				statement.setInt(1, bucket.getBucketId());
				statement.setString(2, taskType.name());
				statement.setDate(3, Date.valueOf(criteria.getDate()));
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						usage.add(new JSONObject().put("taskType", taskType.name()).put("date", rs.getDate(1).toLocalDate().toString()).put("count", rs.getLong(2)));
					}
				}
			}
		}
		return usage;
	}
}
