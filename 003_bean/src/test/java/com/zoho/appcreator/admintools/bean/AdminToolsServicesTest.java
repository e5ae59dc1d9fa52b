/*
 * Tests AdminTools' platform-service operations: deleting a solution with everything tied to it,
 * the service-console reports, moving the production review status forward, migrating AI skills
 * from JSON files to tables, and managing org users. Each test has its own scope id, set as the
 * system property "admintools.scope.id" before the tools are created. tearDown clears that
 * property and the skills-dir property so nothing carries over to the next test. platformApp
 * builds one app with SERVICE set to 1, a Platform_Service row and a Service_Branding row. console
 * builds the prod, -stage and -ide apps of one solution along with plans, accounts, a subscription
 * and components. Each test then compares the returned text or JSON, and the rows left behind,
 * with what those fixtures imply.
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

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deleting a solution, the platform service console, AI skills, org users. */
class AdminToolsServicesTest {

	/**
	 * JUnit creates a new test instance for each test method, so every test gets a fresh scope id
	 * and fixture rows from different tests never share a space.
	 */
	private final long scope = uniqueId();
	private AdminTools tools;

	@BeforeEach
	void setUp() throws Exception {
		// Set before the tools are created; every scoped query and the App_Edit_Support fixture
		// use this same value.
		System.setProperty("admintools.scope.id", String.valueOf(scope));
		TestDb.owner();
		tools = TestDb.adminTools();
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("admintools.scope.id");
		System.clearProperty("admintools.ai.skills.dir");
	}

	/**
	 * Returns the first value of the first row. The queries passed in select a single column, so
	 * the order of columns in the row map does not matter.
	 */
	private static Object one(String query, Object... params) throws Exception {
		return sql(query, params).get(0).values().iterator().next();
	}

	/**
	 * Collects the first value of every row in the order the query returns them; used with ORDER
	 * BY wherever order is asserted.
	 */
	private static List<Object> column(String query, Object... params) throws Exception {
		List<Object> values = new ArrayList<>();
		for (Map<String, Object> row : sql(query, params)) {
			values.add(row.values().iterator().next());
		}
		return values;
	}

	/** A platform app with its service and branding; ids app, service. */
	private static long[] platformApp(String linkName, String name, String created, String subdomain, String customDomain) throws Exception {
		long app = insert("WebApplication", "LINK_NAME", linkName, "APPLICATION_NAME", name, "SERVICE", 1, "CREATION_DATE", created);
		long service = insert("Platform_Service", "APPLICATION_ID", app);
		insert("Service_Branding", "SERVICE_ID", service, "SUBDOMAIN", subdomain, "CUSTOM_DOMAIN", customDomain);
		return new long[] { app, service };
	}

