/*
 * Runs the bookings admin operations against a topology built in setUp. It has production, stage
 * and IDE apps, and a production service whose package has versions 1.0, 2.0 and 3.0. Approval
 * STATUS 3 is on 1.0 and 2.0, and STATUS 2 is on 3.0. Two client accounts are attached to the
 * production service, and only client 1 has a package version (1.0) installed. The developer scope
 * goes in through the admintools.scope.id property, and the schedules expected below carry it back
 * as SHAREDBY. Tests read results either as returned maps or as rows in the scheduler, account and
 * staff tables.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Booking-app client versions, booking-app staff status, contact and client-user rows. The apps are found
 * by the fixed link names "bookings", "bookings-stage" and "bookings-ide", so each test removes the ones it made.
 */
class AdminToolsBookingsTest {

	/**
	 * A suffix shared by every e-mail and client link name in one test. Lookups and the CSV filter
	 * use it to ignore rows from other runs.
	 */
	private final String s = unique("");
	/**
	 * JUnit builds a new instance per test method, so each test gets fresh developer and client
	 * ids.
	 */
	private final long dev = uniqueId(), client1 = uniqueId(), client2 = uniqueId();
	/**
	 * Every app made through app(), deleted in tearDown.
	 */
	private final List<Long> apps = new ArrayList<>();
	/**
	 * Set only by staff(). When it is null, tearDown has no table to drop.
	 */
	private String staffTable;
	private AdminTools tools;
	private long prod, prodService, pkg, v1, v2, v3, serviceAccount1;

	@BeforeEach
	void setUp() throws Exception {
		// Set before any bean call and cleared in tearDown, so later tests in the same JVM don't
		// inherit this scope.
		System.setProperty("admintools.scope.id", String.valueOf(dev));
		tools = TestDb.adminTools();
		prod = app("bookings");
		long stage = app("bookings-stage"), ide = app("bookings-ide");
		prodService = insert("Platform_Service", "APPLICATION_ID", prod, "IS_ZOHO_SERVICE", true);
		insert("Platform_Service", "APPLICATION_ID", stage);
		pkg = insert("Package", "APPLICATION_ID", ide, "NAME", "bookings");
		v1 = insert("Package_Versions", "PACKAGE_ID", pkg, "VERSION", "1.0");
		v2 = insert("Package_Versions", "PACKAGE_ID", pkg, "VERSION", "2.0");
		v3 = insert("Package_Versions", "PACKAGE_ID", pkg, "VERSION", "3.0");
		// resumeMajorUpdate targets v2, the newest STATUS 3 version, while
		// initiateActiveUsersMajorUpdate targets v3; the assertions below pin that split.
		insert("Service_Approval", "SERVICE_ID", prodService, "STATUS", 3, "VERSION", "1.0");
		insert("Service_Approval", "SERVICE_ID", prodService, "STATUS", 3, "VERSION", "2.0");
		insert("Service_Approval", "SERVICE_ID", prodService, "STATUS", 2, "VERSION", "3.0");
		long clientApp1 = app("bookings-c1" + s), clientApp2 = app("bookings-c2" + s);
		serviceAccount1 = insert("Service_Account", "SERVICE_ID", prodService, "ACCOUNT_ID", insert("Account", "SCOPE_ZAID", client1, "ADMIN_EMAIL", "c1@" + s),
				"CLIENT_APPLICATION_ID", clientApp1);
		insert("Service_Account", "SERVICE_ID", prodService, "ACCOUNT_ID", insert("Account", "SCOPE_ZAID", client2, "ADMIN_EMAIL", "c2@" + s), "CLIENT_APPLICATION_ID", clientApp2);
		// Only client 1 gets an Installed_Packages row. Looking up client 2's version therefore
		// throws NoSuchElementException in clientChecks.
		insert("Installed_Packages", "APPLICATION_ID", clientApp1, "PACKAGE_ID", pkg, "PACKAGE_VERSION_ID", v1);
	}

	@AfterEach
	void tearDown() throws Exception {
		System.clearProperty("admintools.scope.id");
		// Removing the apps frees the fixed link names, so the next setUp creates the only
		// matching apps.
		for (long app : apps) {
			sql("DELETE FROM WebApplication WHERE APPLICATION_ID = ?", app);
		}
		if (staffTable != null) {
			sql("DROP TABLE IF EXISTS `" + staffTable + "`");
		}
	}

