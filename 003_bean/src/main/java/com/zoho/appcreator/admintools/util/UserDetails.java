package com.zoho.appcreator.admintools.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One user's details in a space (the account whose MyUsers rows carry its ZC_ACCOUNT_ID), for the admin pages. The
 * user is found by e-mail address or ZUID; requiredDetails names the parts wanted: "userInfo" (the MyUsers row),
 * "apps" (the apps the user is added to) and "sharedWorkspaces" (the spaces shared with the user).
 */
public class UserDetails {

	private final Long spaceId;
	private final String emailId;
	private final Long zuid;
	private final JSONObject requiredDetails;
	private final boolean includeDeletedUser;

	private UserDetails(Long spaceId, String emailId, Long zuid, JSONObject requiredDetails, boolean includeDeletedUser) {
		this.spaceId = spaceId;
		this.emailId = emailId;
		this.zuid = zuid;
		this.requiredDetails = requiredDetails;
		this.includeDeletedUser = includeDeletedUser;
	}

	public static UserDetails getInstance(Long spaceId, String emailId, Long zuid, JSONObject requiredDetails, boolean includeDeletedUser) {
		return new UserDetails(spaceId, emailId, zuid, requiredDetails, includeDeletedUser);
	}

	public JSONObject getDetails() throws Exception {
		Criteria userCriteria = ZCCriteria.get(new Column("MyUsers", "ZC_ACCOUNT_ID"), spaceId, 0).and(emailId != null
				? ZCCriteria.get(new Column("MyUsers", "EMAIL_ID"), emailId, 0) : ZCCriteria.get(new Column("MyUsers", "ZUID"), zuid, 0));
		if (!includeDeletedUser) {
			userCriteria = userCriteria.and(ZCCriteria.get(new Column("MyUsers", "STATUS"), "Deleted", 1));
		}
		Row userRow = DataAccess.get("MyUsers", userCriteria).getRow("MyUsers");
		if (userRow == null) {
			throw new IllegalArgumentException("No user " + (emailId != null ? emailId : zuid) + " in space " + spaceId);
		}
		JSONObject details = new JSONObject();
		for (String detail : requiredDetails.keySet()) {
			if (!requiredDetails.optBoolean(detail)) {
				continue;
			}
			switch (detail) {
			case "userInfo":
				JSONObject userInfo = new JSONObject();
				for (String column : userRow.getColumns()) {
					userInfo.put(column, userRow.get(column));
				}
				details.put(detail, userInfo);
				break;
			case "apps":
				details.put(detail, getApps((Long) userRow.get("USER_ID")));
				break;
			case "sharedWorkspaces":
				JSONArray spaces = new JSONArray();
				Iterator<Row> spaceRows = DataAccess.get("Shared_Workspaces", ZCCriteria.get(new Column("Shared_Workspaces", "ZUID"), userRow.get("ZUID"), 0)).getRows("Shared_Workspaces");
				while (spaceRows.hasNext()) {
					spaces.put(spaceRows.next().get("SPACE_ID"));
				}
				details.put(detail, spaces);
				break;
			default:
				throw new IllegalArgumentException("Unknown user detail " + detail);
			}
		}
		return details;
	}

	private static JSONArray getApps(Long userId) throws Exception {
		SelectQuery appQuery = new SelectQueryImpl(new Table("MyAppUsers"));
		appQuery.addSelectColumn(new Column("MyAppUsers", "*"));
		appQuery.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
		appQuery.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
		appQuery.addJoin(new Join("MyAppUsers", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 1));
		appQuery.setCriteria(ZCCriteria.get(new Column("MyAppUsers", "USER_ID"), userId, 0));
		DataObject appsDO = DataAccess.get(appQuery);
		JSONArray apps = new JSONArray();
		Iterator<Row> appRows = appsDO.getRows("MyAppUsers");
		while (appRows.hasNext()) {
			Row appUserRow = appRows.next();
			Row appRow = appsDO.getRow("WebApplication", appUserRow);
			apps.put(new JSONObject().put("applicationId", appUserRow.get("APPLICATION_ID")).put("linkName", appRow == null ? null : appRow.get("LINK_NAME"))
					.put("profileId", appUserRow.get("PROFILE_ID")).put("roleId", appUserRow.get("ROLE_ID")));
		}
		return apps;
	}
}