	@Test
	void deleteSolutionRemovesItsAppsClientCopiesAndDomains() throws Exception {
		String sol = unique("sol");
		long client = uniqueId();
		long zcAccount = (Long) TestDb.owner().get("ZC_ACCOUNT_ID");
		// Deletion finds the stage and ide apps by the "-stage" and "-ide" suffixes on the link
		// name; the refusal test shows that a solution missing them fails.
		long[] prod = platformApp(sol, "Sol", "2026-01-01", sol + "p", sol + ".example.com");
		long[] stage = platformApp(sol + "-stage", "Sol", "2026-01-01", sol + "s", null);
		long[] ide = platformApp(sol + "-ide", "Sol", "2026-01-01", sol + "i", null);
		insert("Service_Approval", "SERVICE_ID", prod[1], "STATUS", 3, "VERSION", "1.0");
		// Four of these URLs are the solution's custom domain and its three subdomains. "keep." +
		// sol matches none of them and must survive the deletion.
		for (String url : new String[] { sol + ".example.com", sol + "p", sol + "s", sol + "i", "keep." + sol }) {
			insert("ZCCustomDomain_Urls", "ZC_ACCOUNT_ID", zcAccount, "CUSTOMDOMAIN_URL", url);
		}
		// Client copies of the stage and prod apps are reachable only through
		// Service_Account.CLIENT_APPLICATION_ID, yet the deletion must remove them too.
		long stageCopy = insert("WebApplication", "LINK_NAME", sol + "-copy1"), prodCopy = insert("WebApplication", "LINK_NAME", sol + "-copy2");
		// Both accounts carry the client's id as SCOPE_ZAID. Creator_Zids maps that same id to the
		// creator user whose Spaceids row is checked at the end.
		long stageAccount = insert("Account", "SCOPE_ZAID", client), prodAccount = insert("Account", "SCOPE_ZAID", client);
		insert("Service_Account", "SERVICE_ID", stage[1], "ACCOUNT_ID", stageAccount, "CLIENT_APPLICATION_ID", stageCopy);
		insert("Service_Account", "SERVICE_ID", prod[1], "ACCOUNT_ID", prodAccount, "CLIENT_APPLICATION_ID", prodCopy);
		long creatorUserId = insert("Creator_Zids", "ZID", client);
		// ACCESS_STATUS starts at 1 and is expected to be 5 after the deletion.
		insert("Spaceids", "CREATOR_USER_ID", creatorUserId, "ACCESS_STATUS", 1);

		assertEquals("Schedule invocation successful for the applinkname :: " + sol, tools.deleteSolution(sol));
		assertEquals(0L, one("SELECT COUNT(*) FROM WebApplication WHERE APPLICATION_ID IN (?, ?, ?, ?, ?)", prod[0], stage[0], ide[0], stageCopy, prodCopy));
		// COUNT(SUBDOMAIN) counts only non-null values, so 0 means the subdomains are cleared on
		// all three services, whether or not the branding rows remain.
		assertEquals(0L, one("SELECT COUNT(SUBDOMAIN) FROM Service_Branding WHERE SERVICE_ID IN (?, ?, ?)", prod[1], stage[1], ide[1]));
		assertEquals(List.of("keep." + sol), column("SELECT CUSTOMDOMAIN_URL FROM ZCCustomDomain_Urls WHERE ZC_ACCOUNT_ID = ?", zcAccount));
		assertEquals(0L, one("SELECT COUNT(*) FROM Account WHERE ACCOUNT_ID IN (?, ?)", stageAccount, prodAccount));
		// Values come back in select order: IS_MARKED_FOR_DELETED, then ACCESS_STATUS.
		assertEquals(List.of(true, 5), new ArrayList<>(sql("SELECT IS_MARKED_FOR_DELETED, ACCESS_STATUS FROM Spaceids WHERE CREATOR_USER_ID = ?", creatorUserId).get(0).values()));
	}

	@Test
	void deleteSolutionRefusesOtherAppsAndReportsFailures() throws Exception {
		String plain = unique("plain");
		// Without SERVICE set the app is not a solution: the call is refused and the app's row
		// stays.
		long app = insert("WebApplication", "LINK_NAME", plain);
		assertEquals("Only solutions can be deleted", tools.deleteSolution(plain));
		assertEquals(1L, one("SELECT COUNT(*) FROM WebApplication WHERE APPLICATION_ID = ?", app));
		// no such app, or a solution without its stage and ide apps
		String lone = unique("lone");
		// lone is a solution with no -stage or -ide app, so its deletion reports "unsuccessful",
		// the same as a link name that does not exist.
		platformApp(lone, "Lone", "2026-01-01", lone, null);
		for (String name : new String[] { unique("none"), lone }) {
			assertEquals("Schedule invocation unsuccessful for the applinkname :: " + name, tools.deleteSolution(name));
		}
	}