	private long app(String linkName) throws Exception {
		long app = insert("WebApplication", "LINK_NAME", linkName, "APPLICATION_NAME", "Bookings", "SERVICE", 1, "TIME_ZONE", "Asia/Kolkata");
		apps.add(app);
		return app;
	}

	/**
	 * Returns the first column of the first row. A query with no rows throws
	 * IndexOutOfBoundsException from get(0).
	 */
	private static Object one(String query, Object... params) throws Exception {
		return sql(query, params).get(0).values().iterator().next();
	}

	/** The schedules of that task name: "pool:VARIABLE=value,..." each. */
	private static List<String> schedules(String taskName) throws Exception {
		List<String> schedules = new ArrayList<>();
		// Each schedule is rendered as pool, TXN_TIMEOUT (printed as "null" when unset) and the
		// variables sorted by name, for example "3:null:APPID=..,CLIENTZAID=..". The comparison
		// therefore doesn't depend on the order the bean inserted the variables.
		for (Map<String, Object> row : sql("SELECT SCHEDULE_ID, SCHEDULER_POOL, TXN_TIMEOUT FROM Scheduler_Task_Input WHERE TASK_NAME = ? ORDER BY SCHEDULE_ID", taskName)) {
			schedules.add(row.get("SCHEDULER_POOL") + ":" + row.get("TXN_TIMEOUT") + ":" + one("SELECT GROUP_CONCAT(CONCAT(VARIABLE_NAME, '=', VARIABLE_VALUE) ORDER BY VARIABLE_NAME)"
					+ " FROM Scheduler_Def_Task_Input WHERE SCHEDULE_ID = ?", row.get("SCHEDULE_ID")));
		}
		return schedules;
	}

	@Test
	void clientVersionPublishActivityAndOwner() throws Exception {
		// "0" selects the production service (clientChecks shows "100" reading stage). scopeId
		// comes back as a string and version is taken from the installed package.
		Map<String, Object> details = tools.getCurrentClientVersionDetails("0", "c1@" + s).toMap();
		assertEquals(Map.of("scopeId", String.valueOf(client1), "version", "1.0"), details);

		// Even with a null first argument the publish is scheduled, on pool 3 with ISSPECIFIC=true
		// for client 1 only.
		tools.individualClientPublish(null, "c1@" + s);
		assertEquals(List.of("3:null:APPID=" + prod + ",CLIENTZAID=" + client1 + ",ISSPECIFIC=true,SHAREDBY=" + dev), schedules("PatchMigration_" + client1));

		// Sets the client's service account active and records exactly one Scope_Activity row for
		// that scope.
		tools.markBookingsUserAsActive(String.valueOf(client1), prodService);
		assertEquals(true, one("SELECT IS_ACTIVE FROM Service_Account WHERE SERVICE_ACCOUNT_ID = ?", serviceAccount1));
		assertEquals(1L, one("SELECT COUNT(*) FROM Scope_Activity WHERE SCOPE_ID = ?", client1));

		long owner = uniqueId();
		tools.changeOwnerBookings(client2, owner);
		assertEquals(owner, one("SELECT OWNER_ZUID FROM Account WHERE SCOPE_ZAID = ?", client2));
	}

