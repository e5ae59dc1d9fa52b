/*
 * Calls static AppDao methods directly against the test database. Each test seeds the rows it
 * needs, named with a random suffix and keyed by a random zuid so tests stay out of each other's
 * data, and then checks the effect by SQL. The tests cover the abuse-word scan behind enabling
 * public access, renaming a user's space, server properties, restoring a deleted application,
 * record and file-size limits, daily task limits, and repairing MyUsers from sign-in data.
 */
package com.zoho.appcreator.admintools.dao;

import static com.zoho.appcreator.admintools.Db.insert;
import static com.zoho.appcreator.admintools.Db.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.appcreator.admintools.Db;
import com.zoho.creator.pricing.Limit;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AppDao statics that no bean reaches, called directly. */
class AppDaoTest {

	private final String suffix = Db.suffix();
	/**
	 * A ten-digit id from 1,000,000,000 up to, but not including, 9,000,000,000.
	 */
	private final long zuid = ThreadLocalRandom.current().nextLong(1_000_000_000L, 9_000_000_000L);

	@BeforeEach
	void setUp() {
		// The scope id is set to this test's zuid before each test and cleared after it, so it
		// does not leak into later tests.
		System.setProperty("admintools.scope.id", String.valueOf(zuid));
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("admintools.scope.id");
	}

	/**
	 * First column of the first row; throws if the query returns no row.
	 */
	private static Object one(String sql, Object... params) throws Exception {
		return sql(sql, params).get(0).get(0);
	}

	@Test
	void enablePublicAccessScansForAbuseWords() throws Exception {
		String word = "badword" + suffix;
		// The word sits in both the app name and the page name, so both must come back flagged.
		sql("INSERT INTO Abuse_Content_Words (WORD) VALUES (?)", word);
		long appId = insert("INSERT INTO WebApplication (LINK_NAME, APPLICATION_NAME) VALUES (?, ?)", "app" + suffix, "My " + word + " app");
		insert("INSERT INTO Page_Component (APPLICATION_ID, COMPONENT_NAME, DISPLAY_NAME) VALUES (?, ?, ?)", appId, "p" + suffix, word + " page");
		String usage = "SELECT USAGE_MODE FROM ZC_Feature_UsageMode WHERE FEATURE_ID = 555";

		// With the last flag false the scan only reports; true also sets USAGE_MODE to 1, and a
		// null second argument sets it back to 0 and reports nothing.
		List<?> flagged = AppDao.enablePublicAccess("admin", "true", false);
		assertTrue(flagged.contains("My " + word + " app") && flagged.contains(word + " page"), flagged.toString());
		assertEquals(0, one(usage));
		assertEquals(flagged, AppDao.enablePublicAccess("admin", "true", true));
		assertEquals(1, one(usage));
		assertEquals(List.of(), AppDao.enablePublicAccess("admin", null, true));
		assertEquals(0, one(usage));
	}

	@Test
	void changeUserNameRenamesTheSpaceEverywhere() throws Exception {
		// One zuid links the account, the creator user, the org and the MyUsers row, so the rename
		// can reach each of them.
		long zcAccountId = insert("INSERT INTO ZC_Account (ZOHO_ACCOUNT_ID) VALUES (?)", zuid);
		long creatorUserId = insert("INSERT INTO Creator_Zids (ZID) VALUES (?)", zuid);
		sql("INSERT INTO Creator_ScreenNames (CREATOR_USER_ID, ZC_ACCOUNT_ID, SCREEN_NAME) VALUES (?, ?, ?)", creatorUserId, zcAccountId, "old" + suffix);
		// The stored JSON must keep its other keys, as the plan check after the rename shows.
		sql("INSERT INTO Account_Properties (SPACE_ID_CREATOR_USER_ID, ZUID_VS_PLAN) VALUES (?, ?)", creatorUserId, "{\"SpaceName\":\"old\",\"plan\":\"pro\"}");
		sql("INSERT INTO Spaceids (CREATOR_USER_ID, STATUS) VALUES (?, 1)", creatorUserId);
		sql("INSERT INTO IAM_Service_Org (ORG_TYPE, ZSOID, DOMAIN) VALUES (1, ?, ?)", zuid, "old" + suffix);
		sql("INSERT INTO MyUsers (ZUID, USER_NAME, EMAIL_ID, ROLE) VALUES (?, ?, ?, 1)", zuid, "old" + suffix, suffix + "@example.com");
		long appId = insert("INSERT INTO WebApplication (LINK_NAME, APPLICATION_NAME) VALUES (?, ?)", "app" + suffix, "App");

		String newName = "new" + suffix;
		assertTrue(AppDao.changeUserName(String.valueOf(zuid), String.valueOf(zuid), newName));
		assertEquals(newName, one("SELECT SCREEN_NAME FROM Creator_ScreenNames WHERE CREATOR_USER_ID = ?", creatorUserId));
		JSONObject plan = new JSONObject((String) one("SELECT ZUID_VS_PLAN FROM Account_Properties WHERE SPACE_ID_CREATOR_USER_ID = ?", creatorUserId));
		assertEquals(newName, plan.getString("SpaceName"));
		assertEquals("pro", plan.getString("plan"));
		assertEquals(newName, one("SELECT DOMAIN FROM IAM_Service_Org WHERE ZSOID = ?", zuid));
		assertEquals(newName, one("SELECT USER_NAME FROM MyUsers WHERE ZUID = ?", zuid));
		assertEquals(newName, one("SELECT OWNER_NAME FROM Application_Details WHERE APPLICATION_ID = ?", appId));
		// A zuid that is not a number yields false rather than an exception.
		assertFalse(AppDao.changeUserName("not-a-number", "1", newName));
	}

