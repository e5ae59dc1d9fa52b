/*
 * Exercises the AdminTools portal and app administration operations: signed mobile app uploads and
 * the deep link SHA; portal subdomain, custom scripts and SAML; portal user email changes; SMS
 * templates; export validation; profiles and roles; and idle-user exports with metrics tracking.
 * Each test gets a fresh scope id, published through the admintools.scope.id system property and a
 * ZC_Account row with its own subdomain. Each test also gets a fresh application with the display
 * name Portal App under a unique link name. Results are checked by reading tables directly and,
 * for mails and SMS, by searching the calls the stub services log in Stub_Calls.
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

import com.adventnet.appcreator.util.ZohoCreatorException;
import com.adventnet.iam.security.UploadedFileItem;
import com.zoho.creator.edit.util.ClientPortalUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** Mobile signing, portal settings, portal SMS templates, export validation, profiles and roles, monitoring. */
class AdminToolsPortalTest {

	/**
	 * Drawn anew for each test instance, so each test works in its own scope and account row.
	 */
	private final long scope = uniqueId();
	private AdminTools tools;
	private String linkName;
	private long appId;

	@BeforeEach
	void setUp() throws Exception {
		// Set before AdminTools is built and cleared in tearDown, so the value doesn't reach other
		// test classes.
		System.setProperty("admintools.scope.id", String.valueOf(scope));
		// The subdomain stored here is what changePortalSubDomain reports as the old portal host.
		insert("ZC_Account", "ZOHO_ACCOUNT_ID", scope, "CLIENT_SUBDOMAIN", unique("sub"));
		TestDb.owner();
		tools = TestDb.adminTools();
		linkName = unique("portal");
		// The display name "Portal App" is what stored file names and mail texts are expected to
		// carry, for example Portal_App.aab.
		appId = insert("WebApplication", "LINK_NAME", linkName, "APPLICATION_NAME", "Portal App", "TIME_ZONE", "UTC", "DATE_FORMAT", "dd-MMM-yyyy");
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("admintools.scope.id");
	}

	/**
	 * A portal of this test's app with a random IAM portal id; administrator may be null.
	 */
	private long portal(Long administrator) throws Exception {
		return insert("Customer_Portals", "APPLICATION_ID", appId, "IAM_PORTAL_ID", uniqueId(), "ADMINISTRATOR", administrator);
	}

	/** A MyUsers row with that role (and last access), a user of the app; its USER_ID. */
	private long appUser(String name, int role, Long lastAccess) throws Exception {
		// A null lastAccess leaves LAST_ACCESSED_TIME empty, which is the never-accessed case of
		// the idle export. The email is the name plus a fixed domain, so tests can rebuild it.
		long userId = insert("MyUsers", "ZUID", uniqueId(), "USER_NAME", name, "EMAIL_ID", name + "@w1.example", "ROLE", role, "LAST_ACCESSED_TIME", lastAccess);
		insert("MyAppUsers", "USER_ID", userId, "APPLICATION_ID", appId);
		return userId;
	}

	/** The recorded outward calls of that service and method that name the text. */
	private static List<Object> calls(String service, String method, String text) throws Exception {
		// Matches with LIKE on the text, in call id order so get(0) is the earliest match. A text
		// containing % or _ would match more widely.
		return sql("SELECT ARGS FROM Stub_Calls WHERE SERVICE = ? AND METHOD = ? AND ARGS LIKE ? ORDER BY CALL_ID", service, method, "%" + text + "%").stream()
				.map(r -> r.get("ARGS")).toList();
	}

	/**
	 * Uses the same package name as signDetails, which the upload test relies on for the Firebase
	 * config to be carried over.
	 */
	private long signedApp(int status, int versionCode) throws Exception {
		return insert("Signed_Apps", "APPLICATION_ID", appId, "SIGNEDAPP_TYPE", 1, "SIGNEDAPP_PLATFORM", 2, "SIGNEDAPP_STATUS", status, "APP_VERSION_ID", versionCode,
				"PACKAGE_NAME", "com.w1.app", "CREATION_DATE", (long) versionCode);
	}