	@Test
	void majorUpdatesToClients() throws Exception {
		// neither client has 2.0, the latest published major version: both are scheduled, in one batch; a third client on 2.0 is not
		long client3 = uniqueId(), clientApp3 = app("bookings-c3" + s);
		insert("Service_Account", "SERVICE_ID", prodService, "ACCOUNT_ID", insert("Account", "SCOPE_ZAID", client3, "ADMIN_EMAIL", "c3@" + s), "CLIENT_APPLICATION_ID", clientApp3);
		insert("Installed_Packages", "APPLICATION_ID", clientApp3, "PACKAGE_ID", pkg, "PACKAGE_VERSION_ID", v2);
		tools.resumeMajorUpdate("0");
		assertTrue(schedules("PatchMigration_" + client3).isEmpty());
		String inputs = ",IPADDRESS=,ISSPECIFIC=true,PACKAGEID=" + pkg + ",SHAREDBY=" + dev + ",VERSIONID=" + v2;
		assertEquals(List.of("3:null:APPID=" + prod + ",APPLINKNAME=bookings,CLIENTZAID=" + client1 + inputs), schedules("PatchMigration_" + client1));
		assertEquals(List.of("3:null:APPID=" + prod + ",APPLINKNAME=bookings,CLIENTZAID=" + client2 + inputs), schedules("PatchMigration_" + client2));
		// A single distinct SCHEDULE_TIME shows both clients were put in the same batch.
		assertEquals(1L, one("SELECT COUNT(DISTINCT SCHEDULE_TIME) FROM Scheduler_Task_Input WHERE TASK_NAME IN (?, ?)", "PatchMigration_" + client1, "PatchMigration_" + client2));

		// Stopping removes the pending PatchMigration rows for both clients.
		tools.stopMajorUpdate("0");
		assertEquals(0L, one("SELECT COUNT(*) FROM Scheduler_Task_Input WHERE TASK_NAME IN (?, ?)", "PatchMigration_" + client1, "PatchMigration_" + client2));

		// The day count and IP address are stored as task inputs. This schedule runs on pool 0
		// with timeout -1, is named after the developer scope, and targets v3.
		tools.initiateActiveUsersMajorUpdate(7, "127.0.0.1");
		assertEquals(List.of("0:-1:APPID=" + prod + ",IPADDRESS=127.0.0.1,ISACTIVEUSERSUPDATE=true,NOOFDAYSFORACTIVEUSERSUPDATE=7,PACKAGEID=" + pkg + ",SHAREDBY=" + dev
				+ ",VERSIONID=" + v3), schedules("PublishToClients_" + dev));
	}

	@Test
	void clientChecks() throws Exception {
		// An admin e-mail with no account gives an empty result rather than an error.
		assertTrue(tools.getCurrentClientVersionDetails("0", "nobody@" + s).isEmpty());
		// "100" reads the stage service, which has no clients
		assertTrue(tools.getCurrentClientVersionDetails("100", "c1@" + s).isEmpty());
		assertThrows(NoSuchElementException.class, () -> tools.getCurrentClientVersionDetails("0", "c2@" + s));
		// An unknown e-mail makes the publish throw NullPointerException instead of returning.
		assertThrows(NullPointerException.class, () -> tools.individualClientPublish("0", "nobody@" + s));
		// A scope with no service account is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> tools.markBookingsUserAsActive(String.valueOf(uniqueId()), prodService));
		// no published major version: nothing is scheduled
		sql("UPDATE Service_Approval SET STATUS = 1 WHERE SERVICE_ID = ?", prodService);
		tools.resumeMajorUpdate("0");
		assertEquals(0L, one("SELECT COUNT(*) FROM Scheduler_Task_Input WHERE TASK_NAME IN (?, ?)", "PatchMigration_" + client1, "PatchMigration_" + client2));
	}

