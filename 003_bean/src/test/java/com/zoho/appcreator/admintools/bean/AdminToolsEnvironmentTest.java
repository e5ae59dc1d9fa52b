/*
 * Runs environment management under a fresh scope. setUp switches environments on with
 * toggleEnvironments after TestDb.owner ensures the owner user exists. Environments are then found
 * by TYPE: envApp pairs type 1 with the -development app, 2 with -stage and 3 with production.
 * Methods that report through a PrintWriter are captured by written(), so each test compares the
 * exact message. Tables are then queried to confirm that a refusal changed no rows and a success
 * made or removed the expected ones.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Environments and their apps, switches and locks. */
class AdminToolsEnvironmentTest {

	/**
	 * A new scope per test instance. It serves as the scope property, the creator ZID and the
	 * LOCKED_BY of every lock.
	 */
	private final long scope = uniqueId();
	private AdminTools tools;

	@BeforeEach
	void setUp() throws Exception {
		// Set before environments() runs, so the toggle applies to this test's scope.
		System.setProperty("admintools.scope.id", String.valueOf(scope));
		tools = environments();
	}

	/** The bean, with the environments switched on (by their owner, the ROLE 1 user, added when the account has none). */
	static AdminTools environments() throws Exception {
		TestDb.owner();
		AdminTools tools = TestDb.adminTools();
		// Each test has its own fresh scope, so this single toggle leaves environments on, as
		// environmentSwitchAndStatuses confirms.
		tools.toggleEnvironments();
		return tools;
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("admintools.scope.id");
	}

	static long envId(int type) throws Exception {
		// MIN picks one id when several environments share the type. If none exists, the null
		// result fails at longValue.
		return ((Number) sql("SELECT MIN(ENVIRONMENT_ID) ID FROM Environment WHERE TYPE = ?", type).get(0).get("ID")).longValue();
	}

	/**
	 * scheduleEnvironmentCreation and removeAppsFromEnvironment take this sequence number, not the
	 * type or the id.
	 */
	static int envSeq(int type) throws Exception {
		return ((Number) sql("SELECT SEQUENCE_NUMBER FROM Environment WHERE ENVIRONMENT_ID = ?", envId(type)).get(0).get("SEQUENCE_NUMBER")).intValue();
	}

	static long app(String linkName) throws Exception {
		return insert("WebApplication", "LINK_NAME", linkName, "APPLICATION_NAME", linkName.toUpperCase());
	}

	/** A production app in the environments: its own row (ACTIVE) and development / stage apps (given status); ids prod, dev, stage. */
	static long[] envApp(String linkName, int devStatus, int stageStatus) throws Exception {
		long prod = app(linkName), dev = app(linkName + "-development"), stage = app(linkName + "-stage");
		// The production row names itself as its base, and the development and stage rows name
		// production. BASE_APPLICATION_ID therefore groups all three rows of one app.
		insert("App_Environment", "APPLICATION_ID", prod, "ENVIRONMENT_ID", envId(3), "BASE_APPLICATION_ID", prod, "STATUS", 1);
		insert("App_Environment", "APPLICATION_ID", dev, "ENVIRONMENT_ID", envId(1), "BASE_APPLICATION_ID", prod, "STATUS", devStatus);
		insert("App_Environment", "APPLICATION_ID", stage, "ENVIRONMENT_ID", envId(2), "BASE_APPLICATION_ID", prod, "STATUS", stageStatus);
		return new long[] { prod, dev, stage };
	}

	/**
	 * A lambda target that may throw checked exceptions, which the bean's methods declare.
	 */
	private interface WriterCall {
		void call(PrintWriter writer) throws Exception;
	}

	private static String written(WriterCall call) throws Exception {
		StringWriter out = new StringWriter();
		call.call(new PrintWriter(out));
		return out.toString();
	}

	/**
	 * Insertion-ordered, so the bean receives the names in the order given.
	 */
	private static LinkedHashSet<String> names(String... names) {
		return new LinkedHashSet<>(List.of(names));
	}

	/**
	 * First column of the first row as a long, for single-value queries.
	 */
	private static long count(String sql, Object... params) throws Exception {
		return ((Number) sql(sql, params).get(0).values().iterator().next()).longValue();
	}