	/**
	 * Copies into a HashMap so tests can overwrite single entries such as createdDate or
	 * appLinkName. These are exactly ten pairs, the most Map.of accepts, so another key would need
	 * Map.ofEntries. versionName follows the code: "4" gives "1.4".
	 */
	private HashMap<String, String> signDetails(String versionCode) {
		return new HashMap<>(Map.of("appLinkName", linkName, "csAppType", "1", "versionCode", versionCode, "createdDate", "2024-03-05", "creatorVersionId", "5",
				"versionName", "1." + versionCode, "packageName", "com.w1.app", "keystoreName", "release.jks", "aliasName", "key0", "firebaseConfigName",
				"google-services.json"));
	}

	@Test
	void uploadsCodeSignFilesAndSetsDeepLinkSha(@TempDir Path dir) throws Exception {
		// An existing version 3 with status 0; the version 4 upload must be newer than it.
		long older = signedApp(0, 3);
		// Files whose text is later compared with the stored copies.
		File aab = Files.writeString(dir.resolve("app.aab"), "AAB bytes").toFile(), apk = Files.writeString(dir.resolve("app.apk"), "APK bytes").toFile();
		List<UploadedFileItem> files = List.of(new UploadedFileItem("aabFile", aab), new UploadedFileItem("apkFile", apk));

		// Version 4 is above the stored 3, so the upload is accepted.
		assertEquals("APK and AAB updated sucessfully...", tools.uploadCodeSignFiles(signDetails("4"), files));
		Map<String, Object> added = sql("SELECT * FROM Signed_Apps WHERE APPLICATION_ID = ? AND APP_VERSION_ID = 4", appId).get(0);
		// The new row starts at status 0, and the older row moves to status 2.
		assertEquals(0, added.get("SIGNEDAPP_STATUS"));
		assertEquals("1.4", added.get("APP_VERSION_NAME"));
		assertEquals(2, sql("SELECT SIGNEDAPP_STATUS FROM Signed_Apps WHERE SIGNEDAPP_ID = ?", older).get(0).get("SIGNEDAPP_STATUS"));
		// The keystore twice (types 6, 4) and, the package being the same as before, the Firebase config (5).
		List<Map<String, Object>> signFiles = sql("SELECT f.FILE_TYPE, f.FILE_NAME, k.KEYSTORE_ALIAS FROM Signed_App_File_Mapping m JOIN Code_Sign_Files f ON f.FILE_ID = m.FILE_ID"
				+ " LEFT JOIN Keystore_Files k ON k.FILE_ID = f.FILE_ID WHERE m.SIGNEDAPP_ID = ? ORDER BY f.FILE_ID", added.get("SIGNEDAPP_ID"));
		assertEquals(List.of(6, 4, 5), signFiles.stream().map(f -> f.get("FILE_TYPE")).toList());
		// The first file row is the keystore, carrying aliasName as its alias.
		assertEquals("key0", signFiles.get(0).get("KEYSTORE_ALIAS"));
		assertEquals("google-services.json", signFiles.get(2).get("FILE_NAME"));
		String path = (String) added.get("SIGNEDAPP_FILEPATH");
		// The directory name ends with the app's display name with spaces turned into underscores;
		// the files inside are named the same way, with .aab and .apk added.
		assertTrue(path.endsWith("_Portal_App"));
		assertEquals("AAB bytes", new String((byte[]) sql("SELECT CONTENT FROM ZFS_Files WHERE FILE_PATH = ?", "/" + path + "/Portal_App.aab").get(0).get("CONTENT")));
		assertEquals("APK bytes", new String((byte[]) sql("SELECT CONTENT FROM ZFS_Files WHERE FILE_PATH = ?", "/" + path + "/Portal_App.apk").get(0).get("CONTENT")));

		// Only the version 4 row gets the SHA, and the older row stays null.
		assertEquals("SHA updated for this application :: " + appId + " & Mobile apptype :: 1", tools.updateDeepLinkSHA(appId, 1, "AB:CD"));
		assertEquals("AB:CD", sql("SELECT DEEPLINK_SHA FROM Signed_Apps WHERE APPLICATION_ID = ? AND APP_VERSION_ID = 4", appId).get(0).get("DEEPLINK_SHA"));
		assertEquals(null, sql("SELECT DEEPLINK_SHA FROM Signed_Apps WHERE SIGNEDAPP_ID = ?", older).get(0).get("DEEPLINK_SHA"));
	}

