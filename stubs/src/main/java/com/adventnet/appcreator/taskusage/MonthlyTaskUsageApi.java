// Stand-in for the platform's MonthlyTaskUsageApi: reads the monthly usage counts of tasks, held in Monthly_Task_Usage rows.
package com.adventnet.appcreator.taskusage;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.creator.functionbean.util.FnBeanEnums;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MonthlyTaskUsageApi {

	private static final MonthlyTaskUsageApi INSTANCE = new MonthlyTaskUsageApi();

	public static MonthlyTaskUsageApi getInstance() {
		return INSTANCE;
	}

	/**
	 * The bucket's usage of those task types in the months the criteria selects: one {"taskType", "month" (yyyy-MM),
	 * "count"} per stored row, by month then in the order of the task types given.
	 */
	public List<JSONObject> readTaskUsage(FnBeanEnums.UsageBucket bucket, Set<TaskUsageEnums.MonthlyTaskType> taskTypes, MonthlyDateCriteria criteria) throws SQLException {
		List<JSONObject> usage = new ArrayList<>();
		String sql = "SELECT USAGE_MONTH, USAGE_COUNT FROM Monthly_Task_Usage WHERE USAGE_BUCKET = ? AND TASK_TYPE = ? AND USAGE_MONTH"
				+ criteria.getOperator().getSql() + "? ORDER BY USAGE_MONTH";
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (TaskUsageEnums.MonthlyTaskType taskType : taskTypes) {
				statement.setInt(1, bucket.getBucketId());
				statement.setString(2, taskType.name());
				statement.setString(3, criteria.getMonth().toString());
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						usage.add(new JSONObject().put("taskType", taskType.name()).put("month", rs.getString(1)).put("count", rs.getLong(2)));
					}
				}
			}
		}
		return usage;
	}
}