	/** A platform solution seen from the service console; ids prod, stage, ide, prod service. */
	private static long[] console(String s) throws Exception {
		// The "<" and ">" in the app name and the "&" in the plan name check that console output
		// is HTML-escaped.
		long[] prod = platformApp(s, "Clinic <" + s + ">", "2026-01-03", s, s + ".example.com");
		long[] stage = platformApp(s + "-stage", "Clinic <" + s + ">", "2026-01-02", s + "-stage", null);
		long[] ide = platformApp(s + "-ide", "Clinic IDE", "2026-01-01", s + "-ide", null);
		insert("Service_Plan", "SERVICE_ID", prod[1], "NAME", "Free Plan");
		long gold = insert("Service_Plan", "SERVICE_ID", prod[1], "NAME", "Gold & Co");
		insert("Service_Plan", "SERVICE_ID", stage[1], "NAME", "Stage Plan");
		long[] accounts = new long[4];
		// Each row holds an email prefix, the account's link name and an active flag. "gone@" sits
		// under "zcp_link_del" and is inactive; "stage@" belongs to the stage service.
		String[][] people = { { "one@", s, "1" }, { "two@", s, "1" }, { "gone@", "zcp_link_del", "0" }, { "stage@", s, "1" } };
		for (int i = 0; i < 4; i++) {
			long account = insert("Account", "SCOPE_ZAID", uniqueId(), "SUPER_ADMIN_EMAIL", people[i][0] + s, "LINK_NAME", people[i][1]);
			// accounts holds Service_Account ids, not Account ids, because the subscription refers
			// to them.
			accounts[i] = insert("Service_Account", "SERVICE_ID", i == 3 ? stage[1] : prod[1], "ACCOUNT_ID", account, "IS_ACTIVE", "1".equals(people[i][2]));
		}
		// Only account one subscribes, to Gold. That is why Gold is the only plan in prod's
		// Pricing_Plans and why only "one@" carries Account_Pricing_plan; Free Plan never appears.
		insert("Subscriptions", "SERVICE_ACCOUNT_ID", accounts[0], "SERVICE_PLAN_ID", gold, "CREATION_DATE", 1767225600000L);
		// Eleven components on the ide app, two of them sharing type 2, supply the component
		// counts the production review reports.
		for (int type : new int[] { 2, 2, 5, 33, 46, 3, 201, 204, 27, 31, 99 }) {
			insert("Unique_Components", "APPLICATION_ID", ide[0], "COMPONENT_ID", uniqueId(), "TYPE", type);
		}
		return new long[] { prod[0], stage[0], ide[0], prod[1] };
	}

	@Test
	void productionReviewAndItsStatus() throws Exception {
		String s = unique("pf");
		long[] ids = console(s);
		// Properties 1607 and 1611 sit on the stage app. From these tests, 1607 "104" reads as
		// Sent, "101" as Success, "999" as an empty status and "sent" fails to parse. 1611 holds
		// JSON recording the versions under review.
		insert("Application_Properties", "APPLICATION_ID", ids[1], "PROPERTY", 1607, "VALUE", "104");
		insert("Application_Properties", "APPLICATION_ID", ids[1], "PROPERTY", 1611, "VALUE", "{\"Review_Sent\":\"1.2\"}");
		for (String[] version : new String[][] { { "0.9", "3" }, { "1.0", "1" }, { "1.1", "2" }, { "1.2", "1" } }) {
			insert("Service_Approval", "SERVICE_ID", ids[3], "VERSION", version[0], "STATUS", Integer.valueOf(version[1]));
		}
		// An edit-support row for the prod app in this scope; approving the review removes it.
		insert("App_Edit_Support", "APPLICATION_ID", ids[0], "SPACE_ID", scope);

		JSONObject review = tools.getplatformProductionReview(s, String.valueOf(scope)).get(0);
		assertEquals("Clinic &lt;" + s + "&gt;", review.get("App_Name"));
		// Prod has three accounts but only two are active, so it reports 2; stage reports its
		// single account.
		assertEquals("2(prod), 1(stage)", review.get("Spaces"));
		assertEquals("1.2", review.get("reviewSentVersion"));
		assertEquals("Sent", review.get("Review_Status"));
		assertEquals(List.of(1L, 2L, 3L, 1L, 1L, 1L, 1L), List.of(review.get("pageComponentCount"), review.get("formComponentCount"), review.get("fieldComponentCount"),
				review.get("reportComponentCount"), review.get("workflowsCount"), review.get("functionsCount"), review.get("profilesCount")));

		// approving 1.2 walks the approvals down to its major version 1.0, which still awaits review
		tools.updateReviewStatus(scope, "Approve", s);
		// 0.9 is below the major version 1.0 and keeps status 3; 1.0 through 1.2 all move to 4.
		assertEquals(List.of("0.9:3", "1.0:4", "1.1:4", "1.2:4"), column("SELECT CONCAT(VERSION, ':', STATUS) FROM Service_Approval WHERE SERVICE_ID = ? ORDER BY VERSION", ids[3]));
		// 1607 moves from 104 to 101, and 1611 gains Review_Success for the approved version while
		// keeping Review_Sent.
		assertEquals(List.of("101", "{\"Review_Sent\":\"1.2\",\"Review_Success\":\"1.2\"}"),
				column("SELECT VALUE FROM Application_Properties WHERE APPLICATION_ID = ? ORDER BY PROPERTY", ids[1]));
		assertEquals(0L, one("SELECT COUNT(*) FROM App_Edit_Support WHERE APPLICATION_ID = ?", ids[0]));
		// The approval mail is recorded as a stub call. Ordering by CALL_ID descending picks the
		// latest call whose arguments name this app and version.
		assertTrue(String.valueOf(one("SELECT ARGS FROM Stub_Calls WHERE SERVICE = 'Mail' AND ARGS LIKE ? ORDER BY CALL_ID DESC", "%Clinic <" + s + "> - 1.2 Review%"))
				.contains("Review Status : Approve"));
		assertEquals("Success", tools.getplatformProductionReview(s, String.valueOf(scope)).get(0).get("Review_Status"));
	}

