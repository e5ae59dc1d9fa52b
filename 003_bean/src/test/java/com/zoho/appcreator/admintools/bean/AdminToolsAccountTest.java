/*
 * Exercises AdminTools account operations against a live database under a random scope id, with a
 * ZC_Account row for that id. The scope id is set in the admintools.scope.id system property
 * before the tools are obtained. Each test seeds rows with insert, calls a tools method and reads
 * the outcome back with sql. Rows under fixed shared ids, such as feature usage modes, plans,
 * add-ons and transactions, are deleted in finally blocks. Extra ROLE 1 users are removed in
 * tearDown, and the property is cleared after every test so that scopes never carry over.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Account owner, feature flags, pricing, migration limits, user lists, removing users, user details, demo users,
 * deleted-record time.
 */
class AdminToolsAccountTest {

	/**
	 * A new value for every test, because JUnit makes a new instance per test method; account,
	 * service-org and workspace rows of one test therefore don't meet another's.
	 */
	private final long scope = uniqueId();
	private AdminTools tools;
	private long accountId;
	/** The ROLE 1 rows a test adds besides the account's owner: removed after it, so that they never act as the owner. */
	private final List<Long> addedOwners = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("admintools.scope.id", String.valueOf(scope));
		tools = TestDb.adminTools();
		accountId = insert("ZC_Account", "ZOHO_ACCOUNT_ID", scope);
	}

	@AfterEach
	void tearDown() throws Exception {
		System.clearProperty("admintools.scope.id");
		// Only users recorded in addedOwners are deleted; other users a test adds stay in MyUsers,
		// which is why checks look them up by their own random zuids.
		for (long userId : addedOwners) {
			sql("DELETE FROM MyUsers WHERE USER_ID = ?", userId);
		}
	}

	/**
	 * First column of the first row, or null when the query returns nothing; callers use the null
	 * to assert that a row is absent.
	 */
	private static Object value(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/**
	 * Random id from 100,000,000 up to but not including 2,000,000,000, far above the fixed
	 * feature ids 500 to 522 used elsewhere. It serves for features, plans and add-ons alike.
	 */
	private static int featureId() {
		return ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);
	}

	/**
	 * USER_NAME is "u" plus the zuid, and the generated USER_ID is returned.
	 */
	private static long user(long zuid, String email, int role, String status) throws Exception {
		return insert("MyUsers", "ZUID", zuid, "EMAIL_ID", email, "USER_NAME", "u" + zuid, "ROLE", role, "STATUS", status);
	}

	@Test
	void externalAdminChangeReadsAndMovesTheOwner() throws Exception {
		long toZuid = uniqueId();
		String toEmail = unique("to") + "@example.com";
		insert("IAM_User", "ZUID", toZuid, "LOGIN_NAME", "login" + toZuid, "PRIMARY_EMAIL", toEmail);
		long creatorUserId = insert("Creator_Zids", "ZID", toZuid);
		insert("Creator_ScreenNames", "CREATOR_USER_ID", creatorUserId, "SCREEN_NAME", "screen" + toZuid);
		// The account's owner (the ROLE 1 user), added when there is none.
		if (sql("SELECT USER_ID FROM MyUsers WHERE ROLE = 1").isEmpty()) {
			insert("MyUsers", "ZUID", uniqueId(), "USER_NAME", unique("owner"), "EMAIL_ID", unique("owner") + "@example.com", "ROLE", 1);
		}
		// The first ROLE 1 row is the owner the read-only call is expected to report as the from
		// side.
		Map<String, Object> owner = sql("SELECT USER_ID, ZUID, EMAIL_ID, USER_NAME FROM MyUsers WHERE ROLE = 1 LIMIT 1").get(0);

		Map<String, String> details = new HashMap<>(Map.of("scopeId", String.valueOf(scope), "toEmail", toEmail, "serviceId", "7"));
		// With false the call only reads. It returns the owner as from and the IAM user found by
		// toEmail as to, with the screen name as toName and serviceId echoed back.
		Map<String, String> read = tools.externalAdminChange(details, false);
		assertEquals(Map.of("fromZUID", String.valueOf(owner.get("ZUID")), "fromEmail", owner.get("EMAIL_ID"), "fromName", owner.get("USER_NAME"),
				"toZUID", String.valueOf(toZuid), "toEmail", toEmail, "toName", "screen" + toZuid, "serviceId", "7"), read);

		long fromZuid = uniqueId();
		long userId = user(fromZuid, "from@example.com", 1, "Active");
		addedOwners.add(userId);
		insert("IAM_Service_Org", "ORG_TYPE", 1, "ZSOID", scope, "DOMAIN", "d" + scope);
		details.putAll(Map.of("fromZUID", String.valueOf(fromZuid), "toZUID", String.valueOf(toZuid), "toName", "New Owner"));
		// With true the ROLE 1 row whose ZUID is fromZUID takes the new zuid, IAM_ZUID, e-mail and
		// toName. The new zuid also gets role 1 in the type 1 service org for this scope.
		assertEquals(Map.of("MoveApp", "Success"), tools.externalAdminChange(details, true));
		Map<String, Object> moved = sql("SELECT ZUID, IAM_ZUID, EMAIL_ID, USER_NAME, ROLE FROM MyUsers WHERE USER_ID = ?", userId).get(0);
		assertEquals(Map.of("ZUID", toZuid, "IAM_ZUID", toZuid, "EMAIL_ID", toEmail, "USER_NAME", "New Owner", "ROLE", 1), moved);
		assertEquals(1, value("SELECT ROLE FROM IAM_Service_Org_Member WHERE ORG_TYPE = 1 AND ZSOID = ? AND ZUID = ?", scope, toZuid));

		long appId = uniqueId();
		tools.addOrUpdateOrgAppOwner(appId, String.valueOf(toZuid));
		// The expected OWNER_USER_ID is the USER_ID of the owner read at the start of the test.
		assertEquals(owner.get("USER_ID"), value("SELECT OWNER_USER_ID FROM Org_App_Owner WHERE APPLICATION_ID = ?", appId));
	}

	@Test
	void checksAndUnmatchedUsers() throws Exception {
		// serviceId must parse as a number, so "x" throws NumberFormatException.
		assertThrows(NumberFormatException.class, () -> tools.externalAdminChange(Map.of("scopeId", "1", "serviceId", "x"), false));

		// An e-mail no IAM user has: serviceId defaults to "0" and neither toZUID nor toName is
		// returned.
		Map<String, String> unknown = tools.externalAdminChange(Map.of("scopeId", "1", "toEmail", unique("nobody") + "@example.com"), false);
		assertEquals("0", unknown.get("serviceId"));
		assertFalse(unknown.containsKey("toZUID") || unknown.containsKey("toName"));

		long toZuid = uniqueId();
		String toEmail = unique("noscreen") + "@example.com";
		insert("IAM_User", "ZUID", toZuid, "LOGIN_NAME", "login" + toZuid, "PRIMARY_EMAIL", toEmail);
		// Without a screen name, toName falls back to the IAM login name.
		assertEquals("login" + toZuid, tools.externalAdminChange(Map.of("scopeId", "1", "toEmail", toEmail), false).get("toName"));

		long notOwner = uniqueId();
		long userId = user(notOwner, "member@example.com", 3, "Active");
		Map<String, String> move = Map.of("scopeId", String.valueOf(scope), "fromZUID", String.valueOf(notOwner), "toZUID", "0", "toEmail", toEmail);
		// A fromZUID whose user isn't ROLE 1 still reports success, but its row keeps its zuid.
		assertEquals(Map.of("MoveApp", "Success"), tools.externalAdminChange(move, true));
		assertEquals(notOwner, value("SELECT ZUID FROM MyUsers WHERE USER_ID = ?", userId));

		long fromZuid = uniqueId();
		long ownerId = user(fromZuid, "owner@example.com", 1, "Active");
		addedOwners.add(ownerId);
		// toZUID "0" moves the owner by e-mail alone: ZUID becomes 0 and IAM_ZUID stays null.
		tools.externalAdminChange(Map.of("scopeId", String.valueOf(scope), "fromZUID", String.valueOf(fromZuid), "toZUID", "0", "toEmail", toEmail), true);
		assertEquals(Map.of("ZUID", 0L, "EMAIL_ID", toEmail), sql("SELECT ZUID, EMAIL_ID FROM MyUsers WHERE USER_ID = ? AND IAM_ZUID IS NULL", ownerId).get(0));

		long otherZuid = uniqueId();
		long otherOwnerId = user(otherZuid, "owner@example.com", 1, "Active");
		addedOwners.add(otherOwnerId);
		long newZuid = uniqueId();
		// A scopeId that is no number throws only after the owner row is updated, so the new zuid
		// is already stored when the exception arrives.
		assertThrows(NumberFormatException.class, () -> tools.externalAdminChange(
				Map.of("scopeId", "not-a-number", "fromZUID", String.valueOf(otherZuid), "toZUID", String.valueOf(newZuid), "toEmail", toEmail), true));
		assertEquals(newZuid, value("SELECT ZUID FROM MyUsers WHERE USER_ID = ?", otherOwnerId), "saved before the scope id is parsed");
	}

	@Test
	void featureFlags() throws Exception {
		int feature = featureId();
		// updateUserProperty stores the usage mode, and the feature reads as enabled while its row
		// exists.
		assertTrue(tools.updateUserProperty("admin", feature, 2));
		assertEquals(2, value("SELECT USAGE_MODE FROM ZC_Feature_UsageMode WHERE FEATURE_ID = ?", feature));
		assertTrue(tools.isFeatureEnabled(feature));
		assertTrue(tools.deleteUserProperty("admin", feature));
		// The first delete removes the row and returns true; the second finds nothing and returns
		// false.
		assertFalse(tools.deleteUserProperty("admin", feature));
		assertFalse(tools.isFeatureEnabled(feature));

		int beta = featureId();
		long now = System.currentTimeMillis();
		assertTrue(tools.addBetaFeature(beta, 1, now - 60_000, now + 3_600_000));
		// A second add for an id that already has a row returns false and keeps the first mode and
		// window.
		assertFalse(tools.addBetaFeature(beta, 3, now, now));
		assertEquals(1, value("SELECT USAGE_MODE FROM ZC_Feature_UsageMode WHERE FEATURE_ID = ?", beta));
		assertTrue(tools.isFeatureEnabled(beta));
		int expired = featureId();
		// A window that ended an hour ago: the row exists, yet the feature does not read as
		// enabled.
		assertTrue(tools.addBetaFeature(expired, 1, now - 7_200_000, now - 3_600_000));
		assertFalse(tools.isFeatureEnabled(expired));
	}

	@Test
	void featureChecks() throws Exception {
		String usage = "SELECT USAGE_MODE FROM ZC_Feature_UsageMode WHERE FEATURE_ID = ?";
		// Whatever feature 522 holds now is kept, so the refused update can be shown to leave it
		// unchanged.
		Object multiLanguage = value(usage, 522);
		assertFalse(tools.updateUserProperty("admin", 522, 1), "unpaid: the plan has no MULTI_LANGUAGE");
		assertEquals(multiLanguage, value(usage, 522));

		int[] features = { 501, 504 };
		// 501 and 504 are fixed ids shared by all tests, so their rows are deleted in finally
		// whatever the outcome.
		try {
			assertTrue(tools.updateUserProperty("admin", 504, 1));
			assertTrue(tools.updateUserProperty("admin", 501, 0));
			// Setting 501 to 0 also sets 504 to 0, as this read shows.
			assertEquals(0, value(usage, 504));
		} finally {
			for (int feature : features) {
				sql("DELETE FROM ZC_Feature_UsageMode WHERE FEATURE_ID = ?", feature);
			}
		}
	}

	@Test
	void creator5NeedsNewPopulationThenSwitchesFeatures() throws Exception {
		String usage = "SELECT USAGE_MODE FROM ZC_Feature_UsageMode WHERE FEATURE_ID = ?";
		String scopeId = String.valueOf(scope);
		try {
			// Without IS_NEW_POPULATION on the account the call refuses with a message, and the
			// first dependency reports false.
			assertEquals("New Population isn't enabled for the account " + scopeId + " . So, Creator 5 isn't enabled.", tools.enableNewLiveAndCreator5(scopeId));
			assertFalse(tools.getC5Dependencies().get(0).getBoolean("status"));

			sql("UPDATE ZC_Account SET IS_NEW_POPULATION = TRUE WHERE ZC_ACCOUNT_ID = ?", accountId);
			assertTrue(tools.enableNewLiveAndCreator5(scopeId).startsWith("New Live (for admin and shared users) and Creator 5 has been enabled"));
			// Enabling writes mode 3 to 501, 1 to 504 and 1 to 500, and both dependencies then
			// report true.
			assertEquals(List.of(3, 1, 1), List.of(value(usage, 501), value(usage, 504), value(usage, 500)));
			List<JSONObject> dependencies = tools.getC5Dependencies();
			assertTrue(dependencies.get(0).getBoolean("status") && dependencies.get(1).getBoolean("status"));
			// A repeat call finds 500 at 1 and only says the option is already there.
			assertEquals("\"Try New Builder\" option for Creator 5 is already available for the user :: " + scopeId, tools.enableNewLiveAndCreator5(scopeId));

			sql("UPDATE ZC_Feature_UsageMode SET USAGE_MODE = 0 WHERE FEATURE_ID = 500");
			// At mode 0 the call sets 500 back to 1. Mode 4 gives the already-enabled message, and
			// any other mode, such as 9, gives an empty string.
			assertEquals("\"Try New Builder\" option for Creator 5 has been enabled for the user :: " + scopeId, tools.enableNewLiveAndCreator5(scopeId));
			assertEquals(1, value(usage, 500));
			sql("UPDATE ZC_Feature_UsageMode SET USAGE_MODE = 4 WHERE FEATURE_ID = 500");
			assertEquals("Creator 5 is already enabled for the user :: " + scopeId, tools.enableNewLiveAndCreator5(scopeId));
			sql("UPDATE ZC_Feature_UsageMode SET USAGE_MODE = 9 WHERE FEATURE_ID = 500");
			assertEquals("", tools.enableNewLiveAndCreator5(scopeId));

			sql("DELETE FROM ZC_Feature_UsageMode WHERE FEATURE_ID = 500");
			insert("ZC_Feature_UsageMode", "FEATURE_ID", 505, "USAGE_MODE", 0);
			JSONObject newLive = tools.getC5Dependencies().get(1);
			// Once 505 has a row, the second dependency follows 505's mode.
			assertFalse(newLive.getBoolean("status"), "505 decides once it has an entry");
			// Enabling in this state sets 505 and 500 to 1 and deletes the rows for 501 and 504.
			tools.enableNewLiveAndCreator5(scopeId);
			assertEquals(List.of(1, 1), List.of(value(usage, 505), value(usage, 500)));
			assertNull(value(usage, 501));
			assertNull(value(usage, 504));
			assertTrue(tools.getC5Dependencies().get(1).getBoolean("status"));
		} finally {
			// Deletes every row under the fixed ids this test touched, so later tests see them as
			// before.
			sql("DELETE FROM ZC_Feature_UsageMode WHERE FEATURE_ID IN (500, 501, 504, 505)");
		}
	}

	@Test
	void pricingIsUnpaidUntilATransactionNamesAPlan() throws Exception {
		// With no transaction the pricing JSON is empty and there is no first transaction row.
		assertEquals(0, tools.fetchPricingDetails(String.valueOf(scope)).length(), "unpaid");
		assertNull(tools.getFirstTransactionRow());

		int plan = featureId();
		int addOn = featureId();
		int unknownAddOn = featureId();
		Timestamp last = Timestamp.valueOf("2024-03-05 10:00:00");
		Timestamp next = Timestamp.valueOf("2025-03-05 10:00:00");
		long first = 0;
		long latest = 0;
		try {
			insert("ZC_Plan", "PLAN_NO", plan, "PLAN_NAME", "Plan" + plan);
			insert("ZCAddOn", "ADDON_ID", addOn, "LINK_NAME", "extra_users", "DISPLAY_NAME", "Extra users");
			insert("ZCAddOn_Details", "ADDON_ID", addOn, "ADDON_TYPE", "STORE", "ADDON_VALUE", 5);
			insert("ZCAddOn_Details", "ADDON_ID", unknownAddOn, "ADDON_TYPE", "STORE", "ADDON_VALUE", 1);
			// Transaction times next to Long.MIN_VALUE and Long.MAX_VALUE make these the earliest
			// and latest rows whatever else the table holds. The latest feeds the pricing details;
			// the earliest is the first transaction row.
			first = insert("ZCTransactionDetails", "PLANNAME", String.valueOf(plan), "TRANSACTION_TIME", Long.MIN_VALUE + 1);
			latest = insert("ZCTransactionDetails", "PLANNAME", String.valueOf(plan), "PLANPERIOD", "YEARLY", "PROFILEID", "p1",
					"LAST_PAYMENT_DATE", last, "NEXT_PAYMENT_DATE", next, "TRANSACTION_TIME", Long.MAX_VALUE - 1);

			JSONObject license = tools.fetchPricingDetails(String.valueOf(scope)).getJSONObject("licensedetails");
			// Payment dates come back in dd-MMM-yyyy, so the expected strings are formatted with
			// the same pattern in the default locale.
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
			assertEquals(String.valueOf(plan), license.getString("planno"));
			assertEquals("Plan" + plan, license.getString("planname"));
			assertEquals("YEARLY", license.getString("payperiod"));
			assertEquals("p1", license.getString("profileid"));
			assertEquals(format.format(last), license.getString("last_payment_date"));
			assertEquals(format.format(next), license.getString("next_payment_date"));
			JSONArray addOns = license.getJSONArray("addondetails");
			JSONObject mine = null;
			for (int i = 0; i < addOns.length(); i++) {
				// An add-on with details but no ZCAddOn catalogue row must never appear in
				// addondetails.
				assertTrue(!addOns.getJSONObject(i).getString("id").equals(String.valueOf(unknownAddOn)), "an add-on missing from the catalogue is left out");
				mine = addOns.getJSONObject(i).getString("id").equals(String.valueOf(addOn)) ? addOns.getJSONObject(i) : mine;
			}
			// ADDON_VALUE 5 comes back as the string "5", together with the catalogue's display
			// name and link name.
			assertEquals(Map.of("id", String.valueOf(addOn), "addonname", "Extra users", "addonvalue", "5", "name", "extra_users"), mine.toMap());

			Row firstRow = tools.getFirstTransactionRow();
			assertEquals(first, firstRow.get("ZCTRANS_ID"));

			// PLANNAME must parse as a plan number, so "gold" empties the result again.
			sql("UPDATE ZCTransactionDetails SET PLANNAME = 'gold' WHERE ZCTRANS_ID = ?", latest);
			assertEquals(0, tools.fetchPricingDetails(String.valueOf(scope)).length(), "a plan name that is no number");
		} finally {
			// Cleanup goes by the captured ids, which stay 0 when their insert never ran.
			sql("DELETE FROM ZCTransactionDetails WHERE ZCTRANS_ID IN (?, ?)", first, latest);
			sql("DELETE FROM ZCAddOn_Details WHERE ADDON_ID IN (?, ?)", addOn, unknownAddOn);
			sql("DELETE FROM ZCAddOn WHERE ADDON_ID = ?", addOn);
			sql("DELETE FROM ZC_Plan WHERE PLAN_NO = ?", plan);
		}
	}

	@Test
	void migrationLimitsReportEachBlocker() throws Exception {
		// Read before the Directory_Integration row exists, so it starts false and turns true at
		// the end.
		assertFalse(tools.hasZohoDirectoryIntegration());
		long appId = insert("WebApplication", "LINK_NAME", unique("w5mig"), "APPLICATION_NAME", "Mig");
		long otherAppId = insert("WebApplication", "LINK_NAME", unique("w5mig"), "APPLICATION_NAME", "Mig 2");
		long setupUser = user(uniqueId(), "setup@example.com", 2, "Active");
		insert("User_Permissions", "USER_ID", setupUser, "PERMISSION", "ACCOUNT_SETUP");
		// One sharing row per type feeds GROUPSHARING, DOMAINSHAREDAPPS and C4SHAREAPPS.
		for (String shareType : new String[] { "GROUP", "DOMAIN", "C4" }) {
			insert("App_Sharing", "APPLICATION_ID", appId, "SHARE_TYPE", shareType, "SHARED_WITH", "x");
		}
		insert("Backup_Schedule", "APPLICATION_ID", appId, "FREQUENCY", "YEARLY");
		insert("MyAppUsers", "USER_ID", user(uniqueId(), "inactive@example.com", 4, "Inactive"), "APPLICATION_ID", appId);
		insert("Sandbox", "APPLICATION_ID", appId, "STATUS", 1);
		insert("Directory_Integration", "ZC_ACCOUNT_ID", accountId, "IS_ENABLED", true);
		// Two apps with different owner names are what APPOWNERS reports.
		insert("Application_Details", "APPLICATION_ID", appId, "OWNER_NAME", "one");
		insert("Application_Details", "APPLICATION_ID", otherAppId, "OWNER_NAME", "two");
		int oldPlan = featureId();
		int newPlan = featureId();
		long transaction = 0;
		try {
			insert("ZC_Plan", "PLAN_NO", oldPlan, "PLAN_NAME", "Old", "PRICING_VERSION", 1);
			// The old plan has PRICING_VERSION 1 and another plan has Integer.MAX_VALUE, so the
			// latest transaction's plan is behind the newest pricing version, which
			// INCOMPATIBLEPRICING reports.
			insert("ZC_Plan", "PLAN_NO", newPlan, "PLAN_NAME", "New", "PRICING_VERSION", Integer.MAX_VALUE);
			transaction = insert("ZCTransactionDetails", "PLANNAME", String.valueOf(oldPlan), "TRANSACTION_TIME", Long.MAX_VALUE - 1);

			JSONObject limits = tools.checkMigrationLimitations();
			for (String key : new String[] { "USERPERMISSIONS", "GROUPSHARING", "BACKUPSCHEDULES", "INACTIVEAPPUSERS", "DOMAINSHAREDAPPS", "C4SHAREAPPS",
					"SANDBOXAPPS", "DIRECTORYINTEGRATION", "INCOMPATIBLEPRICING", "APPOWNERS" }) {
				assertTrue(limits.getBoolean(key), key);
			}
			// Exactly these ten keys, each true, and nothing else.
			assertEquals(10, limits.length());
			assertTrue(tools.hasZohoDirectoryIntegration());
		} finally {
			sql("DELETE FROM ZCTransactionDetails WHERE ZCTRANS_ID = ?", transaction);
			sql("DELETE FROM ZC_Plan WHERE PLAN_NO IN (?, ?)", oldPlan, newPlan);
		}
	}

	@Test
	void accountUserLists() throws Exception {
		long active = uniqueId();
		long deleted = uniqueId();
		long portal = uniqueId();
		long otherPortal = uniqueId();
		String activeEmail = unique("active") + "@example.com";
		user(active, activeEmail, 3, "Active");
		user(deleted, "deleted@example.com", 3, "Deleted");
		String invited = unique("invited") + "@example.com";
		// ZUID 0 marks a user who hasn't accepted yet. Role 4 is listed by fetchNotAcceptedUsers
		// and role 6 isn't.
		user(0, invited, 4, "Active");
		String invitedPortal = unique("invitedportal") + "@example.com";
		user(0, invitedPortal, 6, "Active");
		String appName = unique("w5portal");
		long appId = insert("WebApplication", "LINK_NAME", appName, "APPLICATION_NAME", "Portal " + appName);
		long otherAppId = insert("WebApplication", "LINK_NAME", unique("w5portal"), "APPLICATION_NAME", "Other");
		insert("MyAppUsers", "USER_ID", user(portal, "portal@example.com", 6, "Active"), "APPLICATION_ID", appId);
		insert("MyAppUsers", "USER_ID", user(otherPortal, "other@example.com", 6, "Active"), "APPLICATION_ID", otherAppId);
		insert("MyAppUsers", "USER_ID", user(uniqueId(), "portal-deleted@example.com", 6, "Deleted"), "APPLICATION_ID", appId);

		// Active users are listed, while deleted users and role 6 portal users are left out.
		List<Long> zuids = tools.fetchZuids();
		assertTrue(zuids.contains(active));
		assertFalse(zuids.contains(deleted) || zuids.contains(portal));
		List<String> notAccepted = tools.fetchNotAcceptedUsers();
		assertTrue(notAccepted.contains(invited));
		assertFalse(notAccepted.contains(invitedPortal) || notAccepted.contains(activeEmail));

		// Maps zuid to app display name for active role 6 app users, filtered by link name. A null
		// name covers every app, and an unknown name gives an empty map.
		assertEquals(Map.of(portal, "Portal " + appName), tools.getPortalZuidsMap(appName));
		Map<Long, String> all = tools.getPortalZuidsMap(null);
		assertEquals("Other", all.get(otherPortal));
		assertEquals("Portal " + appName, all.get(portal));
		assertEquals(Map.of(), tools.getPortalZuidsMap(unique("nosuchapp")));
	}

	@Test
	void deleteSharedUsersAndRemapDefaultWorkspace() throws Exception {
		// The scope's own Creator_Zids id stands for the space in Registry_User and
		// Default_Workspace below.
		long spaceCreatorUserId = insert("Creator_Zids", "ZID", scope);
		insert("IAM_Service_Org", "ORG_TYPE", 1, "ZSOID", scope, "DOMAIN", "d" + scope);
		long shared = uniqueId();
		long portal = uniqueId();
		// Both users share REGISTRY_ID 55, but only the role 3 user is shared; the role 6 portal
		// user must survive.
		long sharedId = insert("MyUsers", "ZUID", shared, "EMAIL_ID", "s@example.com", "ROLE", 3, "STATUS", "Active", "REGISTRY_ID", 55);
		long portalId = insert("MyUsers", "ZUID", portal, "EMAIL_ID", "p@example.com", "ROLE", 6, "STATUS", "Active", "REGISTRY_ID", 55);
		for (long userId : new long[] { sharedId, portalId }) {
			insert("User_Permissions", "USER_ID", userId, "PERMISSION", "setup");
			insert("MyAppUsers", "USER_ID", userId, "APPLICATION_ID", uniqueId());
		}
		insert("Registry_User", "CREATOR_USER_ID", spaceCreatorUserId, "REGISTRY_ID", 55, "ZUID", shared);
		insert("IAM_Service_Org_Member", "ORG_TYPE", 1, "ZSOID", scope, "ZUID", shared, "ROLE", 3, "IS_ACTIVE", true);

		// Returns how many users were deleted: 1, because the portal zuid is skipped.
		assertEquals(1, tools.deleteSharedUsers(String.valueOf(scope), new Long[] { shared, portal }));
		// Marked Deleted with user status 3 and confirmation back to INVITED and 0. The user also
		// loses permissions, app links, registry entry and org membership, and the zuid is sent to
		// the stubbed ZohoCloud call.
		assertEquals(Map.of("STATUS", "Deleted", "USER_STATUS", 3, "CONFIRMATION_STATUS", "INVITED", "USER_CONFIRMATION_STATUS", 0),
				sql("SELECT STATUS, USER_STATUS, CONFIRMATION_STATUS, USER_CONFIRMATION_STATUS FROM MyUsers WHERE USER_ID = ?", sharedId).get(0));
		assertEquals("Active", value("SELECT STATUS FROM MyUsers WHERE USER_ID = ?", portalId));
		assertEquals(1L, value("SELECT COUNT(*) FROM User_Permissions WHERE USER_ID IN (?, ?)", sharedId, portalId));
		assertEquals(1L, value("SELECT COUNT(*) FROM MyAppUsers WHERE USER_ID IN (?, ?)", sharedId, portalId));
		assertEquals(0L, value("SELECT COUNT(*) FROM Registry_User WHERE ZUID = ?", shared));
		assertEquals(0L, value("SELECT COUNT(*) FROM IAM_Service_Org_Member WHERE ZSOID = ? AND ZUID = ?", scope, shared));
		assertEquals("[[" + shared + "]]", value("SELECT ARGS FROM Stub_Calls WHERE SERVICE = 'ZohoCloud' AND ARGS = ?", "[[" + shared + "]]"));

		long zuid = uniqueId();
		long userCreatorId = insert("Creator_Zids", "ZID", zuid);
		long otherSpace = uniqueId();
		long otherSpaceCreatorId = insert("Creator_Zids", "ZID", otherSpace);
		long closedSpace = uniqueId();
		long closedSpaceCreatorId = insert("Creator_Zids", "ZID", closedSpace);
		insert("Spaceids", "CREATOR_USER_ID", otherSpaceCreatorId, "ACCESS_STATUS", 1, "STATUS", 1, "TYPE", 1);
		// ACCESS_STATUS 0 makes the closed space unfit even though it is listed first in
		// Shared_Workspaces.
		insert("Spaceids", "CREATOR_USER_ID", closedSpaceCreatorId, "ACCESS_STATUS", 0, "STATUS", 1, "TYPE", 1);
		insert("Shared_Workspaces", "ZUID", zuid, "SPACE_ID", closedSpace);
		insert("Shared_Workspaces", "ZUID", zuid, "SPACE_ID", otherSpace);
		insert("Default_Workspace", "ZUID_CREATOR_USER_ID", userCreatorId, "SPACE_ID_CREATOR_USER_ID", spaceCreatorUserId);

		// The user's default points at the deleted space, so it moves to the shared space that is
		// still accessible.
		tools.handleDefaultWorkspaceForDeletedUser(spaceCreatorUserId, zuid);
		assertEquals(otherSpaceCreatorId, value("SELECT SPACE_ID_CREATOR_USER_ID FROM Default_Workspace WHERE ZUID_CREATOR_USER_ID = ?", userCreatorId));
		// Updated in place: the user keeps exactly one Default_Workspace row.
		assertEquals(1L, value("SELECT COUNT(*) FROM Default_Workspace WHERE ZUID_CREATOR_USER_ID = ?", userCreatorId));
	}

	@Test
	void deleteSharedUsersChecks() throws Exception {
		// A space id that is no number throws, and an empty zuid array deletes nothing and returns
		// 0.
		assertThrows(NumberFormatException.class, () -> tools.deleteSharedUsers("space", new Long[] { 1L }));
		assertEquals(0, tools.deleteSharedUsers(String.valueOf(scope), new Long[0]));

		long zuid = uniqueId();
		long userId = insert("MyUsers", "ZUID", zuid, "EMAIL_ID", "x@example.com", "ROLE", 4, "STATUS", "Active", "REGISTRY_ID", 56);
		insert("Registry_User", "CREATOR_USER_ID", uniqueId(), "REGISTRY_ID", 56, "ZUID", zuid);
		// With no service org or Creator_Zids row for the scope, the user is still marked Deleted,
		// but the registry entry stays.
		assertEquals(1, tools.deleteSharedUsers(String.valueOf(scope), new Long[] { zuid }), "a space without service org or creator id");
		assertEquals("Deleted", value("SELECT STATUS FROM MyUsers WHERE USER_ID = ?", userId));
		assertEquals(1L, value("SELECT COUNT(*) FROM Registry_User WHERE ZUID = ?", zuid), "no creator id: the registry entry stays");

		long userCreatorId = insert("Creator_Zids", "ZID", zuid);
		long space = uniqueId();
		insert("Default_Workspace", "ZUID_CREATOR_USER_ID", userCreatorId, "SPACE_ID_CREATOR_USER_ID", space);
		// A space id that differs from the user's default leaves it alone; the matching id with no
		// fit shared workspace deletes the default row.
		tools.handleDefaultWorkspaceForDeletedUser(space + 1, zuid);
		assertEquals(space, value("SELECT SPACE_ID_CREATOR_USER_ID FROM Default_Workspace WHERE ZUID_CREATOR_USER_ID = ?", userCreatorId), "no mapping to that space");
		tools.handleDefaultWorkspaceForDeletedUser(space, zuid);
		assertEquals(0L, value("SELECT COUNT(*) FROM Default_Workspace WHERE ZUID_CREATOR_USER_ID = ?", userCreatorId), "no workspace qualifies");
	}

	@Test
	void userDetailsByEmailOrZuid() throws Exception {
		long zuid = uniqueId();
		String email = unique("ud") + "@example.com";
		long userId = insert("MyUsers", "ZUID", zuid, "EMAIL_ID", email, "USER_NAME", "ud", "ROLE", 3, "STATUS", "Active", "ZC_ACCOUNT_ID", accountId);
		String appName = unique("w5ud");
		long appId = insert("WebApplication", "LINK_NAME", appName, "APPLICATION_NAME", "UD");
		long profileId = insert("Profiles", "APPLICATION_ID", appId, "NAME", "UD users");
		insert("MyAppUsers", "USER_ID", userId, "APPLICATION_ID", appId, "PROFILE_ID", profileId);
		insert("Shared_Workspaces", "ZUID", zuid, "SPACE_ID", scope);

		// Sections are picked by key: userInfo, apps as applicationId, linkName and profileId, and
		// sharedWorkspaces as space ids.
		JSONObject details = tools.getUserDetails(scope, email, null, new JSONObject("{\"userInfo\":true,\"apps\":true,\"sharedWorkspaces\":true}"));
		JSONObject userInfo = details.getJSONObject("userInfo");
		assertEquals(List.of(userId, zuid, email, "ud"), List.of(userInfo.getLong("USER_ID"), userInfo.getLong("ZUID"), userInfo.getString("EMAIL_ID"), userInfo.getString("USER_NAME")));
		assertEquals(List.of(Map.of("applicationId", appId, "linkName", appName, "profileId", profileId)), details.getJSONArray("apps").toList());
		assertEquals(List.of(scope), details.getJSONArray("sharedWorkspaces").toList());
		// An empty e-mail falls back to the zuid, and a false key drops its section, so only apps
		// comes back.
		assertEquals(List.of("apps"), List.copyOf(tools.getUserDetails(scope, "", zuid, new JSONObject("{\"apps\":true,\"userInfo\":false}")).keySet()));
	}

	@Test
	void userDetailsChecks() throws Exception {
		long zuid = uniqueId();
		insert("MyUsers", "ZUID", zuid, "EMAIL_ID", "gone@example.com", "ROLE", 3, "STATUS", "Deleted", "ZC_ACCOUNT_ID", accountId);
		long activeZuid = uniqueId();
		insert("MyUsers", "ZUID", activeZuid, "EMAIL_ID", "here@example.com", "ROLE", 3, "STATUS", "Active", "ZC_ACCOUNT_ID", accountId);
		JSONObject apps = new JSONObject("{\"apps\":true}");
		// A deleted user, a user of another space, neither e-mail nor zuid, and an unknown key all
		// throw; an empty options object gives an empty result.
		assertThrows(IllegalArgumentException.class, () -> tools.getUserDetails(scope, null, zuid, apps), "deleted user");
		assertThrows(IllegalArgumentException.class, () -> tools.getUserDetails(scope + 1, null, activeZuid, apps), "other space");
		assertThrows(IllegalArgumentException.class, () -> tools.getUserDetails(scope, null, null, apps), "neither e-mail nor zuid");
		assertThrows(IllegalArgumentException.class, () -> tools.getUserDetails(scope, null, activeZuid, new JSONObject("{\"groups\":true}")));
		assertEquals(0, tools.getUserDetails(scope, null, activeZuid, new JSONObject()).length());
	}

	@Test
	void populatesNumberedDemoUsers() throws Exception {
		// Creates the Demo Users registry only when it is missing and takes the lowest id, so
		// reruns reuse one registry.
		sql("INSERT INTO User_Registry (NAME) SELECT 'Demo Users' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM User_Registry WHERE NAME = 'Demo Users')");
		long registryId = ((Number) value("SELECT MIN(REGISTRY_ID) FROM User_Registry WHERE NAME = 'Demo Users'")).longValue();
		// Numbering continues from the users already in the registry.
		long existing = (Long) value("SELECT COUNT(*) FROM MyUsers WHERE REGISTRY_ID = ?", registryId);

		tools.populateDemoUsers(2);
		List<Map<String, Object>> added = sql("SELECT USER_NAME, EMAIL_ID, ROLE, ZUID, IAM_ZUID, CONFIRMATION_STATUS, USER_CONFIRMATION_STATUS, ZC_ACCOUNT_ID"
				+ " FROM MyUsers WHERE REGISTRY_ID = ? ORDER BY USER_ID DESC LIMIT 2", registryId);
		for (int i = 0; i < 2; i++) {
			// Rows come newest first, so row 0 is number existing+2. With existing 3, row 0 is
			// demouser_5 with ZUID and IAM_ZUID -505.
			long n = existing + 2 - i;
			assertEquals(Map.of("USER_NAME", "demouser_" + n, "EMAIL_ID", "demouser_" + n + "@demousers.example", "ROLE", 4, "ZUID", -(500 + n),
					"IAM_ZUID", -(500 + n), "CONFIRMATION_STATUS", "ACCEPTED", "USER_CONFIRMATION_STATUS", 1, "ZC_ACCOUNT_ID", accountId), added.get(i));
		}
		// A count of 0 adds no users.
		tools.populateDemoUsers(0);
		assertEquals(existing + 2, value("SELECT COUNT(*) FROM MyUsers WHERE REGISTRY_ID = ?", registryId));
	}

	@Test
	void recordDeletionTime() throws Exception {
		long formId = uniqueId();
		insert("Form", "FORM_ID", formId);
		// Lookup keys are scope, form and record link id. Another record or another scope gives
		// null, while a form id with no Form row throws "Invalid FormId provided".
		insert("Form_Deleted_Records", "SCOPE_ID", scope, "FORM_ID", formId, "RECORD_LINK_ID", 501, "DELETED_TIME", 1_700_000_000_000L);
		assertEquals(1_700_000_000_000L, tools.getRecordDeletionTime(scope, formId, 501));
		assertNull(tools.getRecordDeletionTime(scope, formId, 502));
		assertNull(tools.getRecordDeletionTime(scope + 1, formId, 501));
		Exception invalid = assertThrows(Exception.class, () -> tools.getRecordDeletionTime(scope, uniqueId(), 501));
		assertEquals("Invalid FormId provided", invalid.getMessage());
	}
}
