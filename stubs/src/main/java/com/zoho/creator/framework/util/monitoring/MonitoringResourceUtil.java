// Stand-in for the platform's MonitoringResourceUtil: active and idle users by their last access (MyUsers.LAST_ACCESSED_TIME), and date texts.
package com.zoho.creator.framework.util.monitoring;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MonitoringResourceUtil {

	/** ROLE of a MyUsers row that is a portal user. */
	private static final int PORTAL_USER_ROLE = 6;
	/** Quick filters of the date range: "last_7_days", "last_30_days" ... (any number of days). */
	private static final Pattern QUICK_FILTER = Pattern.compile("last_(\\d+)_days", Pattern.CASE_INSENSITIVE);

	/**
	 * The account users (isIAMUserFilter) or the app's portal users, of the given registries when any are given,
	 * whose name or e-mail contains the search text when one is given, that were active (accessed within the range)
	 * or idle (not accessed within it), by name; at most limit of them when a limit is given. Each user as
	 * {"user_name", "email_id", "zuid", "last_accessed_time"}.
	 */
	public static List<JSONObject> getMonitoredUsersList(Boolean isIAMUserFilter, Long applicationId, List<Long> registryIds, String searchText, String dateRange,
			Integer limit, boolean activeUsers, boolean isExport) throws DataAccessException {
		long rangeStart = getRangeStart(dateRange).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		SelectQuery query = new SelectQueryImpl(new Table("MyUsers"));
		query.addSelectColumn(new Column("MyUsers", "USER_ID"));
		query.addSelectColumn(new Column("MyUsers", "ZUID"));
		query.addSelectColumn(new Column("MyUsers", "USER_NAME"));
		query.addSelectColumn(new Column("MyUsers", "EMAIL_ID"));
		query.addSelectColumn(new Column("MyUsers", "LAST_ACCESSED_TIME"));
		Criteria criteria;
		if (isIAMUserFilter) {
			criteria = new Criteria(new Column("MyUsers", "ROLE"), PORTAL_USER_ROLE, 1).or(new Criteria(new Column("MyUsers", "ROLE"), null, 0));
		} else {
			query.addJoin(new Join("MyUsers", "MyAppUsers", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
			criteria = new Criteria(new Column("MyUsers", "ROLE"), PORTAL_USER_ROLE, 0).and(new Criteria(new Column("MyAppUsers", "APPLICATION_ID"), applicationId, 0));
		}
		if (registryIds != null && !registryIds.isEmpty()) {
			criteria = criteria.and(new Criteria(new Column("MyUsers", "REGISTRY_ID"), registryIds, 8));
		}
		if (searchText != null && !searchText.isEmpty()) {
			criteria = criteria.and(new Criteria(new Column("MyUsers", "USER_NAME"), "*" + searchText + "*", 2).or(new Criteria(new Column("MyUsers", "EMAIL_ID"), "*" + searchText + "*", 2)));
		}
		Criteria accessed = new Criteria(new Column("MyUsers", "LAST_ACCESSED_TIME"), rangeStart - 1, 5);
		if (activeUsers) {
			criteria = criteria.and(accessed);
		} else {
			criteria = criteria.and(new Criteria(new Column("MyUsers", "LAST_ACCESSED_TIME"), rangeStart, 7).or(new Criteria(new Column("MyUsers", "LAST_ACCESSED_TIME"), null, 0)));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("MyUsers", "USER_NAME"), true));
		if (limit != null) {
			query.setRange(new Range(1, limit));
		}
		List<JSONObject> users = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("MyUsers");
		while (rows.hasNext()) {
			Row row = rows.next();
			JSONObject user = new JSONObject();
			user.put("user_name", row.get("USER_NAME") == null ? "" : row.get("USER_NAME"));
			user.put("email_id", row.get("EMAIL_ID") == null ? "" : row.get("EMAIL_ID"));
			user.put("zuid", row.get("ZUID"));
			user.put("last_accessed_time", row.get("LAST_ACCESSED_TIME"));
			users.add(user);
		}
		return users;
	}

	/** The date as "dd MMM yyyy" ("05 Mar 2024"), or without the year. */
	public static String formatDateForDaily(LocalDate date, Boolean withYear) {
		return date.format(DateTimeFormatter.ofPattern(Boolean.TRUE.equals(withYear) ? "dd MMM yyyy" : "dd MMM", Locale.ENGLISH));
	}

	/** The quick filter's days as "dd MMM yyyy - dd MMM yyyy", ending today. */
	public static String formatDateRangeForQuickFilter(String dateRange) {
		return formatDateForDaily(getRangeStart(dateRange), Boolean.TRUE) + " - " + formatDateForDaily(LocalDate.now(), Boolean.TRUE);
	}

	private static LocalDate getRangeStart(String dateRange) {
		Matcher matcher = dateRange == null ? null : QUICK_FILTER.matcher(dateRange.trim());
		if (matcher == null || !matcher.matches()) {
			throw new IllegalArgumentException("Unknown date range " + dateRange);
		}
		return LocalDate.now().minusDays(Long.parseLong(matcher.group(1)) - 1);
	}
}