	@Test
	void serverPropertiesAreSetAndRemoved() throws Exception {
		String property = "prop" + suffix;
		// Type 1 keeps the service name; with the last flag true the given type 7 and service name
		// are not kept, and the row is stored as type 0 with an empty service name.
		assertTrue(AppDao.setServerProperty(property, "on", 1, "creator", false));
		assertEquals(List.of(List.of("on", 1)), sql("SELECT VALUE, PROPERTY_TYPE FROM Server_Properties WHERE PROPERTY = ?", property));
		assertTrue(AppDao.setServerProperty(property, "plain", 7, "ignored", true));
		assertEquals(List.of(List.of("", 0, "plain")), sql("SELECT SERVICE_NAME, PROPERTY_TYPE, VALUE FROM Server_Properties WHERE PROPERTY = ? AND PROPERTY_TYPE = 0", property));
		// An empty value is refused with false, and removal deletes the type 1 row.
		assertFalse(AppDao.setServerProperty(property, "", 1, "creator", false));
		assertTrue(AppDao.removeServerProperty(property, 1, "creator"));
		assertEquals(List.of(), sql("SELECT 1 FROM Server_Properties WHERE PROPERTY = ? AND PROPERTY_TYPE = 1", property));
	}

	@Test
	void restoreDeletedApplicationClearsItsDeletionSchedule() throws Exception {
		// The app starts at STATUS 3; restoring sets it to 0 and deletes both scheduler rows whose
		// APP_ID points at it.
		long appId = insert("INSERT INTO WebApplication (LINK_NAME, APPLICATION_NAME, STATUS) VALUES (?, 'Gone', 3)", "app" + suffix);
		long scheduleId = insert("INSERT INTO Scheduler_Task_Input (TASK_NAME) VALUES ('deleteApplication')");
		sql("INSERT INTO Scheduler_Def_Task_Input (SCHEDULE_ID, VARIABLE_NAME, VARIABLE_VALUE) VALUES (?, 'APP_ID', ?)", scheduleId, String.valueOf(appId));

		assertTrue(AppDao.restoreDeletedApplication(String.valueOf(zuid), String.valueOf(appId)));
		assertEquals(0, one("SELECT STATUS FROM WebApplication WHERE APPLICATION_ID = ?", appId));
		assertEquals(List.of(), sql("SELECT 1 FROM Scheduler_Task_Input WHERE SCHEDULE_ID = ?", scheduleId));
		assertEquals(List.of(), sql("SELECT 1 FROM Scheduler_Def_Task_Input WHERE SCHEDULE_ID = ?", scheduleId));
		// An application without its schedule is restored, then reported as failed.
		long other = insert("INSERT INTO WebApplication (LINK_NAME, APPLICATION_NAME, STATUS) VALUES (?, 'Gone', 3)", "other" + suffix);
		assertFalse(AppDao.restoreDeletedApplication(String.valueOf(zuid), String.valueOf(other)));
		// An id of -1, with no application behind it, is reported as success.
		assertTrue(AppDao.restoreDeletedApplication(String.valueOf(zuid), "-1"));
	}

	@Test
	void limitHelpers() throws Exception {
		long records = ThreadLocalRandom.current().nextLong(1, 1_000_000);
		// The random count lands in CURRENT_USAGE of the bucket 1 row for the RECORDS limit.
		assertTrue(AppDao.updateRecordLimit(records));
		assertEquals(records, one("SELECT c.CURRENT_USAGE FROM ZCCurrent_Usage c JOIN ZCUsage_Limit l ON l.USAGE_ID = c.USAGE_ID WHERE l.LIMIT_KEY = ? AND l.USAGE_BUCKET = 1",
				Limit.RECORDS.getLimitId()));

		// A size of 0 is refused, and a positive size becomes the MAX_LIMIT of File Size Per
		// Field.
		assertFalse(AppDao.increaseFileSize("admin", 0L));
		assertTrue(AppDao.increaseFileSize("admin", records));
		assertEquals(records, one("SELECT MAX_LIMIT FROM ZCUsage_Pro_Limit WHERE LIMIT_NAME = 'File Size Per Field'"));
	}