	@Test
	void refusesOldVersionsMissingFilesAndBadInput() throws Exception {
		signedApp(0, 3);
		// Expected when the new version code is not above the stored one: here 3 equals the
		// existing 3.
		String refused = "No previous code sign found (OR) Version Code in table is greater or equal";
		assertEquals(refused, tools.uploadCodeSignFiles(signDetails("3"), List.of()));
		// Version 4 passes the version check, but an empty file list is refused.
		assertEquals("Check the uploaded APK and AAB file", tools.uploadCodeSignFiles(signDetails("4"), List.of()));
		HashMap<String, String> badDate = signDetails("4");
		badDate.put("createdDate", "05/03/2024");
		// A date not in the yyyy-MM-dd form of signDetails, or an unknown app link name, gives the
		// generic error.
		assertEquals("Error while updating...", tools.uploadCodeSignFiles(badDate, null));
		HashMap<String, String> noApp = signDetails("4");
		noApp.put("appLinkName", unique("none"));
		assertEquals("Error while updating...", tools.uploadCodeSignFiles(noApp, null));
		// None of the refused calls added a row; only the version 3 row remains.
		assertEquals(1, sql("SELECT * FROM Signed_Apps WHERE APPLICATION_ID = ?", appId).size());

		// No active signed app of that type.
		assertEquals("Active signed app not present for this application :: " + appId, tools.updateDeepLinkSHA(appId, 2, "AB:CD"));
	}

	@Test
	void changesPortalSettings() throws Exception {
		String oldSubdomain = (String) sql("SELECT CLIENT_SUBDOMAIN FROM ZC_Account WHERE ZOHO_ACCOUNT_ID = ?", scope).get(0).get("CLIENT_SUBDOMAIN");
		String newSubdomain = unique("new");
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The new subdomain comes from this request parameter: missingSubdomainScriptAndApp passes
		// "y" as the argument with no parameter and is refused.
		request.setParameter("subdomain", newSubdomain);
		Map<String, Object> urls = tools.changePortalSubDomain("x", linkName, newSubdomain, request);
		assertEquals("https://" + oldSubdomain + "/portal/" + linkName, urls.get("oldPortalUrl"));
		assertEquals("https://" + newSubdomain + "/portal/" + linkName, urls.get("newPortalUrl"));
		assertEquals(newSubdomain, sql("SELECT CLIENT_SUBDOMAIN FROM ZC_Account WHERE ZOHO_ACCOUNT_ID = ?", scope).get(0).get("CLIENT_SUBDOMAIN"));

		// A value between 10 and 1009 (for a non-negative id), so the check is unlikely to pass on
		// a value left by earlier runs.
		long users = 10 + uniqueId() % 1000;
		tools.updateUsageLimitForComplementaryUser(users);
		assertEquals(users, sql("SELECT MAX_LIMIT FROM ZCUsage_Pro_Limit WHERE LIMIT_NAME = 'COMPLEMENTARY_CUSTOMER'").get(0).get("MAX_LIMIT"));

		tools.updateCustomJSForPortal(linkName, ClientPortalUtil.LIVE_PAGE_ACTION.LOGIN, "alert('in')");
		tools.updateCustomJSForPortal(linkName, ClientPortalUtil.LIVE_PAGE_ACTION.SIGNUP, "alert('up')");
		// Scripts come back keyed by the lower-case action name, and deleting LOGIN leaves only
		// the signup script.
		assertEquals(Map.of("login", "alert('in')", "signup", "alert('up')"), tools.getCustomJSForPortal(linkName).toMap());
		tools.deleteCustomJSForPortal(linkName, ClientPortalUtil.LIVE_PAGE_ACTION.LOGIN);
		assertEquals(Map.of("signup", "alert('up')"), tools.getCustomJSForPortal(linkName).toMap());

		long portalId = portal(null);
		// SAML settings are stored per portal, and deletePortalSAML removes that row.
		tools.enablePortalSaml(portalId, appId, "iam1", "https://idp/login", "https://idp/logout", "KEY", "RSA_SHA256");
		assertEquals("https://idp/login", sql("SELECT LOGIN_URL FROM Portal_SAML_Settings WHERE PORTAL_ID = ?", portalId).get(0).get("LOGIN_URL"));
		tools.deletePortalSAML(portalId, appId, "iam1");
		assertTrue(sql("SELECT * FROM Portal_SAML_Settings WHERE PORTAL_ID = ?", portalId).isEmpty());
	}