	/** The bookings app's STAFF form and its table with staff a..e (plus a row without e-mail and one without status); their MyUsers, IAM users and org members. */
	private Map<String, Long> staff() throws Exception {
		// A STAFF form in the production app. Its data table is named t_ plus the form id, and
		// getBookingsUserData reports that name back as tableName.
		long form = insert("Page_Component", "APPLICATION_ID", prod, "COMPONENT_NAME", "STAFF", "COMPONENT_TYPE", 2);
		insert("Form", "FORM_ID", form);
		// The EMAIL and STAFF_STATUS labels are mapped to their columns. The bean returns those
		// column names as emailcolname and statuscolname.
		insert("Form_Component", "FORM_ID", form, "LABEL_NAME", "EMAIL", "COLUMN_NAME", "EMAIL_COL");
		insert("Form_Component", "FORM_ID", form, "LABEL_NAME", "STAFF_STATUS", "COLUMN_NAME", "STATUS_COL");
		staffTable = "t_" + form;
		sql("CREATE TABLE `" + staffTable + "` (`" + staffTable + "_PK` BIGINT AUTO_INCREMENT PRIMARY KEY, EMAIL_COL VARCHAR(255), STATUS_COL VARCHAR(32))");
		// The row with an empty e-mail and the row with a null status never appear in the results
		// checked below.
		String[][] staff = { { "a", "ACTIVE" }, { "b", "ACTIVE" }, { "c", "IN_ACTIVE" }, { "d", "INVITED" }, { "e", "ACTIVE" }, { "", "ACTIVE" }, { "f", null } };
		for (String[] row : staff) {
			sql("INSERT INTO `" + staffTable + "` (EMAIL_COL, STATUS_COL) VALUES (?, ?)", row[0].isEmpty() ? "" : row[0] + "@" + s, row[1]);
		}
		Map<String, Long> zuids = new LinkedHashMap<>();
		// Fields: letter, MyUsers STATUS, CONFIRMATION_STATUS, and org-member IS_ACTIVE ("1" true,
		// "0" false). A null last field means no IAM rows and ZUID 0. There is no MyUsers entry
		// for e.
		String[][] users = { { "a", "Active", "CONFIRMED", "1" }, { "b", "Active", "CONFIRMED", "0" }, { "c", "Active", "CONFIRMED", "1" }, { "d", "InActive", "INVITED", null } };
		for (String[] user : users) {
			// d gets ZUID 0, so it has neither an IAM user nor an org membership.
			long zuid = user[3] == null ? 0L : uniqueId();
			zuids.put(user[0], zuid);
			insert("MyUsers", "ZUID", zuid, "EMAIL_ID", user[0] + "@" + s, "ROLE", 4, "STATUS", user[1], "CONFIRMATION_STATUS", user[2]);
			if (user[3] != null) {
				insert("IAM_User", "ZUID", zuid, "PRIMARY_EMAIL", user[0] + "@" + s);
				insert("IAM_Service_Org_Member", "ORG_TYPE", 2, "ZSOID", client1, "ZUID", zuid, "IS_ACTIVE", "1".equals(user[3]));
			}
		}
		return zuids;
	}

	private Long userId(String email) throws Exception {
		return (Long) one("SELECT USER_ID FROM MyUsers WHERE EMAIL_ID = ?", email);
	}

