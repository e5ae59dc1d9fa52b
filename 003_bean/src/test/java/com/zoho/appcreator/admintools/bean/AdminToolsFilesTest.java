/*
 * Exercises the AdminTools methods for app meta and stored files against a database seeded row by
 * row through TestDb.insert. Before each test an account owner (a ROLE 1 user) is made to exist,
 * and a new application is created with a layout, a home page and a tab layout; the form helper
 * attaches forms to that page. Tests then call the tool and check either its return value or the
 * rows it leaves, queried through value. The record-link unique key check creates a real table for
 * the form and drops it again afterwards.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.persistence.DataAccessException;
import com.zoho.creator.metaobject.MissingMetaObjectException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** App meta checks, stored files. */
class AdminToolsFilesTest {

	private AdminTools tools;
	private String appName;
	private long appId;
	private long pageId;

	@BeforeEach
	void setUp() throws Exception {
		// The account's owner (the ROLE 1 user), added when there is none.
		if (sql("SELECT USER_ID FROM MyUsers WHERE ROLE = 1").isEmpty()) {
			insert("MyUsers", "ZUID", uniqueId(), "USER_NAME", unique("owner"), "EMAIL_ID", unique("owner") + "@example.com", "ROLE", 1);
		}
		tools = TestDb.adminTools();
		appName = unique("w5app");
		long layoutId = insert("Layout");
		// appName is used as both the link name and the application name, so lookups by either
		// name reach this app.
		appId = insert("WebApplication", "LINK_NAME", appName, "APPLICATION_NAME", appName, "LAYOUT_ID", layoutId);
		pageId = insert("Application_Page", "APPLICATION_ID", appId, "PAGE_NAME", "home");
		insert("Tab_Layout", "LAYOUT_ID", layoutId, "PAGE_ID", pageId);
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows. It is
	 * meant for single-column queries, because with more columns the result depends on the row
	 * map's iteration order.
	 */
	private static Object value(String sql, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/** A form on the app's page with one field; its id. */
	private long form(String linkName, long formLinkId, String tableName, boolean brokenSubForm) throws Exception {
		// The Form row reuses the page component's id as FORM_ID. With brokenSubForm true, the
		// single field Lines is flagged as a subform but names no target form.
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "PAGE_ID", pageId, "COMPONENT_NAME", linkName, "DISPLAY_NAME", linkName,
				"COMPONENT_TYPE", 2, "SEQUENCE_NUMBER", 1);
		insert("Form", "FORM_ID", formId, "FORM_LINK_ID", formLinkId, "TABLE_NAME", tableName);
		insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", "Lines", "DISPLAY_NAME", "Lines", "COMPONENT_TYPE", 1, "IS_SUBFORM", brokenSubForm);
		return formId;
	}

	@Test
	void appMetaChecks() throws Exception {
		// A healthy form alongside the broken one shows that only the broken form is reported.
		form("orders", uniqueId(), "t_orders", false);
		long formLinkId = uniqueId();
		String table = unique("w5_t_");
		long broken = form("items", formLinkId, table, true);
		// The RECORD_LINK_ID system field, whose component id later forms the unique key's name.
		long fieldId = insert("Form_Component", "FORM_ID", broken, "LABEL_NAME", "ID", "COMPONENT_TYPE", 1, "COLUMN_NAME", "RECORD_LINK_ID", "IS_SYSTEM_FIELD", true);
		long viewId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "all_items", "DISPLAY_NAME", "All items", "COMPONENT_TYPE", 3);
		insert("AppCreator_Views", "VIEW_ID", viewId, "FORM_ID", broken);

		// Each corrupt component comes back as three HTML fragments: its id, its name, and the
		// error ending in the separator markup.
		assertEquals(List.of("<b>compID :::</b> " + broken, "<b>compName :::</b> items", "<b>error :::</b> Field Lines refers to no form<br><br><hr>"),
				tools.getCorruptedCompList("admin", appId));
		assertEquals(formLinkId, tools.getFormLinkId("admin", appName, "items"));
		// These calls only check that report schema details for a view on the broken form load
		// without throwing, and that generateJavaSrc returns false for this app.
		tools.getReportSchemaDetails(appName, "all_items");
		assertFalse(tools.generateJavaSrc("admin", appName));

		// The form's table exists only inside this block, and the finally drops it even when an
		// assertion fails.
		sql("CREATE TABLE `" + table + "` (ID BIGINT PRIMARY KEY, RECORD_LINK_ID BIGINT)");
		try {
			String key = "RECORD_LINK_ID_" + fieldId + "_UK";
			// Operation 1 adds RECORD_LINK_ID_<fieldId>_UK, and NON_UNIQUE 0 in
			// information_schema.STATISTICS confirms it is unique. Operation 2 removes the index,
			// so no row is found, and any other operation throws DataAccessException.
			assertEquals("Unique key added: " + key + " on " + table, tools.setRecLnkIdAsUniqueKey(broken, 1));
			String unique = "SELECT NON_UNIQUE FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND INDEX_NAME = ?";
			assertEquals(0L, ((Number) value(unique, table, key)).longValue());
			assertEquals("Unique key dropped: " + key + " on " + table, tools.setRecLnkIdAsUniqueKey(broken, 2));
			assertNull(value(unique, table, key));
			assertThrows(DataAccessException.class, () -> tools.setRecLnkIdAsUniqueKey(broken, 3));
		} finally {
			sql("DROP TABLE `" + table + "`");
		}
	}