	@Test
	void environmentOverviewDependentAppsAndReferences() throws Exception {
		String name = unique("crm");
		long[] crm = envApp(name, 1, 2);
		long billing = app(unique("billing"));
		insert("Dependent_Apps", "SOURCE_APPLICATION_ID", crm[0], "CONSUMER_APPLICATION_ID", billing);
		long creatorUser = insert("Creator_Zids", "ZID", scope);
		insert("Creator_ScreenNames", "CREATOR_USER_ID", creatorUser, "SCREEN_NAME", "space" + scope);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setScheme("https");

		JSONObject details = tools.getEnvDetailsHelper(String.valueOf(scope), request);
		assertEquals("space" + scope, details.getString("screenName"));
		// The prefix follows the request's scheme.
		assertTrue(details.getString("publicServerPrefix").startsWith("https://"));
		for (Object each : details.getJSONArray("environments")) {
			JSONObject env = (JSONObject) each;
			// Development carries no app count or permission flag. Stage reports
			// setupRequiredAppCount equal to its number of STATUS 2 rows.
			if (env.getInt("type") == 1) {
				assertFalse(env.has("appCount") || env.has("userHasPerm"), env.toString());
			} else if (env.getInt("type") == 2) {
				assertTrue(env.getBoolean("userHasPerm"));
				assertEquals(count("SELECT COUNT(*) FROM App_Environment WHERE ENVIRONMENT_ID = ? AND STATUS = 2", envId(2)), env.getLong("setupRequiredAppCount"));
			}
		}
		JSONObject mine = null;
		for (Object each : details.getJSONArray("environmentApps")) {
			// Keeps the entry for crm's production app. If none is found, mine stays null and the
			// next line throws.
			mine = ((JSONObject) each).getLong("appId") == crm[0] ? (JSONObject) each : mine;
		}
		assertEquals(Map.of("development", name + "-development", "stage", name + "-stage", "production", name), mine.getJSONObject("environmentApps").toMap());

		// Keyed by the source app's link name and listing its consumers' link names.
		assertEquals(List.of(sql("SELECT LINK_NAME FROM WebApplication WHERE APPLICATION_ID = ?", billing).get(0).get("LINK_NAME")),
				tools.getDependentApps(request).getJSONArray(name).toList());
		// A development link name resolves to its production app. billing's dependency is what
		// makes canDelete false.
		JSONObject references = tools.getAppReferences(name + "-development", request);
		assertEquals(crm[0], references.getLong("appId"));
		assertEquals(billing, references.getJSONArray("references").getJSONObject(0).getLong("appId"));
		assertFalse(references.getBoolean("canDelete"));
	}

	@Test
	void addAppsToEnvironmentsAndScheduleTheirCreation() throws Exception {
		String shop = unique("shop"), inv = unique("inv"), pay = unique("pay");
		long shopId = app(shop), invId = app(inv);
		app(pay);
		insert("Dependent_Apps", "SOURCE_APPLICATION_ID", invId, "CONSUMER_APPLICATION_ID", shopId);

		// inv is the source that shop depends on, so it is ordered first although it was passed
		// second. All development jobs come before the stage jobs.
		assertEquals("Dev creation and stage creation have been scheduled. Order = [" + inv + ", " + shop + "]",
				written(w -> tools.addAcyclicDepAppsToEnvironment(names(shop, inv), false, false, w)));
		List<Map<String, Object>> jobs = sql("SELECT w.LINK_NAME FROM App_Publish_System_Schedule s JOIN Form_System_Schedule_Sequence q USING (SCHEDULE_ID)"
				+ " JOIN WebApplication w USING (APPLICATION_ID) WHERE w.LINK_NAME IN (?, ?, ?, ?) ORDER BY q.SCHEDULE_ID",
				inv + "-development", shop + "-development", inv + "-stage", shop + "-stage");
		assertEquals(List.of(inv + "-development", shop + "-development", inv + "-stage", shop + "-stage"), jobs.stream().map(r -> r.get("LINK_NAME")).toList());
		// 6 = two apps × three environment rows.
		assertEquals(6, count("SELECT COUNT(*) FROM App_Environment WHERE BASE_APPLICATION_ID IN (?, ?)", shopId, invId));

		// With the last flag true the apps are only added and nothing is scheduled. The separate
		// call then schedules development alone.
		assertEquals("Apps successfully added to environment. Apps = [" + pay + "]", written(w -> tools.addAcyclicDepAppsToEnvironment(names(pay), false, true, w)));
		assertEquals("Development creation scheduled. Order = [" + pay + "]", written(w -> tools.scheduleEnvironmentCreation(names(pay), envSeq(1), 600, w)));
		// The scheduled job records progress STATUS 0 and the 600 timeout passed in.
		assertEquals(List.of(Map.of("STATUS", 0, "TXN_TIMEOUT", 600)), sql("SELECT p.STATUS, t.TXN_TIMEOUT FROM WebApplication w JOIN Installation_App_Progress p USING (APPLICATION_ID)"
				+ " JOIN App_Publish_System_Schedule s USING (APPLICATION_ID) JOIN Scheduler_Task_Input t USING (SCHEDULE_ID) WHERE w.LINK_NAME = ?", pay + "-development"));
	}

