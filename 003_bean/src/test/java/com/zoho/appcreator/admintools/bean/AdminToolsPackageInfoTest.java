/*
 * Tests the package and deployment views of AdminTools for a development app. setUp builds
 * environment apps through AdminToolsEnvironmentTest, adds two forms and a field, and stores three
 * app versions as ZIP files of JSON together with Deployment_Package rows. Each method that writes
 * to a servlet response is run through json(), which checks the JSON content type and parses the
 * body. The admintools.scope.id property is set to the per-test scope before the tools are
 * obtained and is cleared afterwards, so it matches the ZFS file owner and the scope arguments.
 * Coverage includes version history paging, a package's app version, publish status, change set
 * validation, component diff history, and patch status trees.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.PackageConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** Deployment packages of a development app, a component's diff history and a patch status tree. */
class AdminToolsPackageInfoTest {

	/**
	 * Used as the owner of the stored ZIP files, as the admintools.scope.id property, and as the
	 * scope argument to the tools.
	 */
	private final long scope = uniqueId();
	private final String prod = unique("pk");
	/**
	 * Base time 100 seconds in the past. Version v is created at time + v, so creation order
	 * matches version order, and history cutoffs are chosen around these values.
	 */
	private final long time = System.currentTimeMillis() - 100_000;
	private AdminTools tools;
	private long[] apps;
	private long form, field, other;
	/**
	 * Holds the package ids for versions 1 to 3, where version v sits at index v - 1.
	 */
	private final long[] packages = new long[3];