	@Test
	void changesAPortalUsersEmail() throws Exception {
		// The portal's administrator, kept apart from the user whose email changes.
		long admin = insert("MyUsers", "ZUID", uniqueId(), "USER_NAME", unique("boss"), "EMAIL_ID", unique("boss") + "@w1.example", "ROLE", 2);
		long portalId = portal(admin);
		// Read back so the portal user row can be tied to the IAM portal that portal() generated.
		long iamPortalId = ((Number) sql("SELECT IAM_PORTAL_ID FROM Customer_Portals WHERE PORTAL_ID = ?", portalId).get(0).get("IAM_PORTAL_ID")).longValue();
		String name = unique("ann");
		long userId = appUser(name, 6, null);
		long oldZuid = ((Number) sql("SELECT ZUID FROM MyUsers WHERE USER_ID = ?", userId).get(0).get("ZUID")).longValue();
		// IAM portal membership under the user's ZUID before the change.
		insert("IAM_Portal_User", "IAM_PORTAL_ID", iamPortalId, "ZUID", oldZuid, "ZOHO_SPACE_ID", scope);
		String oldEmail = name + "@w1.example", newEmail = unique("ann.new") + "@w1.example";

		// Afterwards the user has the new email and is INVITED again. The IAM portal then holds
		// exactly one row, carrying the ZUID now stored for the user, which may differ from
		// oldZuid.
		assertEquals("Email has been changed successfully!", tools.changePortalUserEmail(appId, oldEmail, newEmail));
		Map<String, Object> user = sql("SELECT ZUID, EMAIL_ID, CONFIRMATION_STATUS FROM MyUsers WHERE USER_ID = ?", userId).get(0);
		assertEquals(newEmail, user.get("EMAIL_ID"));
		assertEquals("INVITED", user.get("CONFIRMATION_STATUS"));
		assertEquals(List.of(Map.of("ZUID", user.get("ZUID"))), sql("SELECT ZUID FROM IAM_Portal_User WHERE IAM_PORTAL_ID = ?", iamPortalId));
		// The notice goes to the new address, greets the old address and names both.
		String notice = (String) calls("Mail", "sendUserNotificationMails", newEmail).get(0);
		assertTrue(notice.contains(oldEmail + ", Your e-mail address for Portal App was changed"), notice);
		assertTrue(notice.contains("from " + oldEmail + " to " + newEmail), notice);

		// The old email no longer exists, so a second change from it is refused.
		assertEquals("User does not exist with the old email!", tools.changePortalUserEmail(appId, oldEmail, unique("x") + "@w1.example"));
		String other = unique("bob");
		appUser(other, 6, null);
		// An email already used by another user of the app is refused.
		assertEquals("User already exists with the new email!", tools.changePortalUserEmail(appId, newEmail, other + "@w1.example"));
	}

	@Test
	void missingSubdomainScriptAndApp() throws Exception {
		// The request carries no subdomain parameter.
		Map<String, Object> refused = tools.changePortalSubDomain("x", linkName, "y", new MockHttpServletRequest());
		assertEquals(Map.of("errorMsg", "Subdomain cannot be empty"), refused);
		// An app without scripts gives an empty object, while an unknown link name throws.
		assertEquals(0, tools.getCustomJSForPortal(linkName).length());
		assertThrows(RuntimeException.class, () -> tools.getCustomJSForPortal(unique("none")));
	}

