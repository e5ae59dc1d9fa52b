// Stand-in for the platform's SpaceUtil: spaces (Spaceids / Creator_Zids / Creator_ScreenNames rows) and their service org in the sign-in service.
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConstants;
import com.zoho.appcreator.stubs.StubSettings;

public class SpaceUtil {

	/** Spaceids.ACCESS_STATUS of a space that can be used. */
	public static final int SPACE_ACTIVE = 1;

	/** Spaceids.STATUS of a space whose workspace has been created. */
	public static final int WORKSPACE_CREATED = 1;

	private static final int CREATOR_ORG = AccountsConstants.ServiceOrgType.CREATOR.getType();

	private static Row first(String tableName, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableName, criteria).getRow(tableName);
	}

	/** The CREATOR_USER_ID of the space or user with that zid, or null. */
	private static Long creatorUserId(long zid) throws DataAccessException {
		Row row = first("Creator_Zids", new Criteria(new Column("Creator_Zids", "ZID"), zid, 0));
		return row == null ? null : (Long) row.get("CREATOR_USER_ID");
	}

	/** 1 when the space of that zid has its workspace created, else 0. */
	public static int isWorkspaceCreated(Long zid) throws DataAccessException {
		Long creatorUserId = creatorUserId(zid);
		Row space = creatorUserId == null ? null : first("Spaceids", new Criteria(new Column("Spaceids", "CREATOR_USER_ID"), creatorUserId, 0));
		return space != null && space.get("STATUS") != null && ((Number) space.get("STATUS")).intValue() == WORKSPACE_CREATED ? 1 : 0;
	}

	/** The screen name of the space or user with that zid, or null when it has none. */
	public static String getScreenNameFromZid(Long zid) throws DataAccessException {
		Long creatorUserId = creatorUserId(zid);
		Row screenName = creatorUserId == null ? null : first("Creator_ScreenNames", new Criteria(new Column("Creator_ScreenNames", "CREATOR_USER_ID"), creatorUserId, 0));
		return screenName == null ? null : (String) screenName.get("SCREEN_NAME");
	}

	public static String getScreenNameFromZid(String zid) throws DataAccessException {
		return getScreenNameFromZid(Long.valueOf(zid));
	}

	/** Whether the current account is on the C6 model (ZC_Account.IS_C6). */
	public static boolean isC6Account() throws DataAccessException {
		Row account = first("ZC_Account", new Criteria(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"), StubSettings.currentScopeId(), 0));
		return account != null && Boolean.TRUE.equals(account.get("IS_C6"));
	}

	/** Whether the sign-in service has a Creator service org for that space. */
	public static boolean isServiceOrgExists(long zsoid) throws DataAccessException {
		return serviceOrg(zsoid) != null;
	}

	private static Row serviceOrg(long zsoid) throws DataAccessException {
		return first("IAM_Service_Org", new Criteria(new Column("IAM_Service_Org", "ORG_TYPE"), CREATOR_ORG, 0)
				.and(new Criteria(new Column("IAM_Service_Org", "ZSOID"), zsoid, 0)));
	}

	/** The current account's service org, or null when it has none. */
	public static ServiceOrg getCurrentServiceOrg() throws DataAccessException {
		Row org = serviceOrg(StubSettings.currentScopeId());
		return org == null ? null : new ServiceOrg(org);
	}

	/** Adds or updates the user as a member of the current account's service org (see the four-argument form). */
	public static void addOrUpdateServiceOrgMember(Long zuid, int role, String status) throws DataAccessException {
		addOrUpdateServiceOrgMember(StubSettings.currentScopeId(), zuid, role, status);
	}

	/**
	 * Adds or updates the user as a member of the space's service org. Status "Deleted" removes the member; other
	 * statuses set it active ("Active") or inactive; a null status leaves that as it is (a new member is active).
	 * A role of 0 leaves the role as it is.
	 */
	public static void addOrUpdateServiceOrgMember(long zsoid, long zuid, int role, String status) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("IAM_Service_Org_Member", "ORG_TYPE"), CREATOR_ORG, 0)
				.and(new Criteria(new Column("IAM_Service_Org_Member", "ZSOID"), zsoid, 0))
				.and(new Criteria(new Column("IAM_Service_Org_Member", "ZUID"), zuid, 0));
		if ("Deleted".equals(status)) {
			DeleteQuery query = new DeleteQueryImpl("IAM_Service_Org_Member");
			query.setCriteria(criteria);
			DataAccess.delete(query);
			return;
		}
		DataObject dataObject = DataAccess.get("IAM_Service_Org_Member", criteria);
		Row member = dataObject.getRow("IAM_Service_Org_Member");
		if (member == null) {
			member = new Row("IAM_Service_Org_Member");
			member.set("ORG_TYPE", CREATOR_ORG);
			member.set("ZSOID", zsoid);
			member.set("ZUID", zuid);
			member.set("ROLE", role);
			member.set("IS_ACTIVE", status == null || "Active".equals(status));
			dataObject.addRow(member);
		} else {
			if (role != 0) {
				member.set("ROLE", role);
			}
			if (status != null) {
				member.set("IS_ACTIVE", "Active".equals(status));
			}
			dataObject.updateRow(member);
		}
		DataAccess.update(dataObject);
	}
}