	/** Version v of the development app: a ZIP of JSON files (Summary_File_Changeset with its patch data, and the diff files). */
	private void version(int v, JSONObject patchData, Map<String, JSONObject> diffs) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The summary entry is added to the caller's map, so the map must be mutable; setUp
			// wraps each Map.of in a HashMap for this reason. The patchData keys have the form
			// type#id.
			diffs.put("Summary_File_Changeset", new JSONObject().put("version", String.valueOf(v)).put("patchData", patchData));
			for (Map.Entry<String, JSONObject> file : diffs.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue().toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// The same path is stored in ZFS_Files and in Deployment_App_Version, which ties a
		// package's app version to its ZIP file.
		String path = "adlm/" + apps[1] + "/versions/" + v + "/package.zip";
		insert("ZFS_Files", "OWNER", String.valueOf(scope), "FILE_PATH", path, "CONTENT", bytes.toByteArray(), "VERSION", 1.0);
		packages[v - 1] = insert("Deployment_Package", "NAME", prod + " release " + v, "CREATED_DATETIME", time + v);
		insert("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID", packages[v - 1], "APPLICATION_ID", apps[1], "VERSION_NO", String.valueOf(v), "ZFS_FILE_PATH", path);
	}

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("admintools.scope.id", String.valueOf(scope));
		tools = AdminToolsEnvironmentTest.environments();
		// Versions are recorded for apps[1], while apps[2] is the app checked by the stage publish
		// status.
		apps = envApp(prod, 1, 2);
		form = insert("Page_Component", "APPLICATION_ID", apps[1], "COMPONENT_NAME", "orders", "DISPLAY_NAME", "Orders", "COMPONENT_TYPE", 1);
		other = insert("Page_Component", "APPLICATION_ID", apps[1], "COMPONENT_NAME", "customers", "DISPLAY_NAME", "Customers", "COMPONENT_TYPE", 1);
		field = insert("Form_Component", "FORM_ID", form, "LABEL_NAME", "amount", "DISPLAY_NAME", "Amount");
		// Version 1 adds the form and the field, with a per-form diff file and a group file for
		// type 4 keyed by field id. Version 2 modifies the form. Version 3 adds the other form and
		// carries no diff files.
		version(1, new JSONObject().put("1#" + form, new JSONObject().put("status", "added")).put("4#" + field, new JSONObject().put("status", "added")),
				new HashMap<>(Map.of("Diff_File_1_" + form, new JSONObject().put("fields", 1), "Diff_File_Group_4", new JSONObject().put(String.valueOf(field), new JSONObject().put("size", 10)))));
		version(2, new JSONObject().put("1#" + form, new JSONObject().put("status", "modified")), new HashMap<>(Map.of("Diff_File_1_" + form, new JSONObject().put("fields", 2))));
		version(3, new JSONObject().put("1#" + other, new JSONObject().put("status", "added")), new HashMap<>());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("admintools.scope.id");
	}

	private interface ResponseCall {
		void call(MockHttpServletResponse response) throws Throwable;
	}

	/**
	 * Runs the call on a fresh mock response, requires the UTF-8 JSON content type, and parses the
	 * body.
	 */
	private static JSONObject json(ResponseCall call) throws Throwable {
		MockHttpServletResponse response = new MockHttpServletResponse();
		call.call(response);
		assertEquals("application/json;charset=UTF-8", response.getContentType());
		return new JSONObject(response.getContentAsString());
	}

	private static List<Object> listed(JSONArray array, String key) {
		// Pulls one key from each object in the array, keeping the array's order.
		return array.toList().stream().map(each -> (Object) ((Map<?, ?>) each).get(key)).toList();
	}

	@Test
	void versionHistoryPackageVersionPublishStatusAndChangesetCheck() throws Throwable {
		// The first page of size 2 lists the newest packages first, releases 3 and 2, and the
		// second page holds release 1.
		JSONObject page = json(r -> tools.getVersionHist(String.valueOf(scope), "1", "2", "all", prod, List.of(prod), r));
		assertEquals(List.of(prod + " release 3", prod + " release 2"), listed(page.getJSONArray("packages"), "name"));
		assertEquals(List.of(prod + " release 1"), listed(json(r -> tools.getVersionHist(String.valueOf(scope), "2", "2", "all", prod, List.of(prod), r)).getJSONArray("packages"), "name"));

		JSONObject appVersion = json(r -> tools.getPkgAppVersions(String.valueOf(packages[1]), prod, r)).getJSONObject("appVersion");
		assertEquals("2", appVersion.getString("version"));
		assertEquals("modified", appVersion.getJSONObject("patchData").getJSONObject("1#" + form).getString("status"));

		// Package 1 is installed in environment 2 and apps[2] has a progress row, so the stage
		// status is expected to report SETUP_REQUIRED, INSTALLED and packages[0] as the last
		// package.
		insert("Installed_Package", "DEPLOYMENT_PACKAGE_ID", packages[0], "ENVIRONMENT_ID", envId(2), "CREATED_DATETIME", time + 50);
		insert("Installation_App_Progress", "APPLICATION_ID", apps[2], "STATUS", 2);
		JSONObject status = json(r -> tools.getPublishStatusHelper(prod, "stage", r)).getJSONObject("publishStatus");
		assertEquals(List.of(apps[2], "SETUP_REQUIRED", "INSTALLED", packages[0]),
				List.of(status.getLong("appId"), status.getString("appStatus"), status.getString("progress"), status.getJSONObject("lastPackage").getLong("pkgId")));

		insert("Component_Change", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 1, "COMPONENT_ID", form, "STATUS", 2);
		insert("Component_Change", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 4, "COMPONENT_ID", field, "STATUS", 1);
		// The field depends on the form. Validating with only the field selected must therefore
		// report the form as a missing selection.
		insert("Component_Dependency", "APPLICATION_ID", apps[1], "COMPONENT_TYPE", 4, "COMPONENT_ID", field, "DEPENDS_ON_APPLICATION_ID", apps[1],
				"DEPENDS_ON_COMPONENT_TYPE", 1, "DEPENDS_ON_COMPONENT_ID", form);
		// The patch list code comes from SandboxAction.tracker for this app; a list carrying this
		// code validates successfully.
		String code = SandboxAction.tracker(new JSONObject().put("applinkname", prod)).getString("patchlistcode");
		JSONArray both = new JSONArray().put(new JSONObject().put("applinkname", prod).put("patchlist", List.of("4#" + field, "1#" + form)).put("patchlistcode", code));
		assertEquals("success", json(r -> tools.changesetVal(code, new JSONArray().put(prod), both, r)).getJSONObject("changesetvalidation").getString("status"));
		JSONArray fieldOnly = new JSONArray().put(new JSONObject().put("applinkname", prod).put("patchlist", List.of("4#" + field)).put("patchlistcode", code));
		JSONObject check = json(r -> tools.changesetVal(code, new JSONArray().put(prod), fieldOnly, r)).getJSONObject("changesetvalidation");
		assertEquals(List.of("4#" + field + " uses 1#" + form + ", which is not selected"), check.getJSONObject("apps").getJSONObject(prod).getJSONArray("errors").toList());
	}

	@Test
	void malformedOrUnknownInputFails() throws Throwable {
		// A non-numeric page number fails and returns no packages.
		JSONObject page = json(r -> tools.getVersionHist(String.valueOf(scope), "first", "2", "all", prod, List.of(prod), r));
		assertEquals("failure", page.getString("req_status"));
		assertFalse(page.has("packages"));
		assertEquals("failure", json(r -> tools.getPkgAppVersions("x" + packages[0], prod, r)).getString("req_status"));
		// A package id that is non-numeric or negative fails.
		assertEquals("failure", json(r -> tools.getPkgAppVersions(String.valueOf(-packages[0]), prod, r)).getString("req_status"));
		assertEquals("failure", json(r -> tools.getPublishStatusHelper(prod, unique("env"), r)).getString("req_status"));
		assertEquals("failure", json(r -> tools.changesetVal("", new JSONArray(), new JSONArray().put(new JSONObject().put("applinkname", unique("no"))), r)).getString("req_status"));
		// An outdated patch list code still lets the request succeed, but the validation status is
		// failure.
		JSONObject stale = json(r -> tools.changesetVal("old", new JSONArray().put(prod), new JSONArray().put(new JSONObject().put("applinkname", prod).put("patchlistcode", "old")), r));
		assertEquals("success", stale.getString("req_status"));
		assertEquals("failure", stale.getJSONObject("changesetvalidation").getString("status"));
	}

	@Test
	void componentDiffHistoryPagesBackThroughVersions() throws Throwable {
		// Version 3 has no entry for the form, so only versions 2 and 1 are listed, newest first,
		// each with its diff file content. lastPkgCreationTime is time + 1, the creation time of
		// the oldest package listed.
		JSONObject history = json(r -> tools.adlmCompHist(scope, prod, form, 1, 2, System.currentTimeMillis(), r));
		assertEquals("success", history.getString("status"));
		assertFalse(history.getBoolean("next"));
		assertTrue(history.getBoolean("diff_available"));
		assertEquals(time + 1, history.getLong("lastPkgCreationTime"));
		JSONArray versions = history.getJSONArray("versionList");
		assertEquals(List.of("2", "1"), listed(versions, "version"));
		assertEquals(List.of(Map.of("fields", 2), Map.of("fields", 1)), listed(versions, "diffContent"));
		assertEquals("modified", versions.getJSONObject(0).getJSONObject("versionInfo").getString("status"));

		JSONArray fieldVersions = json(r -> tools.adlmCompHist(scope, prod, field, 4, 5, time + 2, r)).getJSONArray("versionList");
		assertEquals(List.of("1"), listed(fieldVersions, "version"));
		// The field's diff content is read from the type 4 group file under the field id key.
		assertEquals(Map.of("size", 10), fieldVersions.getJSONObject(0).getJSONObject("diffContent").toMap());
	}

	@Test
	void unknownTypeOrAppFailsAndNoOlderVersionsListsNothing() throws Throwable {
		// An unknown component type or an unknown app gives only the status failure.
		assertEquals(Map.of("status", "failure"), json(r -> tools.adlmCompHist(scope, prod, form, 99, 2, System.currentTimeMillis(), r)).toMap());
		assertEquals(Map.of("status", "failure"), json(r -> tools.adlmCompHist(scope, unique("no"), form, 1, 2, System.currentTimeMillis(), r)).toMap());
		// A cutoff at time comes before version 1, created at time + 1, so the call succeeds with
		// next false and no version list.
		assertEquals(Map.of("status", "success", "next", false), json(r -> tools.adlmCompHist(scope, prod, form, 1, 2, time, r)).toMap());
		// An id that no version touches yields diff_available false and an empty list.
		JSONObject none = json(r -> tools.adlmCompHist(scope, prod, other + 1000, 1, 2, System.currentTimeMillis(), r));
		assertFalse(none.getBoolean("diff_available"));
		assertEquals(0, none.getJSONArray("versionList").length());
	}

	@Test
	void patchStatusOfOnePatchAndTreeOfSeveral() throws Throwable {
		String dev = prod + "-development";
		// The third part of each patch entry sets the status: 1 becomes ADDED, 2 becomes MODIFIED,
		// and a missing part becomes NONE. A single patch returns flat info that includes its
		// parent form.
		JSONObject one = json(r -> tools.adlmCompStatusHelper(String.valueOf(scope), "[\"4#" + field + "#1\"]", dev, r));
		assertEquals(Map.of("linkname", "amount", "dispname", "Amount", "status", "ADDED", "compType", "FORMFIELD", "parent_linkname", "orders", "parent_dispname", "Orders",
				"parent_type", "FORM", "req_status", "success"), one.toMap());

		// Several patches form a tree whose keys are linkname(displayname)#STATUS, with the field
		// nested under its form as a child.
		JSONObject tree = json(r -> tools.adlmCompStatusHelper(String.valueOf(scope), "[\"1#" + form + "#2\",\"4#" + field + "#1\",\"1#" + other + "\"]", dev, r));
		assertEquals(Map.of("orders(Orders)#MODIFIED", Map.of("children", Map.of("0", "amount(Amount)#ADDED")), "customers(Customers)#NONE", Map.of("children", Map.of())),
				tree.getJSONObject("form").toMap());
		assertEquals(apps[1], tree.getLong("applicationId"));

		Patch patch = Patch.getInstance(1, form);
		patch.setStatus(PackageConstants.PatchStatus.DELETED);
		HashMap<String, Patch> patchMap = new HashMap<>(Map.of("1#" + form, patch));
		JSONObject node = new JSONObject().put("id", "1#" + form).put("list", new JSONArray().put("1#" + form).put("plain")).put("child", new JSONObject().put("id", "1#" + form))
				.put("sibling", new JSONObject().put("id", "1#" + form));
		// Returns the label for the node's id. List entries found in patchMap are replaced by
		// their label and others are kept, and the node gains the label as a key while keeping
		// child.
		assertEquals("orders(Orders)#DELETED", AdminToolsImpl.transformJObjToPatchInfo(node, patchMap));
		assertEquals(Map.of("0", "orders(Orders)#DELETED", "1", "plain"), node.getJSONObject("list").toMap());
		assertTrue(node.has("orders(Orders)#DELETED") && node.has("child"), node.toString());
	}

	@Test
	void emptyOrMalformedPatchList() throws Throwable {
		String dev = prod + "-development";
		// An empty list succeeds with nothing else. A string that is not a JSON array, an unknown
		// type 99, or an unknown app link name each fail.
		assertEquals(Map.of("req_status", "success"), json(r -> tools.adlmCompStatusHelper(String.valueOf(scope), "", dev, r)).toMap());
		assertEquals(Map.of("req_status", "failure"), json(r -> tools.adlmCompStatusHelper(String.valueOf(scope), "4#" + field, dev, r)).toMap());
		assertEquals(Map.of("req_status", "failure"), json(r -> tools.adlmCompStatusHelper(String.valueOf(scope), "[\"99#" + field + "\"]", dev, r)).toMap());
		assertEquals(Map.of("req_status", "failure"), json(r -> tools.adlmCompStatusHelper(String.valueOf(scope), "[\"4#" + field + "\"]", unique("no"), r)).toMap());
	}
}
