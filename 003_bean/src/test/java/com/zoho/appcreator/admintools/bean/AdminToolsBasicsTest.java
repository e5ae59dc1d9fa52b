/*
 * Runs AdminTools bean operations against the shared test database through the TestDb helpers.
 * Each test seeds rows with insert or raw sql, calls one bean method, and then reads the tables
 * back, so it checks both the returned value and the stored effect. Link names and table names are
 * made with unique, so rows left by earlier runs never collide with new ones. For the same reason,
 * aggregate counts are compared as deltas or located by id. A fresh bean is built before every
 * test, and the database is the only state carried between tests.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Enable / rename an app, usage counts and limits, DKIM domains and verified senders. */
class AdminToolsBasicsTest {

	/** Limit keys (ZCUsage_Limit.LIMIT_KEY) of records and file attachments; buckets 1 production, 2 stage. */
	private static final int RECORDS = 2, FILES = 3;

	private AdminTools tools;

	@BeforeEach
	void setUp() throws Exception {
		tools = TestDb.adminTools();
	}

	/**
	 * Returns the generated APPLICATION_ID. The display name is always "App " plus the link name,
	 * and recordCountForApp's appName is later compared against that.
	 */
	private static long app(String linkName) throws Exception {
		return insert("WebApplication", "LINK_NAME", linkName, "APPLICATION_NAME", "App " + linkName);
	}

	/** A form of the app with a data table holding that many records. */
	private static long form(long appId, String linkName, int records) throws Exception {
		// The generated Page_Component id is reused as FORM_ID of the Form row, which is what ties
		// the form to its app and its data table.
		long formId = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", linkName, "DISPLAY_NAME", linkName.toUpperCase(), "COMPONENT_TYPE", 2);
		// A fresh table name per form, so repeated runs never reuse or append to a table from an
		// earlier run.
		String table = "t_" + unique("rc");
		insert("Form", "FORM_ID", formId, "TABLE_NAME", table);
		sql("CREATE TABLE " + table + " (ID BIGINT AUTO_INCREMENT PRIMARY KEY)");
		// Each empty insert adds one auto-numbered row, so the table holds exactly records rows;
		// for example, 3 gives ids 1, 2 and 3.
		for (int i = 0; i < records; i++) {
			sql("INSERT INTO " + table + " () VALUES ()");
		}
		return formId;
	}

	/** The account's usage row of the limit and bucket (made when the account has none); its USAGE_ID. */
	private static long usageRow(int limitKey, int bucket) throws Exception {
		// Insert-if-absent: the limit row is created only when no row has this key and bucket, so
		// repeated runs reuse it. MAX_LIMIT 1000 applies only to a newly made row.
		sql("INSERT INTO ZCUsage_Limit (LIMIT_KEY, USAGE_BUCKET, MAX_LIMIT) SELECT ?, ?, 1000 FROM DUAL"
				+ " WHERE NOT EXISTS (SELECT 1 FROM ZCUsage_Limit WHERE LIMIT_KEY = ? AND USAGE_BUCKET = ?)", limitKey, bucket, limitKey, bucket);
		// MIN picks one stable USAGE_ID even if several rows share the key and bucket.
		long usageId = ((Number) sql("SELECT MIN(USAGE_ID) ID FROM ZCUsage_Limit WHERE LIMIT_KEY = ? AND USAGE_BUCKET = ?", limitKey, bucket).get(0).get("ID")).longValue();
		// INSERT IGNORE keeps an existing current-usage row as it is; only a new one starts at 0.
		sql("INSERT IGNORE INTO ZCCurrent_Usage (USAGE_ID, CURRENT_USAGE) VALUES (?, 0)", usageId);
		return usageId;
	}

	private static long currentUsage(long usageId) throws Exception {
		return ((Number) sql("SELECT CURRENT_USAGE FROM ZCCurrent_Usage WHERE USAGE_ID = ?", usageId).get(0).get("CURRENT_USAGE")).longValue();
	}