	@Test
	void reviewChecksAndErrors() throws Exception {
		String s = unique("pf");
		long[] ids = console(s);
		insert("Service_Approval", "SERVICE_ID", ids[3], "VERSION", "2.1", "STATUS", 1);
		JSONObject review = tools.getplatformProductionReview(s, String.valueOf(scope)).get(0);
		// With no 1607 or 1611 property, the sent version defaults to "0.0" and the status reads
		// Review Not Sent even though approval 2.1 exists.
		assertEquals(List.of("0.0", "Review Not Sent"), List.of(review.get("reviewSentVersion"), review.get("Review_Status")));
		// a status that is not sent without a 1611 property fails after 1607 is written
		assertThrows(NullPointerException.class, () -> tools.updateReviewStatus(scope, "Block", s));
		// 1607 is already "102" when the exception is thrown, so that write is not undone.
		assertEquals("102", one("SELECT VALUE FROM Application_Properties WHERE APPLICATION_ID = ? AND PROPERTY = 1607", ids[1]));
		insert("Application_Properties", "APPLICATION_ID", ids[1], "PROPERTY", 1611, "VALUE", "{\"Review_Sent\":\"2.1\"}");
		tools.updateReviewStatus(scope, "Changes", s);
		// "Changes" sets the single approval to status 6, which the review then reports as Require
		// Changes.
		assertEquals(6, one("SELECT STATUS FROM Service_Approval WHERE SERVICE_ID = ?", ids[3]));
		assertEquals("Require Changes", tools.getplatformProductionReview(s, String.valueOf(scope)).get(0).get("Review_Status"));
		sql("UPDATE Application_Properties SET VALUE = ? WHERE APPLICATION_ID = ? AND PROPERTY = 1607", "999", ids[1]);
		assertEquals("", tools.getplatformProductionReview(s, String.valueOf(scope)).get(0).get("Review_Status"));
		sql("UPDATE Application_Properties SET VALUE = ? WHERE APPLICATION_ID = ? AND PROPERTY = 1607", "sent", ids[1]);
		assertThrows(NumberFormatException.class, () -> tools.getplatformProductionReview(s, String.valueOf(scope)));
		// A link name with no app makes the review throw rather than return an empty list.
		assertThrows(NullPointerException.class, () -> tools.getplatformProductionReview(unique("none"), String.valueOf(scope)));
	}

	@Test
	void installedPackagesAndServiceAccounts() throws Exception {
		String s = unique("pf");
		long[] ids = console(s);
		// Status 3 at 1.0, 2 at 1.1 and 1 at 1.2 become the published, production and stage
		// versions asserted below.
		for (String[] version : new String[][] { { "1.0", "3" }, { "1.1", "2" }, { "1.2", "1" } }) {
			insert("Service_Approval", "SERVICE_ID", ids[3], "VERSION", version[0], "STATUS", Integer.valueOf(version[1]));
		}
		List<JSONObject> services = tools.getInstalledPackages(scope, s);
		// One entry each for the prod, stage and ide services, read in that order.
		assertEquals(3, services.size());
		JSONObject prod = services.get(0), stage = services.get(1), ide = services.get(2);
		assertEquals(List.of("1.0", "1.1", "1.2"), List.of(prod.get("Published_Version"), prod.get("Production_Version"), prod.get("Stage_Version")));
		assertEquals("[\"Gold &amp; Co\"]", prod.get("Pricing_Plans").toString());
		// Prod counts 2 used and 1 free, which matches its two active accounts and one inactive
		// one.
		assertEquals(List.of(2, 1, s, s + ".example.com"), List.of(prod.get("usedSpace"), prod.get("freeSpace"), prod.get("Default_Domain"), prod.get("Custom_Domain")));
		// "-" stands in wherever a service has no version or custom domain.
		assertEquals(List.of("-", "-", s + "-stage", "-", 1), List.of(stage.get("Published_Version"), stage.get("Stage_Version"), stage.get("Default_Domain"),
				stage.get("Custom_Domain"), stage.get("usedSpace")));
		assertEquals(List.of("-", "-", "[]"), List.of(ide.get("Production_Version"), ide.get("Default_Domain"), ide.get("Pricing_Plans").toString()));

		// the production and stage apps have that name: their accounts in use or not, but not the deleted link's
		List<String> accounts = new ArrayList<>();
		// The order of the returned accounts is not fixed, so they are collected as strings and
		// sorted before comparing.
		tools.getServiceAccountDetails("Clinic <" + s + ">", String.valueOf(scope)).forEach(account -> accounts.add(account.toString()));
		accounts.sort(null);
		assertEquals(List.of("{\"Account_Email_Id\":\"one@" + s + "\",\"Account_Pricing_plan\":\"Gold &amp; Co\"}", "{\"Account_Email_Id\":\"stage@" + s + "\"}",
				"{\"Account_Email_Id\":\"two@" + s + "\"}"), accounts);
		assertTrue(tools.getServiceAccountDetails(unique("No service "), String.valueOf(scope)).isEmpty());
		// A null link name throws instead of returning an empty list.
		assertThrows(NullPointerException.class, () -> tools.getInstalledPackages(scope, null));
	}