	@Test
	void refusesInvalidAddedCyclicNonIsolatedAndRunningApps() throws Exception {
		String a = unique("a"), b = unique("b"), c = unique("c");
		long aId = app(a), bId = app(b);
		app(c);
		insert("Dependent_Apps", "SOURCE_APPLICATION_ID", aId, "CONSUMER_APPLICATION_ID", bId);
		insert("Dependent_Apps", "SOURCE_APPLICATION_ID", bId, "CONSUMER_APPLICATION_ID", aId);
		String missing = unique("missing");
		// Unknown link names are refused before any other check.
		assertTrue(written(w -> tools.addAcyclicDepAppsToEnvironment(names(missing), false, false, w)).startsWith("ERROR:: Invalid app link names provided."));
		assertTrue(written(w -> tools.scheduleEnvironmentCreation(names(missing), envSeq(1), 60, w)).startsWith("ERROR:: Invalid app link names provided."));
		// a alone is refused because its consumer b is outside the set. Both together are refused
		// as cyclic, listed as [a, b] whatever the input order.
		assertEquals("ERROR:: Provided apps is a non-isolated set. Missing apps : [" + b + "]", written(w -> tools.addAcyclicDepAppsToEnvironment(names(a), false, true, w)));
		assertEquals("ERROR:: Provided apps are cyclic. Cyclic apps : [" + a + ", " + b + "]", written(w -> tools.addAcyclicDepAppsToEnvironment(names(b, a), false, true, w)));
		// Neither refusal wrote any environment rows.
		assertEquals(0, count("SELECT COUNT(*) FROM App_Environment WHERE BASE_APPLICATION_ID IN (?, ?)", aId, bId));

		assertTrue(written(w -> tools.addAcyclicDepAppsToEnvironment(names(c), true, true, w)).startsWith("Apps successfully added"));
		// A second add of the same app is refused.
		assertEquals("ERROR:: These apps have already been added to env : [" + c + "]", written(w -> tools.addAcyclicDepAppsToEnvironment(names(c), true, true, w)));
		assertEquals("ERROR:: Some of the apps already have environment created", written(w -> tools.scheduleEnvironmentCreation(names(c), envSeq(3), 60, w)));
		long cStage = (Long) sql("SELECT APPLICATION_ID FROM WebApplication WHERE LINK_NAME = ?", c + "-stage").get(0).get("APPLICATION_ID");
		// Progress STATUS 1 on the stage app blocks scheduling. After it is set to -1, the same
		// call goes through.
		insert("Installation_App_Progress", "APPLICATION_ID", cStage, "STATUS", 1);
		assertEquals("ERROR:: Env creation is already in progress for some of the apps", written(w -> tools.scheduleEnvironmentCreation(names(c), envSeq(2), 60, w)));
		sql("UPDATE Installation_App_Progress SET STATUS = -1 WHERE APPLICATION_ID = ?", cStage);
		assertEquals("Stage creation scheduled. Order = [" + c + "]", written(w -> tools.scheduleEnvironmentCreation(names(c), envSeq(2), 60, w)));
	}

	@Test
	void removeAppsFromEnvironmentKeepingProduction() throws Exception {
		String name = unique("rm");
		long[] ids = envApp(name, 2, 2);
		// Removing while keeping the production sequence drops every App_Environment row. Of the
		// app rows, only the production WebApplication row remains.
		assertEquals("SUCCESS:: Apps removed from environment", written(w -> tools.removeAppsFromEnvironment(Set.of(name), envSeq(3), false, w)));
		assertEquals(0, count("SELECT COUNT(*) FROM App_Environment WHERE BASE_APPLICATION_ID = ?", ids[0]));
		assertEquals(List.of(Map.of("APPLICATION_ID", ids[0])), sql("SELECT APPLICATION_ID FROM WebApplication WHERE APPLICATION_ID IN (?, ?, ?)", ids[0], ids[1], ids[2]));
	}

