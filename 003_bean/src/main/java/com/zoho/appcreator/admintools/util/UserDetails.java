/*
 * getDetails checks its inputs, finds one MyUsers row joined to the space's ZC_Account row, and
 * then builds a JSON object with one entry for each detail set to true. Instances are made only
 * through getInstance and keep their inputs unchanged.
 */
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
 * One user's details in a space (the account whose ZC_Account row has the space id as ZOHO_ACCOUNT_ID; its MyUsers
 * rows carry its ZC_ACCOUNT_ID), for the admin pages. The user is found by e-mail address, else by ZUID;
 * requiredDetails names the parts wanted: "userInfo" (the MyUsers row), "apps" (the apps the user is added to) and
 * "sharedWorkspaces" (the spaces shared with the user).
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
		// An empty e-mail counts as absent, so a zuid must then be given.
		boolean byEmail = emailId != null && !emailId.isEmpty();
		if (spaceId == null || (!byEmail && zuid == null)) {
			throw new IllegalArgumentException("A space id and an e-mail address or ZUID are needed");
		}
		// The space is matched on ZOHO_ACCOUNT_ID, and the user by e-mail when one is given,
		// otherwise by zuid, so the e-mail wins when both are set.
		Criteria userCriteria = ZCCriteria.get(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"), spaceId, 0).and(byEmail
				? ZCCriteria.get(new Column("MyUsers", "EMAIL_ID"), emailId, 0) : ZCCriteria.get(new Column("MyUsers", "ZUID"), zuid, 0));
		// Unless deleted users are wanted, a further criterion on STATUS against Deleted is added.
		if (!includeDeletedUser) {
			userCriteria = userCriteria.and(ZCCriteria.get(new Column("MyUsers", "STATUS"), "Deleted", 1));
		}
		SelectQuery userQuery = new SelectQueryImpl(new Table("MyUsers"));
		userQuery.addSelectColumn(new Column("MyUsers", "*"));
		userQuery.addJoin(new Join("MyUsers", "ZC_Account", new String[] { "ZC_ACCOUNT_ID" }, new String[] { "ZC_ACCOUNT_ID" }, 2));
		userQuery.setCriteria(userCriteria);
		// Only one MyUsers row is taken from the result, and a null row means no user in that
		// space matched.
		Row userRow = DataAccess.get(userQuery).getRow("MyUsers");
		if (userRow == null) {
			throw new IllegalArgumentException("No user " + (byEmail ? emailId : zuid) + " in space " + spaceId);
		}
		JSONObject details = new JSONObject();
		// A detail set to false, or to anything optBoolean does not read as true, is skipped; an
		// unknown name set to true throws, and the parts already built are lost.
		for (String detail : requiredDetails.keySet()) {
			if (!requiredDetails.optBoolean(detail)) {
				continue;
			}
			switch (detail) {
			case "userInfo":
				JSONObject userInfo = new JSONObject();
				// Copies every column of the MyUsers row, keyed by column name.
				for (String column : userRow.getColumns()) {
					userInfo.put(column, userRow.get(column));
				}
				details.put(detail, userInfo);
				break;
			case "apps":
				// Apps are looked up by the row's USER_ID, not by its zuid.
				details.put(detail, getApps((Long) userRow.get("USER_ID")));
				break;
			case "sharedWorkspaces":
				JSONArray spaces = new JSONArray();
				// Shared spaces are looked up by the user's ZUID and listed as their SPACE_ID
				// values.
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

	/**
	 * Lists each MyAppUsers row of the user with its application id, PROFILE_ID and ROLE_ID, plus
	 * the app's LINK_NAME from the joined WebApplication row.
	 */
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
			// The WebApplication row is matched to this MyAppUsers row through the join, and
			// linkName is null when none is found.
			Row appRow = appsDO.getRow("WebApplication", appUserRow);
			apps.put(new JSONObject().put("applicationId", appUserRow.get("APPLICATION_ID")).put("linkName", appRow == null ? null : appRow.get("LINK_NAME"))
					.put("profileId", appUserRow.get("PROFILE_ID")).put("roleId", appUserRow.get("ROLE_ID")));
		}
		return apps;
	}
}