	@Test
	void staffStatusMismatchesFixesAndLastAccessExport() throws Exception {
		Map<String, Long> zuids = staff();
		String scope = String.valueOf(client1);
		Map<String, LinkedHashMap<String, String>> data = tools.getBookingsUserData(scope);
		// a is absent because every source agrees. b differs in IAM (inactive membership), c in
		// the staff form (IN_ACTIVE), d is invited, and e has no MyUsers row.
		assertEquals(List.of("b@" + s, "c@" + s, "d@" + s, "e@" + s), new ArrayList<>(data.keySet()));
		// The values are checked in the map's insertion order, so reordering the bean's puts
		// breaks this assertion.
		assertEquals(List.of("b@" + s, "inactive", "active", "CONFIRMED", "active", staffTable, "EMAIL_COL", "STATUS_COL", String.valueOf(userId("b@" + s)), "active"),
				new ArrayList<>(data.get("b@" + s).values()));
		assertEquals(List.of("active", "active", "inactive", "inactive"), List.of(data.get("c@" + s).get("iamStatus"), data.get("c@" + s).get("myUserStatus"),
				data.get("c@" + s).get("status"), data.get("c@" + s).get("updatingStatus")));
		assertEquals(List.of("", "inactive", "INVITED", "active", "inactive"), List.of(data.get("d@" + s).get("iamStatus"), data.get("d@" + s).get("myUserStatus"),
				data.get("d@" + s).get("myUserConfirmationStatus"), data.get("d@" + s).get("status"), data.get("d@" + s).get("updatingStatus")));
		// A missing MyUsers row gives empty statuses and the string "null" for userId, which the
		// loop below turns back into a null Long.
		assertEquals(List.of("", "", "null"), List.of(data.get("e@" + s).get("myUserStatus"), data.get("e@" + s).get("iamStatus"), data.get("e@" + s).get("userId")));

		// each proposed fix, as the admin page sends it back; e has no MyUsers row to update
		List<String> results = new ArrayList<>();
		// Each row is sent back exactly as proposed. e's update fails because there is no MyUsers
		// row to change.
		for (Map<String, String> row : data.values()) {
			String userId = row.get("userId");
			results.add(tools.updateBookingsUserStatus(scope, row.get("emailAddress"), row.get("iamStatus"), row.get("myUserStatus"), row.get("status"), row.get("tableName"),
					row.get("emailcolname"), row.get("statuscolname"), "null".equals(userId) ? null : Long.valueOf(userId), row.get("updatingStatus"),
					row.get("myUserConfirmationStatus"), true));
		}
		assertEquals(List.of("success", "success", "success", "failure"), results);
		// The fixes are applied per source: b's membership becomes active, c's becomes inactive
		// along with its MyUsers status, and d's staff row becomes IN_ACTIVE.
		assertEquals(List.of(true, false), List.of(one("SELECT IS_ACTIVE FROM IAM_Service_Org_Member WHERE ZUID = ?", zuids.get("b")),
				one("SELECT IS_ACTIVE FROM IAM_Service_Org_Member WHERE ZUID = ?", zuids.get("c"))));
		assertEquals("InActive", one("SELECT STATUS FROM MyUsers WHERE EMAIL_ID = ?", "c@" + s));
		assertEquals("IN_ACTIVE", one("SELECT STATUS_COL FROM `" + staffTable + "` WHERE EMAIL_COL = ?", "d@" + s));
		// After the fixes only e still mismatches.
		assertEquals(List.of("e@" + s), new ArrayList<>(tools.getBookingsUserData(scope).keySet()));

		// Access times exist for a and b only, so c gets an empty date and remark.
		sql("INSERT INTO User_Access_Stat (STAT_KEY, ZUID, LAST_ACCESS_TIME) VALUES ('ACTIVE_ACCOUNT_ZUID', ?, 1767225600000), ('ACTIVE_ACCOUNT_ZUID', ?, 1767312000000)",
				zuids.get("a"), zuids.get("b"));
		// a belongs to two workspaces and b to one, which gives MULTIPLE_WORKSPACES and
		// SINGLE_WORKSPACE.
		sql("INSERT INTO Shared_Workspaces (ZUID, SPACE_ID) VALUES (?, 1), (?, 2), (?, 1)", zuids.get("a"), zuids.get("a"), zuids.get("b"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertEquals("Success<br>File Name : " + scope + "_last_accessed_time.csv", tools.exportBookingsOrgUsersLastAccessedTime(response, scope));
		assertEquals("text/csv", response.getContentType());
		assertEquals("attachment; filename=\"" + scope + "_last_accessed_time.csv\"", response.getHeader("Content-Disposition"));
		List<String> lines = List.of(response.getContentAsString().split("\n"));
		assertEquals("\"EMAIL_ID\",\"LAST_ACCESSED_DATE ( Asia/Kolkata )\",\"REMARKS\"", lines.get(0));
		// Times are formatted in the app's TIME_ZONE. Lines are filtered by the suffix because
		// users from other runs may share the export.
		assertEquals(List.of("\"a@" + s + "\",\"2026-01-01 05:30:00 IST\",\"MULTIPLE_WORKSPACES\"", "\"b@" + s + "\",\"2026-01-02 05:30:00 IST\",\"SINGLE_WORKSPACE\"",
				"\"c@" + s + "\",\"\",\"\""), lines.stream().filter(line -> line.contains(s)).toList());
	}

	@Test
	void staffStatusChecks() throws Exception {
		String scope = String.valueOf(client1);
		// Without a STAFF form the result is empty rather than an error.
		assertTrue(tools.getBookingsUserData(scope).isEmpty());
		staff();
		String b = "b@" + s;
		Long bId = userId(b);
		// "true" only when every passed status still matches what is stored. Each following call
		// changes one argument to show which mismatch gives which message.
		assertEquals("true", AdminToolsImpl.checkIfModifyAllowed(scope, b, "inactive", "active", "active", staffTable, "EMAIL_COL", "STATUS_COL", bId, "CONFIRMED"));
		assertEquals("Failed - IAM Status Changed Already", AdminToolsImpl.checkIfModifyAllowed(scope, b, "active", "active", "active", staffTable, "EMAIL_COL", "STATUS_COL", bId, "CONFIRMED"));
		assertEquals("Failed - MyUser Status Changed!", AdminToolsImpl.checkIfModifyAllowed(scope, b, "inactive", "inactive", "active", staffTable, "EMAIL_COL", "STATUS_COL", bId, "CONFIRMED"));
		assertEquals("Failed - Staff Form Status Changed Already",
				AdminToolsImpl.checkIfModifyAllowed(scope, b, "inactive", "active", "inactive", staffTable, "EMAIL_COL", "STATUS_COL", bId, "CONFIRMED"));
		// A missing table is caught and reported as a message, not thrown.
		assertEquals("Exception in checkIfModifyAllowed", AdminToolsImpl.checkIfModifyAllowed(scope, b, "inactive", "active", "active", "t_none" + s, "EMAIL_COL", "STATUS_COL", bId, "CONFIRMED"));
		// a failed check is passed back and nothing is changed
		assertEquals("Failed - IAM Status Changed Already", tools.updateBookingsUserStatus(scope, b, "active", "active", "active", staffTable, "EMAIL_COL", "STATUS_COL", bId, "inactive",
				"CONFIRMED", true));
		assertEquals(List.of("Active", "ACTIVE"), List.of(one("SELECT STATUS FROM MyUsers WHERE USER_ID = ?", bId), one("SELECT STATUS_COL FROM `" + staffTable + "` WHERE EMAIL_COL = ?", b)));
		// an app time zone that is no zone: users with an access time get an ERROR row
		sql("UPDATE WebApplication SET TIME_ZONE = 'Nowhere/Zone' WHERE APPLICATION_ID = ?", prod);
		sql("INSERT INTO User_Access_Stat (STAT_KEY, ZUID, LAST_ACCESS_TIME) VALUES ('ACTIVE_ACCOUNT_ZUID', ?, 1767225600000)", one("SELECT ZUID FROM MyUsers WHERE USER_ID = ?", bId));
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertEquals("Success<br>File Name : " + scope + "_last_accessed_time.csv", tools.exportBookingsOrgUsersLastAccessedTime(response, scope));
		assertTrue(response.getContentAsString().contains("\"" + b + "\",\"\",\"ERROR\""));
	}

	@Test
	void contactAndClientUserRows() throws Exception {
		String devScope = String.valueOf(dev);
		long contact = insert("Contact", "EMAIL_ID", "old@" + s);
		assertEquals("Success", tools.modifyContactEmail(devScope, contact, "new@" + s));
		assertEquals("new@" + s, one("SELECT EMAIL_ID FROM Contact WHERE CONTACT_ID = ?", contact));
		// ZUID 0 and STATUS 0 are placeholders that the modify call overwrites. The assertion
		// reads all three columns, so SERVICE_ACCOUNT_ID must stay untouched.
		long serviceContact = insert("Service_Account_Contact", "SERVICE_ACCOUNT_ID", serviceAccount1, "ZUID", 0L, "STATUS", 0);
		long zuid = uniqueId();
		assertEquals("Success", tools.modifyServiceAccountContactEntry(devScope, serviceContact, zuid, 2));
		assertEquals(List.of(serviceAccount1, zuid, 2), new ArrayList<>(sql("SELECT SERVICE_ACCOUNT_ID, ZUID, STATUS FROM Service_Account_Contact WHERE SERVICE_CONTACT_ID = ?",
				serviceContact).get(0).values()));
		assertEquals("Success", tools.deleteContactEntry(devScope, contact));
		assertTrue(sql("SELECT CONTACT_ID FROM Contact WHERE CONTACT_ID = ?", contact).isEmpty());

		// only the user's entry in the client's bookings app goes
		long user = uniqueId(), other = apps.get(1);
		insert("MyAppUsers", "USER_ID", user, "APPLICATION_ID", prod);
		insert("MyAppUsers", "USER_ID", user, "APPLICATION_ID", other);
		// Only the production app's entry is deleted; the stage entry survives.
		assertEquals("Success", tools.deleteMyAppUserEntry(String.valueOf(client1), user));
		assertEquals(List.of(Map.of("APPLICATION_ID", other)), sql("SELECT APPLICATION_ID FROM MyAppUsers WHERE USER_ID = ?", user));

		// rows that are not there
		assertThrows(NullPointerException.class, () -> tools.modifyContactEmail(devScope, contact, "x@" + s));
		assertThrows(NullPointerException.class, () -> tools.deleteContactEntry(devScope, contact));
		assertThrows(NullPointerException.class, () -> tools.modifyServiceAccountContactEntry(devScope, uniqueId(), zuid, 1));
		assertThrows(NullPointerException.class, () -> tools.deleteMyAppUserEntry(String.valueOf(client1), user));
	}
}