	@Test
	void refusesWhatCannotBeRemoved() throws Exception {
		// Each app carries exactly one reason to be refused: no environments, hybrid deployment,
		// retaining a non-production environment, an outside consumer, or a deployment package.
		String plain = unique("plain"), hybrid = unique("hd"), live = unique("live"), used = unique("used"), stacked = unique("stk");
		app(plain);
		long hybridId = envApp(hybrid, 2, 2)[0];
		insert("Hybrid_Deployment_Apps", "APPLICATION_ID", hybridId);
		envApp(live, 2, 2);
		long usedId = envApp(used, 2, 2)[0];
		long consumer = app(unique("consumer"));
		insert("Dependent_Apps", "SOURCE_APPLICATION_ID", usedId, "CONSUMER_APPLICATION_ID", consumer);
		long stackedDev = envApp(stacked, 1, 2)[1];
		long pkg = insert("Deployment_Package", "NAME", stacked, "CREATED_DATETIME", System.currentTimeMillis());
		insert("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID", pkg, "APPLICATION_ID", stackedDev, "VERSION_NO", "1");

		assertTrue(written(w -> tools.removeAppsFromEnvironment(Set.of(unique("none")), envSeq(3), false, w)).startsWith("ERROR:: Invalid app link names provided."));
		// plain has no environment rows, so the whole set is refused even though live is an
		// environment app.
		assertEquals("ERROR:: Some of apps provided are not an environment app", written(w -> tools.removeAppsFromEnvironment(names(plain, live), envSeq(3), false, w)));
		assertEquals("ERROR:: The following apps have Hybrid Deployment enabled : [" + hybrid + "]", written(w -> tools.removeAppsFromEnvironment(Set.of(hybrid), envSeq(3), false, w)));
		assertEquals("ERROR:: Some of the apps have a production version. Only production env can be retained. Apps having production version : [" + live + "]",
				written(w -> tools.removeAppsFromEnvironment(Set.of(live), envSeq(1), false, w)));
		assertEquals("ERROR:: Provided prod apps is a non-isolated set. Missing apps : [" + sql("SELECT LINK_NAME FROM WebApplication WHERE APPLICATION_ID = ?", consumer).get(0).get("LINK_NAME") + "]",
				written(w -> tools.removeAppsFromEnvironment(Set.of(used), envSeq(3), false, w)));
		// stacked's development app is in a deployment package, so that package id is reported.
		assertEquals("ERROR:: The following package IDs are dependents : [" + pkg + "]", written(w -> tools.removeAppsFromEnvironment(Set.of(stacked), envSeq(3), false, w)));
		// 12 = four environment apps × three rows; plain contributes none, so no refused call
		// removed anything.
		assertEquals(12, count("SELECT COUNT(*) FROM App_Environment WHERE BASE_APPLICATION_ID IN (SELECT APPLICATION_ID FROM WebApplication WHERE LINK_NAME IN (?, ?, ?, ?, ?))",
				hybrid, live, used, stacked, plain));
		// With the last flag true, used is removed despite its outside consumer.
		assertEquals("SUCCESS:: Apps removed from environment", written(w -> tools.removeAppsFromEnvironment(Set.of(used), envSeq(3), true, w)));
	}

	@Test
	void environmentSwitchAndStatuses() throws Exception {
		assertEquals("Environments Enabled", tools.checkEnvironments());
		assertEquals(3, count("SELECT COUNT(DISTINCT TYPE) FROM Environment"));
		long[] ids = envApp(unique("st"), 1, 2);
		// Both calls set the stage app's status to 1. The call with the negated id leaves it at 1,
		// and the development app's WebApplication status stays 0.
		tools.updateEnvAppStatus(String.valueOf(scope), ids[2], 1);
		tools.updateWebAppStatusHelper(String.valueOf(scope), ids[2], 1);
		tools.updateEnvAppStatus(String.valueOf(scope), -ids[2], 2);
		assertEquals(1, count("SELECT STATUS FROM App_Environment WHERE APPLICATION_ID = ?", ids[2]));
		assertEquals(1, count("SELECT STATUS FROM WebApplication WHERE APPLICATION_ID = ?", ids[2]));
		assertEquals(0, count("SELECT STATUS FROM WebApplication WHERE APPLICATION_ID = ?", ids[1]));
	}