	@Test
	void addsAndLinksSmsTemplates() throws Exception {
		long portalId = portal(null);
		String title = unique("Invite");
		// The input is a JSON string holding title and content.
		tools.addSMSTemplate(new JSONObject().put("title", title).put("content", "Your code is {code}").toString());
		long templateId = ((Number) sql("SELECT TEMPLATE_ID FROM SMS_Template WHERE TITLE = ?", title).get(0).get("TEMPLATE_ID")).longValue();
		// The SMS bridge stub got one createTemplate call naming "{id}, {title}".
		assertEquals(1, calls("SMSBridge", "createTemplate", templateId + ", " + title).size());

		// Keys are template types, and the empty value for type 3 links nothing.
		tools.linkSMSTemplateswithPortal(linkName, new JSONObject().put("1", String.valueOf(templateId)).put("3", "").toString());
		// Linking type 1 again together with a new type 2 leaves one row per type, with no
		// duplicate for type 1.
		tools.linkSMSTemplateswithPortal(linkName, new JSONObject().put("1", String.valueOf(templateId)).put("2", String.valueOf(templateId)).toString());
		assertEquals(List.of(Map.of("TYPE", 1), Map.of("TYPE", 2)), sql("SELECT TYPE FROM Portal_SMS_Templates WHERE PORTAL_ID = ? ORDER BY TYPE", portalId));

		Map<String, Object> templates = tools.getPortalSMSTemplates(linkName);
		// Type 1 appears as invitationTemplateId and type 2 as signinTemplateId.
		// forgetpwdTemplateId is missing because type 3 never got a template.
		assertEquals(String.valueOf(templateId), templates.get("invitationTemplateId"));
		assertEquals(String.valueOf(templateId), templates.get("signinTemplateId"));
		assertFalse(templates.containsKey("forgetpwdTemplateId"));
		JSONObject mine = null;
		// The list holds every template, so the loop picks out this test's one by id.
		for (Object template : new JSONArray((String) templates.get("templates"))) {
			if (String.valueOf(templateId).equals(((JSONObject) template).getString("id"))) {
				mine = (JSONObject) template;
			}
		}
		// A newly added template is expected to be UNAPPROVED and to keep its content unchanged.
		assertEquals("UNAPPROVED", mine.getString("status"));
		assertEquals("Your code is {code}", mine.getString("content"));
	}

	@Test
	void refusesLongTemplatesAndAppsWithoutPortal() throws Exception {
		String title = unique("t");
		// A title over 200 characters fails with this message, content of 4001 characters also
		// fails, and neither call saves a row.
		ZohoCreatorException longTitle = assertThrows(ZohoCreatorException.class,
				() -> tools.addSMSTemplate(new JSONObject().put("title", title + "x".repeat(200)).put("content", "c").toString()));
		assertEquals("Title cannot be more than 200 characters", longTitle.getMessage());
		assertThrows(ZohoCreatorException.class, () -> tools.addSMSTemplate(new JSONObject().put("title", title).put("content", "c".repeat(4001)).toString()));
		assertTrue(sql("SELECT * FROM SMS_Template WHERE TITLE LIKE ?", title + "%").isEmpty());

		// An app without a Customer_Portals row is refused both for reading and for linking.
		assertEquals("This app does not have a portal", assertThrows(ZohoCreatorException.class, () -> tools.getPortalSMSTemplates(linkName)).getMessage());
		assertThrows(ZohoCreatorException.class, () -> tools.linkSMSTemplateswithPortal(linkName, "{\"1\":\"1\"}"));
	}

