/*
 * Exercises the admin-tools bean against a test database: each test seeds rows through
 * TestDb.insert, calls one AdminTools helper, and checks what it left behind. The checks look at
 * attributes on a mock request, the body or headers of a mock response, a value pushed on an
 * xwork2 value stack, or rows read back with sql. Every test instance draws its own scope id,
 * publishes it as a system property before the tools are built, and clears it afterwards, together
 * with the thread's ActionContext. The private helpers build parameter or JSON-body requests, ZIP
 * archives, forms, deployment packages, sandbox package pages and schedule chains that the tests
 * then query.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.AdminToolsEnvironmentTest.envApp;
import static com.zoho.appcreator.admintools.bean.AdminToolsEnvironmentTest.envId;
import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.config.providers.StrutsDefaultConfigurationProvider;
import com.opensymphony.xwork2.inject.Container;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Package pages, data-migration schedules, install progress, deployment packages and publishing. */
class AdminToolsPublishTest {

	/**
	 * A fresh id per test instance keeps rows written under this scope apart from other tests'
	 * rows. scopeId, its text form, is passed to every AdminTools call and stored as the OWNER of
	 * package files.
	 */
	private final long scope = uniqueId();
	private final String scopeId = String.valueOf(scope);
	/**
	 * Rebuilt before every test by AdminToolsEnvironmentTest.environments, so no tools state
	 * carries over between tests.
	 */
	private AdminTools tools;

	@BeforeEach
	void setUp() throws Exception {
		// Set before the tools are built and cleared in tearDown, so each test reads only its own
		// scope id under this property.
		System.setProperty("admintools.scope.id", scopeId);
		tools = AdminToolsEnvironmentTest.environments();
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("admintools.scope.id");
		// ActionContext is bound per thread; clearing it drops the stack that valueStack() binds,
		// so a later test on the same thread starts without it.
		ActionContext.clear();
	}