	@Test
	void enablesDisablesAndRenamesAnApp() throws Exception {
		String linkName = unique("a1");
		long appId = app(linkName);
		// The expected STATUS is 1 after disabling and 0 after enabling, which reads the bean's
		// stored values back directly.
		assertEquals("Disabled", tools.enableApp("admin", linkName, "false"));
		assertEquals(1, sql("SELECT STATUS FROM WebApplication WHERE APPLICATION_ID = ?", appId).get(0).get("STATUS"));
		assertEquals("Enabled", tools.enableApp("admin", linkName, "true"));
		assertEquals(0, sql("SELECT STATUS FROM WebApplication WHERE APPLICATION_ID = ?", appId).get(0).get("STATUS"));

		// The boolean chooses the column. With false only APPLICATION_NAME changes, and with true
		// only LINK_NAME changes, so after both calls the row holds "Orders" and the new link
		// name.
		tools.renameApp(1L, appId, "Orders", false);
		String newLinkName = unique("a1r");
		tools.renameApp(1L, appId, newLinkName, true);
		Map<String, Object> row = sql("SELECT LINK_NAME, APPLICATION_NAME FROM WebApplication WHERE APPLICATION_ID = ?", appId).get(0);
		assertEquals(newLinkName, row.get("LINK_NAME"));
		assertEquals("Orders", row.get("APPLICATION_NAME"));

		// An app that does not exist: the failure is swallowed into an empty answer.
		assertEquals("", tools.enableApp("admin", unique("none"), "true"));
	}

	@Test
	void countsRecordsAndSetsStoredUsage() throws Exception {
		// All three usage rows must exist before the update calls, which write into them.
		long production = usageRow(RECORDS, 1), stage = usageRow(RECORDS, 2), files = usageRow(FILES, 1);

		// getRecordCount counts every stage app's records: a new stage app with 3 records adds 3.
		int stageBefore = (Integer) tools.getRecordCount().get(2).get("curUsage");
		// The "-stage" suffix is what places this app's 3 records in bucket 2.
		form(app(unique("a23") + "-stage"), "orders", 3);
		// The first argument goes to production usage (bucket 1) and the second to stage (bucket
		// 2). getRecordCount reports them back as curUsageintable.
		assertTrue(tools.updateRecordLimit(41L, 7L));
		Map<Integer, Map<String, Object>> counts = tools.getRecordCount();
		assertEquals(stageBefore + 3, counts.get(2).get("curUsage"));
		assertEquals(41L, counts.get(1).get("curUsageintable"));
		assertEquals(7L, counts.get(2).get("curUsageintable"));
		assertEquals(41L, currentUsage(production));
		assertEquals(7L, currentUsage(stage));

		// Sets the stored file usage to exactly 1.
		tools.updateCurrentFileLimit(1);
		assertEquals(1L, currentUsage(files));
		long max = ((Number) sql("SELECT MAX_LIMIT FROM ZCUsage_Limit WHERE USAGE_ID = ?", files).get(0).get("MAX_LIMIT")).longValue();
		String scope = unique("scope");
		// One undeleted file under this scope's path, so the calculated count of 1 matches the
		// stored count of 1.
		insert("ZFS_Files", "OWNER", scope, "FILE_PATH", "/a23/" + scope, "IS_DELETED", false, "VERSION", 1.0);
		Hashtable<String, Long> fileCount = tools.getFileCount(scope);
		assertEquals(1L, fileCount.get("Calculated Count"));
		assertEquals(1L, fileCount.get("Current Count In Db"));
		// The maximum is reported straight from the row's MAX_LIMIT.
		assertEquals(max, fileCount.get("Maximum Storage Limit"));
		// The stored count is exactly 1: the misconfiguration flag is raised.
		assertEquals(1L, fileCount.get("Misconfiguration Message"));
		tools.updateCurrentFileLimit(5);
		// With the stored count set to 5, the flag reads 0.
		assertEquals(0L, tools.getFileCount(scope).get("Misconfiguration Message"));
	}