	@Test
	void listsTheComponentsThatCannotBeExported() throws Exception {
		long ordersPage = uniqueId(), lostPage = uniqueId();
		// This form's PAGE_ID must not appear in the errors, while the lost report's PAGE_ID must.
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "orders", "DISPLAY_NAME", "Orders", "COMPONENT_TYPE", 2, "PAGE_ID", ordersPage);
		insert("Form", "FORM_ID", formId, "TABLE_NAME", "t_" + linkName);
		insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", "name", "DISPLAY_NAME", "Name", "COMPONENT_TYPE", 1, "COLUMN_NAME", "NAME");
		long report = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "all_orders", "DISPLAY_NAME", "All Orders", "COMPONENT_TYPE", 3);
		insert("AppCreator_Views", "VIEW_ID", report, "FORM_ID", formId);
		long lost = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "lost", "DISPLAY_NAME", "Lost", "COMPONENT_TYPE", 3, "PAGE_ID", lostPage);
		// FORM_ID -1 names no form, which makes this the only broken component. The valid form,
		// report, workflow and both functions must produce no errors.
		insert("AppCreator_Views", "VIEW_ID", lost, "FORM_ID", -1L);
		insert("App_Workflows", "APPLICATION_ID", appId, "NAME", "On add", "LINK_NAME", "on_add", "TYPE", 1, "STATUS", 1);
		// Functions without a namespace, or in "Default", are found again by their plain names.
		insert("Custom_Workflow", "WORKFLOW_ID", insert("Application_Functions", "APPLICATION_ID", appId, "FUNCTION_NAME", "calc"), "SCRIPT", "info 1;");
		insert("Custom_Workflow", "WORKFLOW_ID", insert("Application_Functions", "APPLICATION_ID", appId, "FUNCTION_NAME", "total", "NAMESPACE", "Default"), "SCRIPT", "info 2;");

		JSONArray errors = tools.validateAppExport(scope, linkName).getJSONArray("Error_List");
		assertEquals(1, errors.length());
		JSONObject error = errors.getJSONObject(0);
		assertEquals("lost", error.getString("componentName"));
		// componentId is the page id, not the Page_Component id.
		assertEquals(String.valueOf(lostPage), error.getString("componentId"));
		assertTrue(error.getString("error").contains("Form -1 of report lost does not exist"));

		// An unknown link name gives an Error message starting "No application" and no Error_List.
		JSONObject unknown = tools.validateAppExport(scope, unique("none"));
		assertFalse(unknown.has("Error_List"));
		assertTrue(unknown.getString("Error").startsWith("No application"));
	}

	@Test
	void addsUpdatesAndDeletesProfilesAndRoles() throws Exception {
		// A null id adds a new profile; "Sales Team" is renamed below.
		assertEquals("Profile added successfully!!!", tools.updateProfile(null, appId, "Sales Team", "", "desc", "1", "{\"read\":true}", 1));
		long profileId = ((Number) sql("SELECT PROFILE_ID FROM Profiles WHERE APPLICATION_ID = ?", appId).get(0).get("PROFILE_ID")).longValue();
		// Empty strings leave the description and permissions as they were while the name changes.
		// Repeating the same update still succeeds, so a name equal to the profile's own doesn't
		// count as a duplicate.
		assertEquals("Profile updated successfully!", tools.updateProfile(profileId, appId, "Sales Lead", "", "", "", "", 1));
		assertEquals("Profile updated successfully!", tools.updateProfile(profileId, appId, "Sales Lead", "", "", "", "", 1));
		Map<String, Object> profile = sql("SELECT NAME, LINK_NAME, DESCRIPTION, PERMISSIONS FROM Profiles WHERE PROFILE_ID = ?", profileId).get(0);
		// LINK_NAME is the lower-cased name: "Sales Lead" becomes "sales lead".
		assertEquals(Map.of("NAME", "Sales Lead", "LINK_NAME", "sales lead", "DESCRIPTION", "desc", "PERMISSIONS", "{\"read\":true}"), profile);

		// A root role with no parent, used as the parent below.
		assertEquals("Role has been created successfully!", tools.updateRole(null, appId, "Sales", "", null, "", "top", false));
		long top = ((Number) sql("SELECT ROLE_ID FROM Roles WHERE APPLICATION_ID = ? AND NAME = 'Sales'", appId).get(0).get("ROLE_ID")).longValue();
		assertEquals("Role has been created successfully!", tools.updateRole(null, appId, "Rep", "rep", top, "", "", true));
		long rep = ((Number) sql("SELECT ROLE_ID FROM Roles WHERE APPLICATION_ID = ? AND NAME = 'Rep'", appId).get(0).get("ROLE_ID")).longValue();
		// The parent with its one child.
		assertEquals("1|2", ((AdminToolsImpl) tools).getLevel(top));
		// An empty link name is derived from the name ("Rep 2" gives "rep 2"), while the level and
		// description are stored as given.
		assertEquals("Role has been updated successfully!", tools.updateRole(rep, appId, "Rep 2", "", top, "3", "field reps", false));
		assertEquals(Map.of("NAME", "Rep 2", "LINK_NAME", "rep 2", "LEVEL", "3", "PARENT_ROLE_ID", top, "DESCRIPTION", "field reps"),
				sql("SELECT NAME, LINK_NAME, LEVEL, PARENT_ROLE_ID, DESCRIPTION FROM Roles WHERE ROLE_ID = ?", rep).get(0));

		// Both deletes succeed because nothing is assigned to the role or the profile.
		assertEquals("Role has been deleted successfully!", tools.deleteRole(rep));
		assertEquals("Profile deleted successfully!!!", tools.deleteProfile(profileId));
		assertTrue(sql("SELECT * FROM Roles WHERE ROLE_ID = ?", rep).isEmpty());
		assertTrue(sql("SELECT * FROM Profiles WHERE PROFILE_ID = ?", profileId).isEmpty());
	}

	@Test
	void refusesDuplicatesUnknownIdsAndProfilesOrRolesInUse() throws Exception {
		tools.updateProfile(null, appId, "Staff", "", "", "1", "", 1);
		long profileId = ((Number) sql("SELECT PROFILE_ID FROM Profiles WHERE APPLICATION_ID = ?", appId).get(0).get("PROFILE_ID")).longValue();
		// The same name within the same app is refused.
		assertEquals("Profile name already exists!", tools.updateProfile(null, appId, "Staff", "", "", "1", "", 1));
		// The existing id with 2 as the last argument is refused just like the unknown id -1.
		assertEquals("Invalid profileId!", tools.updateProfile(profileId, appId, "", "", "", "", "", 2));
		assertEquals("Invalid profileId!", tools.updateProfile(-1L, appId, "", "", "", "", "", 1));

		tools.updateRole(null, appId, "Lead", "", null, "", "", false);
		long role = ((Number) sql("SELECT ROLE_ID FROM Roles WHERE APPLICATION_ID = ?", appId).get(0).get("ROLE_ID")).longValue();
		assertEquals("Role name already exists!", tools.updateRole(null, appId, "Lead", "", null, "", "", false));
		// An unknown parent is refused, and no role is added.
		assertEquals("Invalid parentRoleId!", tools.updateRole(null, appId, "Other", "", -1L, "", "", false));
		assertEquals("Invalid roleId!", tools.updateRole(-1L, appId, "", "", null, "", "", false));
		// An unknown role gives "1|0", against "1|2" for a parent with one child.
		assertEquals("1|0", ((AdminToolsImpl) tools).getLevel(-1L));

		long user = appUser(unique("u"), 5, null);
		// Assigning both the profile and the role to a user blocks both deletes.
		sql("UPDATE MyAppUsers SET PROFILE_ID = ?, ROLE_ID = ? WHERE USER_ID = ?", profileId, role, user);
		assertTrue(tools.deleteProfile(profileId).startsWith("Unable to proceed: This profile is currently assigned"));
		assertTrue(tools.deleteRole(role).startsWith("Unable to proceed: This role is currently assigned"));
		// With the role unassigned, a sharing rule from one of the role's resources still blocks
		// its deletion.
		sql("UPDATE MyAppUsers SET ROLE_ID = NULL WHERE USER_ID = ?", user);
		long from = insert("Unique_Resources", "ROLE_ID", role), to = insert("Unique_Resources", "ROLE_ID", null);
		insert("Sharing_Rules", "SHARE_FROM_ID", from, "SHARE_TO_ID", to);
		assertEquals("Unable to proceed: This role is currently involved in data sharing!", tools.deleteRole(role));
		// The refused deletes leave both rows in place.
		assertEquals(1, sql("SELECT * FROM Roles WHERE ROLE_ID = ?", role).size());
		assertEquals(1, sql("SELECT * FROM Profiles WHERE PROFILE_ID = ?", profileId).size());
	}

	/**
	 * The ticket id, initiator mail and initiated date that the idle export needs; without them it
	 * fails.
	 */
	private static MockHttpServletRequest supportRequest() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("af_support_ticket_id", "T-1");
		request.setParameter("supportInitiatorMail", "sup@w1.example");
		request.setParameter("supportInitiatedDate", "2024-03-05");
		return request;
	}

	@Test
	void mailsTheIdlePortalUsersAsCsv() throws Exception {
		// Overwrites the app template so the placeholders checked below are known; the plain
		// template is only added when missing.
		sql("INSERT INTO Mail_Template (TEMPLATE_TYPE, CONTENT) VALUES ('MONITORING_INACTIVE_APP_USER_EXPORT', ?) ON DUPLICATE KEY UPDATE CONTENT = VALUES(CONTENT)",
				"Inactive users of {application_display_name}, ticket {support_ticket_id} on {support_initiated_date}: {attachment_file_name}");
		sql("INSERT IGNORE INTO Mail_Template (TEMPLATE_TYPE, CONTENT) VALUES ('MONITORING_INACTIVE_USER_EXPORT', ?)", "Inactive users: {attachment_file_name}");
		long now = System.currentTimeMillis();
		String idle = unique("idle"), fresh = unique("fresh"), never = unique("never");
		// 40 days before now: 40L × 24 × 3600 × 1000 = 3,456,000,000 ms, which is beyond the int
		// range, so the long literal keeps the product from overflowing. That age is older than 30
		// days, so the user counts as idle.
		appUser(idle, 6, now - 40L * 24 * 3600 * 1000);
		appUser(fresh, 6, now);
		appUser(never, 6, null);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Over the last 30 days, the idle and never-accessed users are expected in the file, and
		// the user active now is not.
		tools.exportIdleUsersData(String.valueOf(scope), String.valueOf(appId), "last_30_days", supportRequest(), response);
		assertEquals("{\"status\":\"success\"}", response.getContentAsString());

		String mail = (String) calls("Mail", "sendUserNotificationMails", idle).get(0);
		// The date parameter reaches the mail reformatted, and the attachment is named "portal
		// idle users.csv".
		assertTrue(mail.contains("Details of inactive portal users in your account, Inactive users of Portal App, ticket T-1 on 05 Mar 2024: portal idle users.csv"), mail);
		// The CSV is the text after the attachment header, without the last two characters of the
		// logged arguments.
		String csv = mail.substring(mail.indexOf("portal idle users.csv (text/csv):\n") + "portal idle users.csv (text/csv):\n".length(), mail.length() - 2);
		List<String> rows = List.of("\"Name\",\"Email\"", "\"" + idle + "\",\"" + idle + "@w1.example\"", "\"" + never + "\",\"" + never + "@w1.example\"");
		// Both sides are sorted, so only the set of rows counts, not their order.
		assertEquals(rows.stream().sorted().toList(), List.of(csv.split("\n")).stream().sorted().toList());

		response = new MockHttpServletResponse();
		// Turning tracking on answers status "true" and stores IS_ENABLED for the scope.
		tools.toggleMetricsTrackingPreference(String.valueOf(scope), true, new MockHttpServletRequest(), response);
		assertEquals("{\"status\":\"true\"}", response.getContentAsString());
		assertEquals(true, sql("SELECT IS_ENABLED FROM Metrics_Tracking_Preference WHERE SCOPE_ID = ?", scope).get(0).get("IS_ENABLED"));
	}

	@Test
	void reportsFailureWithoutMailing() throws Exception {
		String idle = unique("idle");
		appUser(idle, 6, null);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// No support parameters.
		tools.exportIdleUsersData(String.valueOf(scope), String.valueOf(appId), "last_30_days", new MockHttpServletRequest(), response);
		// Without the support parameters the export answers failure.
		assertEquals("{\"status\":\"failure\"}", response.getContentAsString());
		// An application id that is no number.
		response = new MockHttpServletResponse();
		// A non-numeric app id also answers failure.
		tools.exportIdleUsersData(String.valueOf(scope), "abc", "last_30_days", supportRequest(), response);
		assertEquals("{\"status\":\"failure\"}", response.getContentAsString());
		// Neither failed export sent a mail naming the idle user.
		assertTrue(calls("Mail", "sendUserNotificationMails", idle).isEmpty());
	}
}