	private static void skillFile(Path dir, String file, JSONObject skill) throws Exception {
		Files.writeString(dir.resolve(file), skill.toString());
	}

	/**
	 * Builds one skill in the file format: name, link_name, instructions, status 1, and a tools
	 * array of tool objects.
	 */
	private static JSONObject skill(String name, String linkName, JSONObject... tools) {
		return new JSONObject().put("name", name).put("link_name", linkName).put("instructions", "Do " + name).put("status", 1).put("tools", new JSONArray(List.of(tools)));
	}

	/**
	 * Finds a skill by basic_details.linkname, the shape fetchAllSkills returns for both sources,
	 * and fails the test if the skill is absent.
	 */
	private static JSONObject bySkillLinkName(JSONArray skills, String linkName) {
		for (int i = 0; i < skills.length(); i++) {
			if (linkName.equals(skills.getJSONObject(i).getJSONObject("basic_details").get("linkname"))) {
				return skills.getJSONObject(i);
			}
		}
		throw new AssertionError("No skill " + linkName + " in " + skills);
	}

	@Test
	void migrateSkillsFromFilesToTheDatabase(@TempDir Path dir) throws Exception {
		String s = unique("");
		long find = uniqueId(), reserve = find + 1;
		JSONObject findTool = new JSONObject().put("name", "Find Room " + s).put("function_id", find).put("function_name", "findRoom").put("status", 1)
				.put("description", "finds a room").put("parameters", new JSONArray().put(new JSONObject().put("name", "day").put("description", "the day")));
		// Book's second tool has only a name, a function id and a function name. It still
		// migrates, so description, status and parameters are optional.
		skillFile(dir, "a.json", skill("Book", "book_" + s, findTool, new JSONObject().put("name", "Reserve " + s).put("function_id", reserve).put("function_name", "reserve")));
		// Cancel reuses find's function id under a different name. Migration stores a single tool
		// for that function, named from Book's "Find Room".
		skillFile(dir, "b.json", skill("Cancel", "cancel_" + s, new JSONObject(findTool.toString()).put("name", "Find again")));
		// Broken's only tool has a function id and no name, and the migration lists this skill
		// under "failed".
		skillFile(dir, "c.json", skill("Broken", "broken_" + s, new JSONObject().put("function_id", find + 2)));
		// Set after the files are written and before the first fetch; tearDown clears it.
		System.setProperty("admintools.ai.skills.dir", dir.toString());

		JSONArray fromFiles = tools.fetchAllSkills("file");
		// a file tool is known by its function's id, a parameter by its place
		assertEquals("day", bySkillLinkName(fromFiles, "book_" + s).getJSONObject("tools").getJSONObject(String.valueOf(find)).getJSONObject("params").getJSONObject("1").get("name"));

		JSONObject result = tools.migrateSkillsToDB();
		// Success entries are objects, so their link names are pulled out to compare the list of
		// migrated skills.
		assertEquals("[\"book_" + s + "\",\"cancel_" + s + "\"]", new JSONArray(result.getJSONArray("success").toList().stream().map(o -> ((Map<?, ?>) o).get("linkname")).toList()).toString());
		assertEquals("[{\"name\":\"Broken\",\"linkname\":\"broken_" + s + "\"}]", result.getJSONArray("failed").toString());
		// one stored tool per function, named from the tool's own name; both skills link to the one "find" tool
		assertEquals(List.of("find_room_" + s, "reserve_" + s), column("SELECT LINK_NAME FROM AI_Tool WHERE REFERENCE_FUNCTION_ID IN (?, ?) ORDER BY TOOL_ID", find, reserve));
		long findId = (Long) one("SELECT TOOL_ID FROM AI_Tool WHERE REFERENCE_FUNCTION_ID = ?", find);
		assertEquals(List.of("book_" + s, "cancel_" + s), column("SELECT s.LINK_NAME FROM AI_Skill s JOIN AI_Skill_Tool t ON t.SKILL_ID = s.SKILL_ID WHERE t.TOOL_ID = ? ORDER BY 1", findId));
		// Migrated skills are stored with status 2, although their files say 1.
		assertEquals(List.of(2, 2), column("SELECT STATUS FROM AI_Skill WHERE LINK_NAME IN (?, ?)", "book_" + s, "cancel_" + s));

		JSONObject stored = bySkillLinkName(tools.fetchAllSkills("db"), "cancel_" + s);
		assertEquals(2, stored.getJSONObject("basic_details").get("status"));
		// Skills read from the database key tools by TOOL_ID and parameters by PARAM_ID, whereas
		// file skills use the function id and the parameter's position.
		JSONObject tool = stored.getJSONObject("tools").getJSONObject(String.valueOf(findId));
		assertEquals(List.of("Find Room " + s, String.valueOf(find), "day"), List.of(tool.get("name"), tool.get("functionID"),
				tool.getJSONObject("params").getJSONObject(String.valueOf(one("SELECT PARAM_ID FROM AI_Tool_Parameter WHERE TOOL_ID = ?", findId))).get("name")));
		assertThrows(NullPointerException.class, () -> tools.fetchAllSkills(null));
	}