	@Test
	void countsTheRecordsOfEachFormOfAnApp() throws Exception {
		String linkName = unique("a23");
		long appId = app(linkName);
		form(appId, "orders", 2);
		form(appId, "items", 3);
		// A form with FORM_TYPE 2 and no table. It is listed as "Stateless" and left out of
		// totalFormCount (2) and appRecordCount (5 = 2 + 3).
		long stateless = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "calc", "DISPLAY_NAME", "Calc", "COMPONENT_TYPE", 2);
		insert("Form", "FORM_ID", stateless, "FORM_TYPE", 2);
		long integration = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "leads", "DISPLAY_NAME", "Leads", "COMPONENT_TYPE", 2);
		insert("Form", "FORM_ID", integration, "TABLE_NAME", "t_none");
		// The Third_Party_Form row makes this form report "Integration". Its t_none table is never
		// counted.
		insert("Third_Party_Form", "THIRD_PARTY_FORM_ID", integration);

		Map<String, Object> counts = tools.recordCountForApp(linkName);
		assertEquals("App " + linkName, counts.get("appName"));
		assertEquals(2, counts.get("totalFormCount"));
		assertEquals(5, counts.get("appRecordCount"));
		List<String> forms = ((List<?>) counts.get("forms")).stream().map(f -> ((Map<?, ?>) f).get("displayName") + "=" + ((Map<?, ?>) f).get("recordCount")).toList();
		// Forms come back in insertion order. The two table forms show the uppercased DISPLAY_NAME
		// that form() stored.
		assertEquals(List.of("ORDERS=2", "ITEMS=3", "Calc=Stateless", "Leads=Integration"), forms);

		// The app's page of all apps (one app from its position on, in id order).
		int position = ((Number) sql("SELECT COUNT(*) N FROM WebApplication WHERE APPLICATION_ID <= ?", appId).get(0).get("N")).intValue();
		JSONObject page = tools.fetchRecordCountForAllApps(position, 1, true);
		assertEquals(5, page.getJSONObject(linkName).getInt("appRecordCount"));
		assertTrue(page.getInt("appCount") >= position);
		// The third argument decides whether the total appCount is added to the page.
		assertFalse(tools.fetchRecordCountForAllApps(position, 1, false).has("appCount"));

		// An app that does not exist has no row to count from.
		assertThrows(NullPointerException.class, () -> tools.recordCountForApp(unique("none")));
	}

	@Test
	void addsValidatesAndDeletesDkimDomainsAndSenders() throws Exception {
		String domain = unique("d") + ".example", email = "ann@" + domain;
		// The domain is taken from the part after '@'. The address is stored with STATUS 1, and
		// the domain record starts unverified.
		JSONObject record = tools.addDKIMRecord(email);
		assertEquals(domain, record.getString("domainName"));
		assertFalse(record.getBoolean("verified"));
		assertEquals(1, sql("SELECT * FROM Verified_Email_Address WHERE EMAIL_ADDRESS = ? AND STATUS = 1", email).size());
		String domainId = record.getString("domainId");
		JSONArray details = tools.getDKIMDetails();
		assertTrue(details.toList().stream().anyMatch(d -> domainId.equals(((Map<?, ?>) d).get("domainId"))));

		assertEquals("DKIM Record Validated Successfully :: " + domainId, tools.validateDKIMRecord(Long.parseLong(domainId)));
		assertEquals(true, sql("SELECT IS_VERIFIED FROM DKIM_Configuration WHERE DOMAIN_ID = ?", domainId).get(0).get("IS_VERIFIED"));

		// The expected strings include the exact separators, so changing the bean's message format
		// breaks these assertions.
		assertEquals("DKIM domain Rows Deleted :: " + domainId + " :: " + domain + ",\n ", tools.deleteDKIMDomain(new String[] { domainId }));
		assertEquals("Verified Email Rows Deleted :: " + email + ", ", tools.deleteVerifiedEmail(new String[] { email }));
		assertTrue(sql("SELECT * FROM DKIM_Configuration WHERE DOMAIN_ID = ?", domainId).isEmpty());
		assertTrue(sql("SELECT * FROM Verified_Email_Address WHERE EMAIL_ADDRESS = ?", email).isEmpty());
	}

	@Test
	void repeatedUnknownAndMalformedInput() throws Exception {
		String email = unique("bob") + "@w1.example";
		assertEquals("Verified Email Added", tools.addVerifiedEmail(email));
		// A repeated address is reported as existing, and empty or null input gives an empty
		// string with nothing stored.
		assertEquals("Verified Email Already Exist", tools.addVerifiedEmail(email));
		assertEquals("", tools.addVerifiedEmail(""));
		assertEquals("", tools.addVerifiedEmail(null));

		// No '@': the address is stored before the split fails.
		String noDomain = unique("nodomain");
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> tools.addDKIMRecord(noDomain));
		assertEquals(1, sql("SELECT * FROM Verified_Email_Address WHERE EMAIL_ADDRESS = ?", noDomain).size());

		assertEquals("No rows found", tools.deleteVerifiedEmail(new String[] { unique("none") }));
		// "-1" matches no domain id, so both delete and validate take their not-found paths.
		assertEquals("No rows found", tools.deleteDKIMDomain(new String[] { "-1" }));
		assertEquals("DKIM Validation Failed :: -1", tools.validateDKIMRecord(-1));
	}
}