	@Test
	void dailyLimitsStandingOrForOneDay() throws Exception {
		String email = suffix + "@example.com";
		sql("INSERT INTO IAM_User (ZUID, LOGIN_NAME, PRIMARY_EMAIL, TIME_ZONE) VALUES (?, ?, ?, 'Asia/Kolkata')", zuid, "u" + suffix, email);
		// A null second argument makes the call return false, while a null later on is skipped.
		assertFalse(AppDao.setLimits(email, null, 1, 1, 1, 1, 1, 1, "true", null));

		// Standing limits: 10, 20, 30, 40, 50 and 60 land on task types 1, 0, 6, 7, 5 and 14.
		assertTrue(AppDao.setLimits(email, 10, null, 20, 30, 40, 50, 60, "true", null));
		assertEquals(List.of(List.of(0, 20), List.of(1, 10), List.of(5, 50), List.of(6, 30), List.of(7, 40), List.of(14, 60)),
				sql("SELECT TASK_TYPE, MAXIMUM_LIMIT FROM Task_Usage_Limit WHERE TASK_TYPE IN (0, 1, 5, 6, 7, 14) ORDER BY TASK_TYPE"));

		// A random future date keeps this run's rows apart; DAY_START is midnight of that date in
		// the user's Asia/Kolkata zone, in epoch milliseconds.
		LocalDate day = LocalDate.of(2030, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(3000));
		long dayStart = day.atStartOfDay(ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli();
		// The user is found by zuid here; for one day, 11, 12, 15 and 17 land on types 1, 12, 7
		// and 14, and no other row is written for that day.
		assertTrue(AppDao.setLimits(String.valueOf(zuid), 11, 12, 13, 14, 15, null, 17, "false", day.toString()));
		assertEquals(List.of(List.of(1, 11), List.of(7, 15), List.of(12, 12), List.of(14, 17)),
				sql("SELECT TASK_TYPE, MAX_COUNT FROM Task_Execution_Limit WHERE DAY_START = ? ORDER BY TASK_TYPE", dayStart));
		assertThrows(java.text.ParseException.class, () -> AppDao.updateSpecificLimitForOneDay(email, 1, 5, "soon"));
	}

	@Test
	void correctForAllUsersRepairsMyUsersFromSignIn() throws Exception {
		// The account's users are exactly these rows.
		sql("DELETE FROM MyUsers");
		long stale = zuid + 1, renamed = zuid + 2, late = zuid + 3;
		sql("INSERT INTO IAM_User (ZUID, LOGIN_NAME, PRIMARY_EMAIL) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?), (?, ?, ?)", zuid, "owner" + suffix, "o" + suffix + "@x.com",
				stale, "stale" + suffix, "s" + suffix + "@x.com", renamed, "new" + suffix, "r" + suffix + "@x.com", late, "late" + suffix, "l" + suffix + "@x.com");
		String insert = "INSERT INTO MyUsers (ZUID, USER_NAME, EMAIL_ID, ROLE, STATUS) VALUES (?, ?, ?, ?, 'Active')";
		sql(insert, zuid, "owner" + suffix, "o" + suffix + "@x.com", 1);
		sql(insert, stale, "stale" + suffix, "s" + suffix + "@x.com", 1);
		sql(insert, renamed, "old" + suffix, "r" + suffix + "@x.com", 3);
		sql("INSERT INTO Shared_Workspace (ZUID, USER_ID) VALUES (?, ?)", renamed, zuid);
		// This zuid 0 row carries late's sign-in e-mail as both name and address; the editsupport
		// row also has zuid 0 but matches no sign-in user.
		sql(insert, 0L, "l" + suffix + "@x.com", "l" + suffix + "@x.com", 3);
		sql(insert, 0L, "editsupport", "support@x.com", 3);
		// A user that sign-in no longer knows is removed.
		sql(insert, zuid + 4, "gone" + suffix, "g" + suffix + "@x.com", 3);

		// Each changed user appears as its old zuid, name and e-mail followed by the new ones:
		// renamed takes its new login name, the zuid 0 row becomes late, and the owner is listed
		// unchanged.
		List<?> result = AppDao.correctForAllUsers(String.valueOf(zuid));
		assertEquals(List.of(renamed, "old" + suffix, "r" + suffix + "@x.com", renamed, "new" + suffix, "r" + suffix + "@x.com",
				0L, "l" + suffix + "@x.com", "l" + suffix + "@x.com", late, "late" + suffix, "l" + suffix + "@x.com",
				zuid, "owner" + suffix, "o" + suffix + "@x.com", zuid, "owner" + suffix, "o" + suffix + "@x.com"), result);
		// After the repair the owner keeps role 1, stale's role becomes 4, late's row takes its
		// zuid, editsupport stays at zuid 0, and gone is deleted.
		assertEquals(List.of(List.of(zuid, 1), List.of(stale, 4), List.of(renamed, 3), List.of(late, 3), List.of(0L, 3)),
				sql("SELECT ZUID, ROLE FROM MyUsers ORDER BY USER_ID"));
		assertEquals("late" + suffix, one("SELECT USER_NAME FROM MyUsers WHERE ZUID = ?", late));
		// A user renamed under the same zuid keeps the workspaces shared with them.
		assertEquals(zuid, one("SELECT USER_ID FROM Shared_Workspace WHERE ZUID = ?", renamed));
		assertEquals(1L, one("SELECT COUNT(*) FROM ZC_Account WHERE ZOHO_ACCOUNT_ID = ?", zuid));
	}
}