	@Test
	void addListAndDeleteOrgUsers() throws Exception {
		String email = unique("isac") + "@example.com";
		// The added user is stored with role 4 and status INVITED.
		assertEquals("success", tools.addISACuser(new JSONObject().put("email", email).put("firstname", "Isa").put("lastname", "Cee")));
		assertEquals(List.of("Isa", "Cee", 4, "INVITED"), new ArrayList<>(sql("SELECT FIRST_NAME, LAST_NAME, ROLE, CONFIRMATION_STATUS FROM MyUsers WHERE EMAIL_ID = ?", email).get(0).values()));

		JSONArray users = tools.getISACusers();
		JSONArray expected = new JSONArray();
		// Builds the expected list with the same filter: role other than 6, status null or not
		// Deleted, first 50 by user id. display_name is first and last name joined by a space.
		for (Map<String, Object> row : sql("SELECT EMAIL_ID, FIRST_NAME, LAST_NAME, STATUS FROM MyUsers WHERE ROLE <> 6 AND (STATUS IS NULL OR STATUS <> 'Deleted') ORDER BY USER_ID LIMIT 50")) {
			expected.put(new JSONObject().put("email_id", row.get("EMAIL_ID")).put("display_name", row.get("FIRST_NAME") + " " + row.get("LAST_NAME")).put("status", row.get("STATUS")));
		}
		assertEquals(expected.toString(), users.toString());

		assertTrue(tools.deleteISACuser(email));
		// Deletion removes the row itself rather than marking its status.
		assertTrue(sql("SELECT USER_ID FROM MyUsers WHERE EMAIL_ID = ?", email).isEmpty());
	}

	@Test
	void orgUserErrors() throws Exception {
		String email = unique("isac") + "@example.com";
		JSONObject user = new JSONObject().put("email", email);
		assertEquals("success", tools.addISACuser(user));
		// A second add with the same email returns "failure" and leaves a single row.
		assertEquals("failure", tools.addISACuser(user));
		assertEquals(1L, one("SELECT COUNT(*) FROM MyUsers WHERE EMAIL_ID = ?", email));
		assertFalse(tools.deleteISACuser(null));
		// A null email returns false, but an email with no user throws.
		assertThrows(RuntimeException.class, () -> tools.deleteISACuser(unique("nobody") + "@example.com"));
		assertTrue(tools.deleteISACuser(email));
	}
}