	@Test
	void appMetaOfUnknownOrHealthyComponents() throws Exception {
		// An unknown form and an unknown report fail with different exception types. An app with
		// no components, or with only a well-formed form, gives an empty corruption list.
		assertThrows(DataAccessException.class, () -> tools.getFormLinkId("admin", appName, "nosuchform"));
		assertThrows(MissingMetaObjectException.class, () -> tools.getReportSchemaDetails(appName, "nosuchreport"));
		long emptyApp = insert("WebApplication", "LINK_NAME", unique("w5empty"), "APPLICATION_NAME", "Empty");
		assertEquals(List.of(), tools.getCorruptedCompList("admin", emptyApp));
		form("fine", uniqueId(), "t_fine", false);
		assertEquals(List.of(), tools.getCorruptedCompList("admin", appId));
	}

	@Test
	void storedFiles() throws Exception {
		String owner = String.valueOf(uniqueId());
		String path = "/" + unique("w5") + "/a.txt";
		// addfile returns the new file id as a string, which must match the ZFS_Files row for that
		// owner and path; reading by owner and path returns the bytes written.
		String fileId = tools.addfile(owner, new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)), path);
		assertEquals(Long.valueOf(fileId), value("SELECT FILE_ID FROM ZFS_Files WHERE OWNER = ? AND FILE_PATH = ?", owner, path));
		try (InputStream file = tools.getFileAsStream(owner, "Owner", path)) {
			assertEquals("hello", new String(file.readAllBytes(), StandardCharsets.UTF_8));
		}

		long packageId = insert("Package", "APPLICATION_ID", appId, "NAME", "pkg");
		// getVersionFilePath returns the FILE_PATH stored on the package version.
		long versionId = insert("Package_Versions", "PACKAGE_ID", packageId, "VERSION", "1.0", "FILE_PATH", path + ".ds");
		assertEquals(path + ".ds", tools.getVersionFilePath(packageId, versionId));
		String zipPath = path + ".zip";
		// The zip content is written straight into ZFS_Files. getVersionFile receives the
		// Deployment_App_Version id and must return the content stored at that version's
		// ZFS_FILE_PATH.
		insert("ZFS_Files", "OWNER", owner, "FILE_PATH", zipPath, "CONTENT", "zip".getBytes(StandardCharsets.UTF_8), "VERSION", 1);
		long deploymentPackage = insert("Deployment_Package", "NAME", appName, "CREATED_DATETIME", System.currentTimeMillis());
		long appVersionId = insert("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID", deploymentPackage, "APPLICATION_ID", appId, "VERSION_NO", "1", "ZFS_FILE_PATH", zipPath);
		assertArrayEquals("zip".getBytes(StandardCharsets.UTF_8), tools.getVersionFile(String.valueOf(appVersionId)));

		String scope = String.valueOf(uniqueId());
		// There are two deleted files, one owned by the scope id and one by the account owner's
		// ZUID. Restoring by ids undeletes both, so the count of rows still deleted is 0.
		long deleted = insert("ZFS_Files", "OWNER", scope, "FILE_PATH", path + ".1", "IS_DELETED", true);
		String accountOwner = String.valueOf(value("SELECT ZUID FROM MyUsers WHERE ROLE = 1 LIMIT 1"));
		long ownersFile = insert("ZFS_Files", "OWNER", accountOwner, "FILE_PATH", path + ".2", "IS_DELETED", true);
		assertEquals("SUCCESS", tools.restoreZFSFile(scope, appName, new String[] { String.valueOf(deleted), String.valueOf(ownersFile) }, false).getString("STATUS"));
		assertEquals(0L, value("SELECT COUNT(*) FROM ZFS_Files WHERE FILE_ID IN (?, ?) AND IS_DELETED", deleted, ownersFile));

		// With null ids and the flag true, the restore finds the deleted file through the
		// Custom_Workflow row that links it to one of the app's functions.
		long functionFile = insert("ZFS_Files", "OWNER", scope, "FILE_PATH", path + ".fn", "IS_DELETED", true);
		long functionId = insert("Application_Functions", "APPLICATION_ID", appId, "FUNCTION_NAME", "fn");
		insert("Custom_Workflow", "WORKFLOW_ID", functionId, "FILE_ID", functionFile);
		assertEquals("SUCCESS", tools.restoreZFSFile(scope, appName, null, true).getString("STATUS"));
		assertEquals(false, value("SELECT IS_DELETED FROM ZFS_Files WHERE FILE_ID = ?", functionFile));

		// deleteFilePreview removes the preview row stored for the path.
		insert("File_Preview", "FILE_PATH", path, "PREVIEW", new byte[] { 1 }, "CREATED_TIME", 1L);
		tools.deleteFilePreview(path);
		assertEquals(0L, value("SELECT COUNT(*) FROM File_Preview WHERE FILE_PATH = ?", path));
	}

	@Test
	void storedFileChecks() throws Exception {
		// Each method treats a miss its own way: a missing file throws, unknown package or app
		// versions give null, and a non-numeric version id throws NumberFormatException. An
		// unknown file id gives a FAILED status object, and an unknown app name throws even when
		// no ids are passed.
		assertThrows(DataAccessException.class, () -> tools.getFileAsStream(String.valueOf(uniqueId()), "Owner", "/none.txt"));
		assertNull(tools.getVersionFilePath(uniqueId(), 1L));
		assertNull(tools.getVersionFile(String.valueOf(uniqueId())));
		assertThrows(NumberFormatException.class, () -> tools.getVersionFile("v1"));
		JSONObject failed = tools.restoreZFSFile(String.valueOf(uniqueId()), appName, new String[] { String.valueOf(uniqueId()) }, false);
		assertEquals(Map.of("STATUS", "FAILED", "MESSAGE", "File Restoration Failed"), failed.toMap());
		assertThrows(MissingMetaObjectException.class, () -> tools.restoreZFSFile("1", unique("nosuchapp"), new String[0], true));
	}
}