	/**
	 * Arguments are read in pairs, name then value. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last name. request("scopeID", s, "pkgID", p) gives two
	 * parameters, and request() gives none.
	 */
	private static MockHttpServletRequest request(String... namesAndValues) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addParameter(namesAndValues[i], namesAndValues[i + 1]);
		}
		return request;
	}

	/**
	 * The JSON becomes the raw UTF-8 request body with no parameters, for helpers that parse the
	 * body instead of reading parameters.
	 */
	private static MockHttpServletRequest body(JSONObject json) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContent(json.toString().getBytes(StandardCharsets.UTF_8));
		return request;
	}

	/**
	 * Copies every attribute into an ordered map, so a test can check a set of keys or assert that
	 * a helper set nothing at all.
	 */
	private static Map<String, Object> attributes(MockHttpServletRequest request) {
		Map<String, Object> attributes = new LinkedHashMap<>();
		for (String name : Collections.list(request.getAttributeNames())) {
			attributes.put(name, request.getAttribute(name));
		}
		return attributes;
	}

	/**
	 * Gives the first column of the first row, or null when no row comes back; used for COUNT(*)
	 * results, which the tests compare as Long.
	 */
	private static Object value(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/**
	 * The component row's generated id is reused as FORM_ID, so the returned value is both the
	 * component id and the form id.
	 */
	private static long form(long appId, String linkName, String displayName) throws Exception {
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", linkName, "DISPLAY_NAME", displayName, "COMPONENT_TYPE", 2);
		insert("Form", "FORM_ID", formId);
		return formId;
	}

	/** A ZIP of the named texts. */
	private static byte[] zip(Map<String, String> files) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the stream before toByteArray, and closing writes the ZIP's
		// central directory; reading the bytes inside the block would give an archive that can't
		// be read back.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, String> file : files.entrySet()) {
				// One entry per map key, holding the value's UTF-8 bytes. Entry order follows the
				// map's iteration order, which Map.of leaves undefined.
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	/** The ZIP's entries, by name, with their bytes. */
	private static Map<String, byte[]> entries(byte[] zip) throws Exception {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// readAllBytes stops at the end of the current entry, and the LinkedHashMap keeps
			// archive order, which the download test asserts, directory entry first.
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				entries.put(entry.getName(), in.readAllBytes());
			}
		}
		return entries;
	}

	/** A deployment package with version v of the development app (its file stored), created at that time; its id. */
	private long deploymentPackage(String name, long devAppId, int v, long time) throws Exception {
		// The same path is written to ZFS_Files and Deployment_App_Version, which ties the version
		// row to its stored file. For example, devAppId 42 and v 1 give
		// "adlm/42/versions/1/package.zip".
		String path = "adlm/" + devAppId + "/versions/" + v + "/package.zip";
		// The stored file is itself a ZIP with one Summary_File_Changeset entry holding
		// {"version":"v"}; packageVersionsComeAsAZip unpacks both layers to read it back.
		insert("ZFS_Files", "OWNER", scopeId, "FILE_PATH", path, "CONTENT", zip(Map.of("Summary_File_Changeset", "{\"version\":\"" + v + "\"}")), "VERSION", 1.0);
		// CREATED_DATETIME is epoch millis. Callers pass increasing times so packages and installs
		// have a fixed order.
		long packageId = insert("Deployment_Package", "NAME", name, "DESCRIPTION", name + " notes", "CREATED_DATETIME", time);
		insert("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID", packageId, "APPLICATION_ID", devAppId, "VERSION_NO", String.valueOf(v), "ZFS_FILE_PATH", path);
		return packageId;
	}

	// ---- component and app detail pages ----

	/** A production app, its sandbox with a form in a package (installed in production, two versions); ids prod, sandbox, form, prod form. */
	private long[] packagePage(String prod) throws Exception {
		long prodId = insert("WebApplication", "LINK_NAME", prod, "APPLICATION_NAME", "Shop");
		long sandboxId = insert("WebApplication", "LINK_NAME", prod + "_sandbox", "APPLICATION_NAME", "Shop sandbox", "IS_SANDBOX", true);
		insert("Sandbox", "APPLICATION_ID", prodId, "SANDBOX_APPLICATION_ID", sandboxId);
		long formId = form(sandboxId, "orders", "Orders (sandbox)");
		long prodFormId = form(prodId, "orders", "Orders");
		// MODIFIED_DATE is later than ADDED_DATE here; detailPagesSetOnlyWhatTheRowsGive later
		// sets the two equal, after which curStatus reads "none".
		long uniqueId = insert("Unique_Components", "APPLICATION_ID", sandboxId, "COMPONENT_ID", formId, "TYPE", 5, "ADDED_DATE", Timestamp.valueOf("2024-03-01 10:00:00"),
				"MODIFIED_DATE", Timestamp.valueOf("2024-03-05 10:05:00"));
		long packageId = insert("Package", "APPLICATION_ID", sandboxId, "NAME", prod);
		long packageComponentId = insert("Package_Components", "PACKAGE_ID", packageId, "UNIQUE_COMPONENT_ID", uniqueId, "STATUS", 0, "ADDED_DATE", Timestamp.valueOf("2024-03-05 10:00:00"));
		insert("Installed_Packages", "APPLICATION_ID", prodId, "PACKAGE_ID", packageId);
		// Version "1" gets status "added" and version "2" gets "modified", the order in which
		// versionDetails is asserted. The version string also supplies the day of CREATION_DATE.
		for (String version : new String[] { "1", "2" }) {
			long versionId = insert("Package_Versions", "PACKAGE_ID", packageId, "VERSION", version, "NAME", "v" + version, "CREATION_DATE", Timestamp.valueOf("2024-03-0" + version + " 09:00:00"));
			insert("Package_Component_Versions", "PACKAGE_COMPONENT_ID", packageComponentId, "PACKAGE_VERSION_ID", versionId, "STATUS", "1".equals(version) ? "added" : "modified",
					"LINK_NAME", "orders");
		}
		// Order is production app, sandbox app, sandbox form, production form; the tests index
		// into this array.
		return new long[] { prodId, sandboxId, formId, prodFormId };
	}

	/**
	 * The helper is given the sandbox form id, and "getAppDetails" set to "Yes" adds the app,
	 * version and production-copy attributes. After the "added" component-version row is deleted,
	 * prodCompId is still found, so the production copy is located without that row.
	 */
	@Test
	void componentPageShowsTheComponentItsPackageVersionsAndProductionCopy() throws Exception {
		String prod = unique("pg");
		long[] ids = packagePage(prod);
		MockHttpServletRequest request = request("getAppDetails", "Yes");
		tools.compQueryPageHelper(scopeId, ids[2], request);
		Map<String, Object> page = attributes(request);
		assertEquals("form", page.get("compType"));
		assertEquals("orders", page.get("compLinkName"));
		assertEquals("Orders (sandbox)", page.get("compDispName"));
		assertEquals("modified", page.get("curStatus"));
		assertEquals(true, page.get("givenAppIsSandbox"));
		// The id is compared as a boxed Long, and versionsCount below as an Integer, so the
		// attribute types matter as well as the values.
		assertEquals(ids[0], page.get("appId_prod"));
		assertEquals(prod + "_sandbox", page.get("linkName_sbox"));
		assertEquals(2, page.get("versionsCount"));
		List<?> versions = (List<?>) page.get("versionDetails");
		// versionDetails holds one map per version with a "status" key, listed version 1 first.
		assertEquals("added", ((Map<?, ?>) versions.get(0)).get("status"));
		assertEquals("modified", ((Map<?, ?>) versions.get(1)).get("status"));
		assertEquals(ids[3], page.get("prodCompId"));
		assertEquals("Orders", page.get("prodDispName"));

		// A version made before the component joined the package has no row of it.
		sql("DELETE v FROM Package_Component_Versions v JOIN Package_Components c ON c.PACKAGE_COMPONENT_ID = v.PACKAGE_COMPONENT_ID"
				+ " JOIN Unique_Components u ON u.UNIQUE_COMPONENT_ID = c.UNIQUE_COMPONENT_ID WHERE u.COMPONENT_ID = ? AND v.STATUS = 'added'", ids[2]);
		request = request("getAppDetails", "Yes");
		tools.compQueryPageHelper(scopeId, ids[2], request);
		assertEquals(ids[3], request.getAttribute("prodCompId"));
	}

	/**
	 * A component id with no rows leaves the request without any attribute. Each later step
	 * removes data and checks which attributes still appear.
	 */
	@Test
	void detailPagesSetOnlyWhatTheRowsGive() throws Exception {
		String prod = unique("pg");
		long[] ids = packagePage(prod);
		MockHttpServletRequest request = request();
		tools.compQueryPageHelper(scopeId, uniqueId(), request);
		assertTrue(attributes(request).isEmpty());
		// no app details asked for, a component not changed since it was added keeps its stored status
		sql("UPDATE Unique_Components SET MODIFIED_DATE = ADDED_DATE WHERE COMPONENT_ID = ?", ids[2]);
		request = request("getAppDetails", "yes");
		// The lowercase "yes" is used here; appId_prod stays null, while the same call with "Yes"
		// set it in the previous test.
		tools.compQueryPageHelper(scopeId, ids[2], request);
		assertEquals("none", request.getAttribute("curStatus"));
		assertNull(request.getAttribute("appId_prod"));
		// production app without an installed package: the app attributes stay, the rest fails and is logged
		sql("DELETE FROM Installed_Packages WHERE APPLICATION_ID = ?", ids[0]);
		// The getProdCompDetails flag still reaches the production app through the Sandbox row,
		// but the version list and production copy are not set once Installed_Packages has no row.
		request = request("getProdCompDetails", "Yes");
		tools.compQueryPageHelper(scopeId, ids[2], request);
		assertEquals(ids[0], request.getAttribute("appId_prod"));
		assertNull(request.getAttribute("versionDetails"));
		assertNull(request.getAttribute("prodCompId"));
		request = request();
		// Given the production link name, the helper reports the app as not a sandbox (Boolean
		// false) and finds the sandbox id through the Sandbox row.
		tools.appQueryPageHelper(request, scopeId, prod);
		assertEquals(false, request.getAttribute("givenAppIsSandbox"));
		assertEquals(ids[1], request.getAttribute("appId_sbox"));
		request = request();
		// An unknown link name leaves the request without attributes rather than setting empty
		// ones.
		tools.appQueryPageHelper(request, scopeId, unique("none"));
		assertTrue(attributes(request).isEmpty());
	}

	// ---- data-migration schedules ----

	/** A chain of schedules of the app, sequence 1.. with those statuses (due in 2030); their ids. */
	private static long[] chain(long appId, int... statuses) throws Exception {
		long[] ids = new long[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			// The id generated for the task input is reused as SCHEDULE_ID in the three rows
			// below, so every row of one step joins on it.
			ids[i] = insert("Scheduler_Task_Input", "TASK_NAME", "dm_step" + (i + 1), "SCHEDULE_TIME", Timestamp.valueOf("2030-01-01 10:00:00"));
			insert("App_Publish_System_Schedule", "SCHEDULE_ID", ids[i], "APPLICATION_ID", appId, "SCHEDULE_STATUS", statuses[i], "MODULE_TYPE", 1);
			insert("Form_System_Schedule_Sequence", "SCHEDULE_ID", ids[i], "SEQUENCE_NUMBER", i + 1);
			insert("Scheduler_Def_Task_Input", "SCHEDULE_ID", ids[i], "VARIABLE_NAME", "APP_IDS", "VARIABLE_TYPE", "STRING", "VARIABLE_VALUE", String.valueOf(appId));
		}
		return ids;
	}

	/**
	 * Returns the status and the schedule time as epoch millis. get(0) throws if the schedule row
	 * is missing.
	 */
	private static Object[] status(long scheduleId) throws Exception {
		Map<String, Object> row = sql("SELECT SCHEDULE_STATUS, SCHEDULE_TIME FROM App_Publish_System_Schedule JOIN Scheduler_Task_Input USING (SCHEDULE_ID) WHERE SCHEDULE_ID = ?", scheduleId).get(0);
		return new Object[] { row.get("SCHEDULE_STATUS"), ((Timestamp) row.get("SCHEDULE_TIME")).getTime() };
	}

	@Test
	void dataMigrationSchedulesAreListedRetriggeredAndDeleted() throws Exception {
		long appId = uniqueId();
		long[] ids = chain(appId, 2, 3, 0);
		MockHttpServletRequest request = request();
		// All three schedules of the app are listed in sequence order. Index 1 is the status-3
		// schedule, reported as FAILURE under module ADLM, with its time written as year, short
		// month, day and 12-hour time.
		tools.getDataMigrationSchedules(scopeId, request, List.of(appId));
		JSONArray schedules = (JSONArray) request.getAttribute("schedulesData");
		assertEquals(3, schedules.length());
		assertEquals(ids[1], schedules.getJSONObject(1).getLong("scheduleId"));
		assertEquals("FAILURE", schedules.getJSONObject(1).getString("scheduleStatus"));
		assertEquals("ADLM", schedules.getJSONObject(1).getString("module"));
		assertEquals("dm_step2", schedules.getJSONObject(1).getString("taskName"));
		assertEquals("2030 Jan 01 10:00 AM", schedules.getJSONObject(1).getString("scheduleTime"));

		// One second of slack on each side, since the helper stamps the new time from its own
		// clock.
		long before = System.currentTimeMillis() - 1000;
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Retriggering the failed second schedule resets its status to 0 and its time to now, and
		// adds one App_Mode_Lock row with LOCK_MODE 2 for the app. The third schedule keeps its
		// original time.
		tools.triggerADLMScheduleHelper(ids[1], response);
		assertEquals("Success", response.getContentAsString());
		assertEquals(0, status(ids[1])[0]);
		assertTrue((Long) status(ids[1])[1] >= before && (Long) status(ids[1])[1] <= System.currentTimeMillis() + 1000);
		assertEquals(Timestamp.valueOf("2030-01-01 10:00:00").getTime(), status(ids[2])[1]);
		assertEquals(1L, value("SELECT COUNT(*) FROM App_Mode_Lock WHERE APPLICATION_ID = ? AND LOCK_MODE = 2", appId));

		response = new MockHttpServletResponse();
		// With null schedule ids and true, the app loses one of its three schedules, and the body
		// reports that count.
		tools.deleteDataMigrationSchedules(response, List.of(appId), null, true);
		assertEquals("Deleted 1 schedule entries", response.getContentAsString());
		assertEquals(2L, value("SELECT COUNT(*) FROM App_Publish_System_Schedule WHERE APPLICATION_ID = ?", appId));
	}

	@Test
	void dataMigrationScheduleChecks() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// An id with no schedule writes "Error" rather than throwing.
		tools.triggerADLMScheduleHelper(uniqueId(), response);
		assertEquals("Error", response.getContentAsString());
		// an old-model schedule hands its module's pending schedules to the post-install processor, due in 20 s
		long appId = uniqueId();
		long[] ids = chain(appId, 2, 3, 3);
		// This variable marks the third schedule as the old model, which takes the path the
		// comment above describes.
		insert("Scheduler_Def_Task_Input", "SCHEDULE_ID", ids[2], "VARIABLE_NAME", "IS_NEW_DM_MODEL", "VARIABLE_TYPE", "STRING", "VARIABLE_VALUE", "false");
		long before = System.currentTimeMillis();
		response = new MockHttpServletResponse();
		tools.triggerADLMScheduleHelper(ids[2], response);
		assertEquals("Success", response.getContentAsString());
		// Both status-3 schedules, the retriggered one and the other pending one, are reset to 0
		// and due about 20 s out, with a second of slack. The first schedule, with status 2, keeps
		// its status.
		for (long id : new long[] { ids[1], ids[2] }) {
			assertEquals(0, status(id)[0]);
			assertTrue((Long) status(id)[1] >= before + 19_000 && (Long) status(id)[1] <= System.currentTimeMillis() + 21_000);
		}
		assertEquals(2, status(ids[0])[0]);
		MockHttpServletRequest request = request();
		tools.getDataMigrationSchedules(scopeId, request, List.of(uniqueId()));
		// An app with no schedules still gets schedulesData set, as an empty JSON array.
		assertEquals("[]", request.getAttribute("schedulesData").toString());
		response = new MockHttpServletResponse();
		// Explicit ids with false delete exactly those two. An empty list with true deletes none,
		// which differs from the null list above.
		tools.deleteDataMigrationSchedules(response, List.of(appId), List.of(ids[0], ids[2]), false);
		assertEquals("Deleted 2 schedule entries", response.getContentAsString());
		response = new MockHttpServletResponse();
		tools.deleteDataMigrationSchedules(response, List.of(appId), List.of(), true);
		assertEquals("Deleted 0 schedule entries", response.getContentAsString());
	}

	// ---- install progress ----

	@Test
	void installProgressReadsTheStatusByEnvironment() throws Exception {
		// envApp gives three linked apps; plain is an app with no environment. Progress rows:
		// apps[1] at status 1, apps[2] at status 3 blocked by apps[0], plain at status 2.
		long[] apps = envApp(unique("ip"), 1, 2);
		long plain = insert("WebApplication", "LINK_NAME", unique("ip"));
		insert("Installation_App_Progress", "APPLICATION_ID", apps[1], "VERSION_NO", "3", "STATUS", 1);
		insert("Installation_App_Progress", "APPLICATION_ID", apps[2], "VERSION_NO", "2", "STATUS", 3, "BLOCKING_APPLICATION_ID", apps[0]);
		insert("Installation_App_Progress", "APPLICATION_ID", plain, "VERSION_NO", "1", "STATUS", 2);
		// The test builds the whole query, and the helper only runs it and maps each row. The
		// plain app has no App_Environment row, yet its row comes back, so the environment joins
		// keep rows without a match.
		SelectQuery query = new SelectQueryImpl(new Table("Installation_App_Progress"));
		for (String column : new String[] { "APPLICATION_ID", "VERSION_NO", "STATUS", "BLOCKING_APPLICATION_ID" }) {
			query.addSelectColumn(new Column("Installation_App_Progress", column));
		}
		query.addSelectColumn(new Column("WebApplication", "LINK_NAME"));
		query.addSelectColumn(new Column("Environment", "TYPE"));
		query.addJoin(new Join("Installation_App_Progress", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 2));
		query.addJoin(new Join("Installation_App_Progress", "App_Environment", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, 1));
		query.addJoin(new Join("App_Environment", "Environment", new String[] { "ENVIRONMENT_ID" }, new String[] { "ENVIRONMENT_ID" }, 1));
		// Only the three seeded apps are selected. The ascending id sort returns them in insert
		// order, which the assertions index by.
		query.setCriteria(new Criteria(new Column("Installation_App_Progress", "APPLICATION_ID"), List.of(apps[1], apps[2], plain), 8));
		query.addSortColumn(new SortColumn("Installation_App_Progress", "APPLICATION_ID", true));
		List<Map<String, Object>> progress = tools.installAppProgressHelper(query);
		assertEquals(3, progress.size());
		// Status 1 maps to IN_PROGRESS and status 3 to WAITING_FOR_DEPENDENT_APP, with version,
		// blocking app id and link name copied from the row.
		assertEquals("IN_PROGRESS", progress.get(0).get("statusDef"));
		assertEquals("3", progress.get(0).get("version"));
		assertEquals("WAITING_FOR_DEPENDENT_APP", progress.get(1).get("statusDef"));
		assertEquals(apps[0], progress.get(1).get("blockingAppId"));
		assertEquals(sql("SELECT LINK_NAME FROM WebApplication WHERE APPLICATION_ID = ?", apps[2]).get(0).get("LINK_NAME"), progress.get(1).get("appLinkName"));
		// The row without an environment gets no statusDef key, only its raw status, compared as
		// Integer 2.
		assertFalse(progress.get(2).containsKey("statusDef"));
		assertEquals(2, progress.get(2).get("status"));
	}

	// ---- package versions as a ZIP ----

	@Test
	void packageVersionsComeAsAZip() throws Exception {
		// Stores version 1 of apps[1] in a package and downloads it by package id, then downloads
		// the same version again by JSON body using a title and app link name.
		String prod = unique("zp");
		long[] apps = envApp(prod, 1, 1);
		long packageId = deploymentPackage("Release " + prod, apps[1], 1, System.currentTimeMillis());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The response has a status header "success" and a ZIP body. Inside are a root folder
		// "<package name>_<package id>/" and one file "<prod>_<apps[0]>_1.zip" holding the stored
		// package. The file is named after apps[0] even though the version belongs to apps[1].
		tools.downloadPkgVersZipHelper(request("scopeID", scopeId, "pkgID", String.valueOf(packageId)), response);
		assertEquals("success", response.getHeader("status"));
		assertTrue(response.getContentType().startsWith("application/zip"));
		String root = "Release " + prod + "_" + packageId;
		Map<String, byte[]> entries = entries(response.getContentAsByteArray());
		assertEquals(List.of(root + "/", root + "/" + prod + "_" + apps[0] + "_1.zip"), new ArrayList<>(entries.keySet()));
		assertEquals("{\"version\":\"1\"}", new String(entries(entries.get(root + "/" + prod + "_" + apps[0] + "_1.zip")).get("Summary_File_Changeset"), StandardCharsets.UTF_8));

		// In the body form, the root folder is the given title and each file is named
		// "<applinkname>_<version>.zip".
		JSONObject input = new JSONObject().put("scopeID", scopeId).put("context", "Development")
				.put("packages", new JSONObject().put("title", "Dev " + prod).put("appversions", new JSONArray().put(new JSONObject().put("applinkname", prod + "-development").put("version", "1"))));
		response = new MockHttpServletResponse();
		tools.downloadPkgVersZipHelper(body(input), response);
		assertEquals("success", response.getHeader("status"));
		assertEquals(List.of("Dev " + prod + "/", "Dev " + prod + "/" + prod + "-development_1.zip"), new ArrayList<>(entries(response.getContentAsByteArray()).keySet()));
	}

	@Test
	void packageZipChecks() throws Exception {
		String prod = unique("zp");
		envApp(prod, 1, 1);
		// Version 9 of the stage app has no stored file, and the helper reports "failure" in the
		// status header.
		JSONObject input = new JSONObject().put("scopeID", scopeId).put("context", "Stage")
				.put("packages", new JSONObject().put("title", "Stage " + prod).put("appversions", new JSONArray().put(new JSONObject().put("applinkname", prod + "-stage").put("version", "9"))));
		MockHttpServletResponse response = new MockHttpServletResponse();
		tools.downloadPkgVersZipHelper(body(input), response);
		assertEquals("failure", response.getHeader("status"));
		// A package with no app versions is reported as a success but with an empty body, not an
		// empty ZIP.
		long empty = insert("Deployment_Package", "NAME", "Empty " + prod, "CREATED_DATETIME", System.currentTimeMillis());
		response = new MockHttpServletResponse();
		tools.downloadPkgVersZipHelper(request("scopeID", scopeId, "pkgID", String.valueOf(empty)), response);
		assertEquals("success", response.getHeader("status"));
		assertEquals(0, response.getContentAsByteArray().length);
		// A request with scopeID but no pkgID and no body ends in JSONException; one with pkgID
		// but no scopeID ends in NullPointerException.
		assertThrows(JSONException.class, () -> tools.downloadPkgVersZipHelper(request("scopeID", scopeId), new MockHttpServletResponse()));
		assertThrows(NullPointerException.class, () -> tools.downloadPkgVersZipHelper(request("pkgID", "1"), new MockHttpServletResponse()));
	}

	// ---- deployment package list ----

	@Test
	void packageListSplitsDeployedFromNotDeployed() throws Exception {
		String prod = unique("pl");
		long[] apps = envApp(prod, 1, 1);
		// Ten seconds in the past, with offsets +1 to +4, so creation and install times are
		// ordered and distinct.
		long time = System.currentTimeMillis() - 10_000;
		long staged = deploymentPackage("Staged " + prod, apps[1], 1, time);
		long live = deploymentPackage("Live " + prod, apps[1], 2, time + 1);
		// The staged package is installed only in envId(2); the live one in envId(2) and later in
		// envId(3).
		insert("Installed_Package", "DEPLOYMENT_PACKAGE_ID", staged, "ENVIRONMENT_ID", envId(2), "CREATED_DATETIME", time + 2);
		insert("Installed_Package", "DEPLOYMENT_PACKAGE_ID", live, "ENVIRONMENT_ID", envId(2), "CREATED_DATETIME", time + 3);
		insert("Installed_Package", "DEPLOYMENT_PACKAGE_ID", live, "ENVIRONMENT_ID", envId(3), "CREATED_DATETIME", time + 4);
		// appId is the development app whose versions the two packages carry.
		MockHttpServletRequest request = request("sharedBy", scopeId, "appId", String.valueOf(apps[1]));
		assertEquals("success", tools.getPackagesDetailsHelper(request, new MockHttpServletResponse(), scopeId));
		JSONArray notDeployed = (JSONArray) request.getAttribute("notDeployed");
		JSONArray deployed = (JSONArray) request.getAttribute("deployed");
		assertEquals(1, notDeployed.length());
		// Only the staged package is listed as not deployed, so an install in envId(2) alone does
		// not count as deployed.
		assertEquals(staged, notDeployed.getJSONObject(0).getLong("pkgId"));
		assertEquals("2", deployed.getJSONObject(0).getJSONArray("apps").getJSONObject(0).getString("version"));
		assertEquals(1, deployed.length());
		// pTimeEp is the live package's latest install time, the envId(3) install at time + 4, and
		// its app entry carries version "2" and the development link name.
		assertEquals(time + 4, deployed.getJSONObject(0).getLong("pTimeEp"));
		assertEquals(prod + "-development", deployed.getJSONObject(0).getJSONArray("apps").getJSONObject(0).getString("linkName"));

		// An unknown numeric app id still succeeds, with an empty notDeployed list.
		request = request("sharedBy", scopeId, "appId", String.valueOf(uniqueId()));
		assertEquals("success", tools.getPackagesDetailsHelper(request, new MockHttpServletResponse(), scopeId));
		assertEquals("[]", request.getAttribute("notDeployed").toString());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A non-numeric app id makes the helper return "error" and write the same word to the
		// response body.
		assertEquals("error", tools.getPackagesDetailsHelper(request("sharedBy", scopeId, "appId", "x1"), response, scopeId));
		assertEquals("error", response.getContentAsString().trim());
	}

	// ---- environment app diff ----

	@Test
	void environmentAppDiffWritesBothScripts() throws Exception {
		// Compares the generated scripts of two environment apps that share a form whose display
		// name differs between them.
		String prod = unique("df");
		long[] apps = envApp(prod, 1, 1);
		// The same link name "orders" appears in the development and stage apps with different
		// display names, so each script shows its own name.
		form(apps[1], "orders", "Orders v2");
		form(apps[2], "orders", "Orders v1");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// diff_between "development" compares Development as source with Stage as destination and
		// writes both scripts as text in the JSON reply.
		tools.getEnvAppDiff(request("scopeId", scopeId, "appName", prod, "diff_between", "development"), response);
		JSONObject diff = new JSONObject(response.getContentAsString());
		assertEquals("success", diff.getString("status"));
		assertEquals("Development", diff.getString("source_ds_name"));
		assertEquals("Stage", diff.getString("dest_ds_name"));
		assertTrue(diff.getString("source_ds").contains("displayname = \"Orders v2\""));
		assertTrue(diff.getString("dest_ds").contains("displayname = \"Orders v1\""));
	}

	@Test
	void environmentAppDiffChecks() throws Exception {
		String prod = unique("df");
		envApp(prod, 1, 1);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// "stage" compares Stage with Production.
		tools.getEnvAppDiff(request("scopeId", scopeId, "appName", prod, "diff_between", "stage"), response);
		JSONObject diff = new JSONObject(response.getContentAsString());
		assertEquals("Stage", diff.getString("source_ds_name"));
		assertEquals("Production", diff.getString("dest_ds_name"));
		response = new MockHttpServletResponse();
		// With "app_diff", appName holds two comma-separated link names, and the second one
		// becomes the destination, named by its link name.
		tools.getEnvAppDiff(request("scopeId", scopeId, "appName", prod + "," + prod + "-stage", "diff_between", "app_diff"), response);
		assertEquals(prod + "-stage", new JSONObject(response.getContentAsString()).getString("dest_ds_name"));
		response = new MockHttpServletResponse();
		// An unknown app yields status "failure" with a failure_msg beginning "No application".
		tools.getEnvAppDiff(request("scopeId", scopeId, "appName", unique("none"), "diff_between", "development"), response);
		diff = new JSONObject(response.getContentAsString());
		assertEquals("failure", diff.getString("status"));
		assertTrue(diff.getString("failure_msg").startsWith("No application"));
	}

	// ---- component dependency tree ----

	/** The ValueStack of an xwork2 ActionContext, bound as the platform does before an action runs. */
	private static ValueStack valueStack() {
		ConfigurationManager configuration = new ConfigurationManager(Container.DEFAULT_NAME);
		configuration.addContainerProvider(new StrutsDefaultConfigurationProvider());
		ValueStack stack = configuration.getConfiguration().getContainer().getInstance(ValueStackFactory.class).createValueStack();
		// Binding makes this the current thread's context, which is how code under test reaches
		// the stack; tearDown unbinds it.
		ActionContext.of(stack.getContext()).withValueStack(stack).bind();
		return stack;
	}

	@Test
	void dependencyTreeGoesOnTheValueStack() throws Exception {
		String prod = unique("dt");
		long[] apps = envApp(prod, 1, 1);
		// Two forms and a report. The report has COMPONENT_TYPE 3 in Page_Component but is type 2
		// in the change and dependency rows.
		long customers = form(apps[1], "customers", "Customers"), orders = form(apps[1], "orders", "Orders");
		long report = insert("Page_Component", "APPLICATION_ID", apps[1], "COMPONENT_NAME", "all_orders", "DISPLAY_NAME", "All Orders", "COMPONENT_TYPE", 3);
		for (Object[] change : new Object[][] { { 1, customers }, { 1, orders }, { 2, report } }) {
			insert("Component_Change", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", change[0], "COMPONENT_ID", change[1], "STATUS", 1);
		}
		// The report depends on orders, and orders depends on customers, giving a tree two levels
		// deep.
		insert("Component_Dependency", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 2, "COMPONENT_ID", report, "DEPENDS_ON_APPLICATION_ID", apps[1], "DEPENDS_ON_COMPONENT_TYPE", 1,
				"DEPENDS_ON_COMPONENT_ID", orders);
		insert("Component_Dependency", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 1, "COMPONENT_ID", orders, "DEPENDS_ON_APPLICATION_ID", apps[1], "DEPENDS_ON_COMPONENT_TYPE", 1,
				"DEPENDS_ON_COMPONENT_ID", customers);
		ValueStack stack = valueStack();
		// resultString lists one "link (type#id)" per line, indented two spaces per level. With
		// report 30, orders 20 and customers 10 it reads "all_orders (2#30)\n  orders (1#20)\n
		// customers (1#10)\n".
		assertEquals("SUCCESS", tools.getCompRelationshipsHelper(scopeId, request(), prod, String.valueOf(report), "2"));
		Map<?, ?> tree = (Map<?, ?>) stack.peek();
		assertEquals("all_orders (2#" + report + ")\n  orders (1#" + orders + ")\n    customers (1#" + customers + ")\n", tree.get("resultString"));
		JSONObject json = new JSONObject((String) tree.get("resultJSON"));
		// Only direct children of the requested component carry firstLevel true in resultJSON.
		assertTrue(json.getJSONArray("children").getJSONObject(0).getBoolean("firstLevel"));
		assertEquals(prod, tree.get("appLinkName"));
		assertEquals("orders", ((Map<?, ?>) tree.get("linknameMap")).get("1#" + orders));

		// The same id with type "1" matches no dependency rows, so a map holding only "NO
		// DEPENDENCIES" is pushed; peek returns this newest map.
		assertEquals("SUCCESS", tools.getCompRelationshipsHelper(scopeId, request(), prod, String.valueOf(report), "1"));
		assertEquals(Map.of("resultMap", "NO DEPENDENCIES"), stack.peek());
	}

	// ---- publish and its checks ----

	private static JSONObject publishInput(String prod, JSONArray patchList) {
		return new JSONObject().put("packages", new JSONObject().put("title", "Release " + prod).put("description", "from the test").put("maillist", new JSONArray().put("ops@example.com"))
				.put("appversions", new JSONArray().put(new JSONObject().put("applinkname", prod).put("patchlist", patchList))));
	}

	/**
	 * Parses the whole response body, so a reply that is not JSON fails the test here.
	 */
	private static JSONObject json(MockHttpServletResponse response) throws Exception {
		return new JSONObject(response.getContentAsString());
	}

	@Test
	void changesArePublishedToStageAndInstalledInProduction() throws Exception {
		// Seeds three changed components, one dependency and one report view, then runs the full
		// path: fetch changes, publish to stage, list and validate, and install in production.
		String prod = unique("pb");
		long[] apps = envApp(prod, 1, 1);
		long customers = form(apps[1], "customers", "Customers"), orders = form(apps[1], "orders", "Orders");
		insert("Component_Change", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 1, "COMPONENT_ID", customers, "STATUS", 1);
		insert("Component_Change", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 1, "COMPONENT_ID", orders, "STATUS", 1);
		insert("Component_Dependency", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 1, "COMPONENT_ID", orders, "DEPENDS_ON_APPLICATION_ID", apps[1], "DEPENDS_ON_COMPONENT_TYPE", 1,
				"DEPENDS_ON_COMPONENT_ID", customers);
		long calendar = insert("Page_Component", "APPLICATION_ID", apps[1], "COMPONENT_NAME", "order_calendar", "DISPLAY_NAME", "Order calendar", "COMPONENT_TYPE", 3);
		// The view row ties the report to the orders form with REPORT_TYPE calendar, which later
		// sets its published sub type to 3.
		insert("AppCreator_Views", "VIEW_ID", calendar, "FORM_ID", orders, "REPORT_TYPE", "calendar");
		insert("Component_Change", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 2, "COMPONENT_ID", calendar, "STATUS", 1);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// With mode "pts" the reply lists the patch list as "1#customers, 1#orders, 2#calendar"
		// and records customers as a dependent of orders under the app's link name, and
		// prevalidation passes.
		tools.fetchChangesHelper(scopeId, prod, "pts", response);
		JSONObject changes = json(response);
		assertEquals("success", changes.getString("req_status"));
		assertEquals(new JSONArray().put("1#" + customers).put("1#" + orders).put("2#" + calendar).toString(), changes.getJSONObject("changeset").getJSONArray("patchlist").toString());
		assertEquals("1#" + customers, changes.getJSONObject("changeset").getJSONObject("data").getJSONObject("1#" + orders).getJSONObject("dependents").getJSONArray(prod).get(0));
		assertEquals("success", changes.getJSONObject("preval_result").getString("status"));
		response = new MockHttpServletResponse();
		tools.getModifiedAppsHelper(scopeId, response);
		assertTrue(json(response).getJSONObject("modifiedapps").getJSONArray("deployableslist").toList().contains(prod));

		response = new MockHttpServletResponse();
		// Publishing the fetched patch list clears the app's Component_Change rows, writes
		// Published_Component rows and installs the new package in envId(2).
		tools.doPublish(scopeId, "pts", body(publishInput(prod, changes.getJSONObject("changeset").getJSONArray("patchlist"))), response);
		assertEquals("success", json(response).getString("req_status"));
		// The package is found by the title that publishInput gives it.
		long packageId = ((Number) value("SELECT DEPLOYMENT_PACKAGE_ID FROM Deployment_Package WHERE NAME = ?", "Release " + prod)).longValue();
		assertEquals(0L, value("SELECT COUNT(*) FROM Component_Change WHERE APPLICATION_ID = ?", apps[1]));
		// Forms are published with sub type 0, a report with its view's type (3, calendar).
		assertEquals("0,0,3", value("SELECT GROUP_CONCAT(SUB_TYPE ORDER BY COMPONENT_TYPE, COMPONENT_ID) FROM Published_Component WHERE APPLICATION_ID = ?", apps[1]));
		assertEquals(1L, value("SELECT COUNT(*) FROM Installed_Package WHERE DEPLOYMENT_PACKAGE_ID = ? AND ENVIRONMENT_ID = ?", packageId, envId(2)));

		response = new MockHttpServletResponse();
		tools.getPubPackages(scopeId, response);
		JSONArray deployable = json(response).getJSONObject("publishPackages").getJSONArray("packages");
		assertTrue(deployable.toList().stream().anyMatch(p -> ((Number) ((Map<?, ?>) p).get("pkgId")).longValue() == packageId));
		response = new MockHttpServletResponse();
		tools.pkgValidation(List.of(packageId), response);
		assertEquals("success", json(response).getJSONObject("valiadationResult").getString("status"));
		response = new MockHttpServletResponse();
		tools.installPrevalHelper(List.of(packageId), response);
		assertEquals("success", json(response).getJSONObject("prevalidationResult").getString("status"));
		// Mode "ptp" takes package ids as strings in selectedpackagelist, and afterwards the
		// package is installed in envId(3) as well.
		JSONObject install = new JSONObject().put("install", new JSONObject().put("selectedpackagelist", new JSONArray().put(String.valueOf(packageId))).put("maillist", new JSONArray()));
		response = new MockHttpServletResponse();
		tools.doPublish(scopeId, "ptp", body(install), response);
		assertEquals("success", json(response).getString("req_status"));
		assertEquals(1L, value("SELECT COUNT(*) FROM Installed_Package WHERE DEPLOYMENT_PACKAGE_ID = ? AND ENVIRONMENT_ID = ?", packageId, envId(3)));
	}

	@Test
	void publishChecks() throws Exception {
		String prod = unique("pb");
		long[] apps = envApp(prod, 1, 1);
		long orders = form(apps[1], "orders", "Orders");
		insert("Component_Change", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 1, "COMPONENT_ID", orders, "STATUS", 1);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// An empty patch list with a change pending fails with "No changes available" and leaves
		// no App_Mode_Lock row on the development app.
		tools.doPublish(scopeId, "pts", body(publishInput(prod, new JSONArray())), response);
		assertEquals("No changes available", json(response).getString("message"));
		assertEquals("failure", json(response).getString("req_status"));
		assertEquals(0L, value("SELECT COUNT(*) FROM App_Mode_Lock WHERE APPLICATION_ID = ?", apps[1]));
		// A numeric id in selectedpackagelist fails outright. A string id with no package fails in
		// validation with the message asserted below.
		JSONObject numeric = new JSONObject().put("install", new JSONObject().put("selectedpackagelist", new JSONArray().put(uniqueId())));
		response = new MockHttpServletResponse();
		tools.doPublish(scopeId, "ptp", body(numeric), response);
		assertEquals("failure", json(response).getString("req_status"));
		JSONObject unknown = new JSONObject().put("install", new JSONObject().put("selectedpackagelist", new JSONArray().put(String.valueOf(uniqueId()))));
		response = new MockHttpServletResponse();
		tools.doPublish(scopeId, "ptp", body(unknown), response);
		assertEquals("Exception occiured in PTP - Validation", json(response).getString("message"));
		response = new MockHttpServletResponse();
		// Any mode other than "pts" or "ptp" writes a fixed success body.
		tools.doPublish(scopeId, "other", body(unknown), response);
		assertEquals("{\"req_status\": \"success\"}", response.getContentAsString());
		response = new MockHttpServletResponse();
		// Fetching changes for an unknown app reports failure.
		tools.fetchChangesHelper(scopeId, unique("none"), "pts", response);
		assertEquals("failure", json(response).getString("req_status"));

		// a mock publish checks the selection and leaves it pending
		JSONObject mock = publishInput(prod, new JSONArray().put("1#" + orders)).put("exeType", "userThread");
		// exeType "userThread" is set on the body; the result goes into the mockPublishResult
		// request attribute instead of the response.
		MockHttpServletRequest request = body(mock);
		response = new MockHttpServletResponse();
		tools.doMockPublish(scopeId, request, response);
		assertEquals("failure", ((JSONObject) request.getAttribute("mockPublishResult")).getString("status"));
		// After the mock run, the app's change row is still there.
		assertEquals(1L, value("SELECT COUNT(*) FROM Component_Change WHERE APPLICATION_ID = ?", apps[1]));
		JSONObject none = publishInput(prod, new JSONArray()).put("exeType", "userThread");
		// With nothing selected, the mock publish throws "No changes available" instead of writing
		// it.
		RuntimeException thrown = assertThrows(RuntimeException.class, () -> tools.doMockPublish(scopeId, body(none), new MockHttpServletResponse()));
		assertEquals("No changes available", thrown.getMessage());
	}

	// ---- published components ----

	@Test
	void publishedComponentsAreGroupedByTypeAndSubType() throws Exception {
		// Seeds one published form and one published report, then reads them back grouped by type
		// and sub type, with and without filters.
		String prod = unique("pc");
		long[] apps = envApp(prod, 1, 1);
		long orders = form(apps[1], "orders", "Orders now");
		long report = insert("Page_Component", "APPLICATION_ID", apps[1], "COMPONENT_NAME", "all_orders", "DISPLAY_NAME", "All Orders", "COMPONENT_TYPE", 3);
		// Any fixed epoch-millis value serves here, since no assertion reads PUBLISHED_TIME.
		long time = 1_700_000_000_000L;
		// The published display name "Orders" differs from the form's current "Orders now", so
		// dispName and curDispName can be told apart.
		insert("Published_Component", "APPLICATION_ID", apps[1], "COMPONENT_ID", orders, "COMPONENT_TYPE", 1, "SUB_TYPE", 0, "DISPLAY_NAME", "Orders", "LINK_NAME", "orders",
				"PUBLISHED_TIME", time);
		insert("Published_Component", "APPLICATION_ID", apps[1], "COMPONENT_ID", report, "COMPONENT_TYPE", 2, "SUB_TYPE", 2, "DISPLAY_NAME", "All Orders", "LINK_NAME", "all_orders",
				"PUBLISHED_TIME", time);
		MockHttpServletRequest request = request();
		// The helper returns its action-name argument. pubCompDetails keys components by type,
		// then by sub type, both as strings: the form is under "1"/"0" with typeStr "form", and
		// the report under "2"/"2" with subTypeStr "grid".
		assertEquals("getPublishedComp", tools.getPublishedCompList(request, null, scopeId, "getPublishedComp", prod));
		JSONObject published = (JSONObject) request.getAttribute("pubCompDetails");
		JSONObject form = published.getJSONObject("1").getJSONArray("0").getJSONObject(0);
		assertEquals("Orders", form.getString("dispName"));
		assertEquals("Orders now", form.getString("curDispName"));
		assertEquals("form", form.getString("typeStr"));
		assertEquals("grid", published.getJSONObject("2").getJSONArray("2").getJSONObject(0).getString("subTypeStr"));

		// Filters that match nothing give an empty object, while a non-numeric compType leaves
		// pubCompDetails unset.
		request = request("compType", "2", "compSubType", "1");
		tools.getPublishedCompList(request, null, scopeId, "getPublishedComp", prod);
		assertEquals("{}", request.getAttribute("pubCompDetails").toString());
		request = request("compType", "two");
		tools.getPublishedCompList(request, null, scopeId, "getPublishedComp", prod);
		assertNull(request.getAttribute("pubCompDetails"));
		request = request();
		// Any other action name is returned unchanged with no attribute set, and an unknown app
		// also leaves the request empty.
		assertEquals("other", tools.getPublishedCompList(request, null, scopeId, "other", prod));
		assertTrue(attributes(request).isEmpty());
		tools.getPublishedCompList(request, null, scopeId, "getPublishedComp", unique("none"));
		assertTrue(attributes(request).isEmpty());
	}
}