	@Test
	void clearEditModeAndEnvironmentLocks() throws Exception {
		long[] one = envApp(unique("lk"), 1, 1), two = envApp(unique("lk"), 1, 1);
		long consumer = app(unique("lkc"));
		insert("Dependent_Apps", "SOURCE_APPLICATION_ID", one[1], "CONSUMER_APPLICATION_ID", consumer);
		for (long appId : new long[] { one[1], two[1], consumer }) {
			// Mode-1 locks on both development apps and the consumer; two's development app also
			// gets a mode-2 lock.
			insert("App_Mode_Lock", "APPLICATION_ID", appId, "LOCK_MODE", 1, "LOCKED_BY", scope);
		}
		insert("App_Mode_Lock", "APPLICATION_ID", two[1], "LOCK_MODE", 2, "LOCKED_BY", scope);
		String locks = "SELECT APPLICATION_ID, LOCK_MODE FROM App_Mode_Lock WHERE LOCKED_BY = ? ORDER BY APPLICATION_ID, LOCK_MODE";

		MockHttpServletResponse response = new MockHttpServletResponse();
		// With these flags, clearing one's development app also clears its consumer's lock, while
		// two's locks stay.
		tools.delAppEditModeLock(String.valueOf(scope), null, new String[] { String.valueOf(one[1]) }, false, true, response);
		assertEquals("Success", response.getContentAsString());
		assertEquals(List.of(Map.of("APPLICATION_ID", two[1], "LOCK_MODE", 1), Map.of("APPLICATION_ID", two[1], "LOCK_MODE", 2)), sql(locks, scope));
		// An empty id list with the fourth flag true clears every remaining mode-1 lock of the
		// scope but keeps mode 2.
		tools.delAppEditModeLock(String.valueOf(scope), null, new String[0], true, false, new MockHttpServletResponse());
		assertEquals(List.of(Map.of("APPLICATION_ID", two[1], "LOCK_MODE", 2)), sql(locks, scope));

		// ON DUPLICATE KEY resets an existing lock on these environments instead of failing the
		// insert.
		sql("INSERT INTO Environment_Lock (ENVIRONMENT_ID, LOCK_STATUS, LOCKED_BY) VALUES (?, 1, ?), (?, 1, ?) ON DUPLICATE KEY UPDATE LOCK_STATUS = 1",
				envId(2), scope, envId(3), scope);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("sharedBy", String.valueOf(scope));
		// The spaces around the id are tolerated, since the delete succeeds.
		request.setParameter("envId", " " + envId(2) + " ");
		response = new MockHttpServletResponse();
		tools.delEnvLock(request, response);
		assertEquals("Success", response.getContentAsString());
		assertEquals(List.of(Map.of("ENVIRONMENT_ID", envId(3))), sql("SELECT ENVIRONMENT_ID FROM Environment_Lock WHERE ENVIRONMENT_ID IN (?, ?)", envId(2), envId(3)));
		// With allEnvironments and no envId, the remaining locks go.
		request.setParameter("allEnvironments", "true");
		request.removeParameter("envId");
		tools.delEnvLock(request, new MockHttpServletResponse());
		assertEquals(0, count("SELECT COUNT(*) FROM Environment_Lock WHERE ENVIRONMENT_ID IN (?, ?)", envId(2), envId(3)));
	}

	@Test
	void malformedIdsClearNothing() throws Exception {
		long appId = app(unique("mal"));
		insert("App_Mode_Lock", "APPLICATION_ID", appId, "LOCK_MODE", 1, "LOCKED_BY", scope);
		// A non-numeric scope fails with NumberFormatException before anything is written to the
		// response.
		assertThrows(NumberFormatException.class, () -> tools.delAppEditModeLock("x" + scope, null, new String[] { String.valueOf(appId) }, false, false, new MockHttpServletResponse()));
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertThrows(NumberFormatException.class, () -> tools.delAppEditModeLock(String.valueOf(scope), null, new String[] { String.valueOf(appId), "bad" }, false, false, response));
		assertEquals("", response.getContentAsString());
		assertEquals(0, count("SELECT COUNT(*) FROM App_Mode_Lock WHERE APPLICATION_ID = ?", appId));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("sharedBy", String.valueOf(scope));
		// A non-numeric envId, and then no envId without allEnvironments, both leave the response
		// empty.
		request.setParameter("envId", "stage");
		tools.delEnvLock(request, response);
		request.removeParameter("envId");
		tools.delEnvLock(request, response);
		assertEquals("", response.getContentAsString());
	}
}
