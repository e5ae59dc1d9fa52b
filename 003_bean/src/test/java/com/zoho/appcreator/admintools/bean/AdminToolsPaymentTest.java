/*
 * Exercises the AdminTools checkout operations (payment pages, webhooks, transaction status,
 * organisation settings and their references) and the C4 payment clean-up against the TestDb
 * database. Outward service calls go to stubs that log each call in Stub_Calls. Tests read that
 * table both to learn ids the stubs handed out and to check the arguments that were sent. Every
 * row, table and link name a test creates carries the suffix s, so assertions can pick out this
 * test's data among other rows in the shared tables. Rows that need a fixed link name are created
 * only when absent and deleted again in a finally block.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.appcreator.stubs.CallRecorder;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Zoho Checkout set-up (the payment service answers unpaid) and the old (C4) payment clean-up. */
class AdminToolsPaymentTest {

	/**
	 * Suffix from TestDb.unique, added to every name and table a test creates; JUnit builds a new
	 * instance for each test method, so each test draws its own.
	 */
	private final String s = TestDb.unique("");

	/**
	 * Returns the first value of the first row, or null when nothing matches. It suits only
	 * single-column queries, because with several columns it takes whichever value the row map
	 * yields first.
	 */
	private static Object one(String query, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(query, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/**
	 * Inserts a Page_Component and returns its id; in this file type 2 is passed for forms and
	 * type 3 for reports.
	 */
	private static long component(long appId, String linkName, int type) throws Exception {
		return insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", linkName, "DISPLAY_NAME", "Name <" + linkName + ">", "COMPONENT_TYPE", type);
	}

	/** A form (with a table of that many records, when a table name is given) and one report of it; returns {formId, viewId}. */
	private static long[] formWithReport(long appId, String linkName, String table, int records) throws Exception {
		// The form and its report share one link name stem: a form "pay…" gets the report
		// "pay…_report", which renameC4PaymentHiddenForm later renames.
		long formId = component(appId, linkName, 2);
		insert("Form", "FORM_ID", formId, "TABLE_NAME", table);
		long viewId = component(appId, linkName + "_report", 3);
		insert("AppCreator_Views", "VIEW_ID", viewId, "FORM_ID", formId);
		// With a null table name no table is created, so the Form row names no table;
		// unknownOrReferencedFields uses this when only metadata matters.
		if (table != null) {
			// Backticks quote the name because it carries the suffix. ZC_PAYMENT is created so
			// that deleting the payment field has a column to drop.
			sql("CREATE TABLE `" + table + "` (ID BIGINT PRIMARY KEY, ZC_PAYMENT BIGINT)");
			// Inserts IDs 1..records with ZC_PAYMENT left null: records = 2 yields the "No of
			// records : 2" line checked later, and records = 0 gives an empty table.
			for (int i = 1; i <= records; i++) {
				sql("INSERT INTO `" + table + "` (ID) VALUES (?)", i);
			}
		}
		return new long[] { formId, viewId };
	}

	@Test
	void checkoutServiceCalls() throws Exception {
		AdminTools tools = TestDb.adminTools();
		// The page id passed is null. The stub logs the call with the arguments "[null, Pay <s>,
		// ]", and the id of that logged call is what the result message reports as the new page
		// id.
		String created = tools.changeCheckoutPageDetails("Pay " + s, null);
		Object pageId = one("SELECT CALL_ID FROM Stub_Calls WHERE METHOD = 'createUpdatePaymentPage' AND ARGS = ?", "[null, Pay " + s + ", ]");
		assertEquals("Payment page " + pageId + " created", created);
		// Passing that id back makes the call an update, with the same id in the message.
		assertEquals("Payment page " + pageId + " updated", tools.changeCheckoutPageDetails("Paid " + s, String.valueOf(pageId)));

		long scope = TestDb.uniqueId();
		// The webhook URL is built from the scope and the app link name as
		// /api/v2/{scope}/{app}/checkout/webhook.
		tools.configureCheckoutWebhook(String.valueOf(scope), "app" + s);
		assertTrue(tools.getCheckoutWebhookDetails().contains("/api/v2/" + scope + "/app" + s + "/checkout/webhook"));
		tools.editCheckoutWebhook(String.valueOf(scope), "moved" + s);
		// After the edit the details parse as a JSON array, and the first webhook's first instant
		// action must point at the moved link name.
		JSONObject firstAction = new JSONArray(tools.getCheckoutWebhookDetails()).getJSONObject(0).getJSONArray("instant_actions").getJSONObject(0);
		assertTrue(firstAction.getString("url").endsWith("/api/v2/" + scope + "/moved" + s + "/checkout/webhook"));

		// The stub answers unpaid until told otherwise.
		assertEquals("unpaid", tools.getCheckoutTransactionDetails("hp" + s).getString("Transaction Status"));
		// Logging a setTransactionStatus call for this hosted page id is how the test makes the
		// stub answer paid on the next lookup.
		CallRecorder.record("ZohoCheckout", "setTransactionStatus", "hp" + s, "paid");
		JSONObject paid = tools.getCheckoutTransactionDetails("hp" + s);
		assertEquals("paid", paid.getString("Transaction Status"));
		assertEquals("hp" + s, paid.getString("Decrypted Hosted Page Id"));
		// An empty id and a null id both give an empty JSON object.
		assertEquals(0, tools.getCheckoutTransactionDetails("").length());
		assertEquals(0, tools.getCheckoutTransactionDetails(null).length());
	}

	@Test
	void hostedPageStatus() throws Exception {
		AdminTools tools = TestDb.adminTools();
		long appId = insert("WebApplication", "LINK_NAME", "app" + s, "APPLICATION_NAME", "App");
		long formId = component(appId, "orders", 2);
		// The form names both its record table and its payment history table; the primary key
		// column of each is named after its table.
		insert("Form", "FORM_ID", formId, "TABLE_NAME", "t_" + s, "PAYMENT_HISTORY_TABLE", "ph_" + s);
		sql("CREATE TABLE `t_" + s + "` (`t_" + s + "_PK` BIGINT PRIMARY KEY, RECORD_LINK_ID BIGINT)");
		sql("CREATE TABLE `ph_" + s + "` (`ph_" + s + "_PK` BIGINT PRIMARY KEY, HOSTED_PAGE_ID BIGINT, STATUS VARCHAR(32))");
		sql("INSERT INTO `t_" + s + "` VALUES (1, 501), (2, 502)");
		sql("INSERT INTO `ph_" + s + "` VALUES (1, 9001, 'success')");

		// With true the number is read as a HOSTED_PAGE_ID: 9001 has a history row with status
		// success, while 9002 has none.
		assertEquals("success", tools.checkHostedPageStatus("app" + s, "orders", 9001L, true));
		// With false the number is a RECORD_LINK_ID of the form table. 501 is record 1, whose
		// history row (key 1) says success. 502 is record 2, which has no history row, hence "No
		// Rows found".
		assertEquals("success", tools.checkHostedPageStatus("app" + s, "orders", 501L, false));
		assertEquals("No Rows found", tools.checkHostedPageStatus("app" + s, "orders", 9002L, true));
		assertEquals("No Rows found", tools.checkHostedPageStatus("app" + s, "orders", 502L, false));
	}

	@Test
	void checkoutOrg() throws Exception {
		AdminTools tools = TestDb.adminTools();
		AdminToolsIntegrationTest.checkoutService();
		// The connection starts with organization_id "first<s>", so the later check proves the
		// value was replaced.
		Long systemConnection = tools.createAdminConnection("5001", "zohocheckout", new JSONObject().put("organization_id", "first" + s));
		// A gateway service with two payment connections that differ only in CONTEXT: context 1 is
		// expected for an ordinary client and context 2 for a bookings client.
		long serviceId = insert("Integration_Service", "LINK_NAME", "gw" + s, "PROVISION_TYPE", 1, "CATEGORY", 1);
		long versionId = insert("Integration_Connector", "SERVICE_ID", serviceId, "LINK_NAME", "gw" + s, "DISPLAY_NAME", "Gateway " + s);
		long configId = insert("Connector_Configuration", "CONNECTED_SERVICE_ID", insert("Connected_Service", "VERSION_ID", versionId));
		// The "&" in the display name checks that the references come back HTML-escaped.
		insert("Connection_Details", "CONNECTOR_CONFIG_ID", configId, "TYPE", 1, "LINK_NAME", "pay" + s, "DISPLAY_NAME", "Pay & " + s, "CONTEXT", 1);
		insert("Connection_Details", "CONNECTOR_CONFIG_ID", configId, "TYPE", 1, "LINK_NAME", "book" + s, "DISPLAY_NAME", "Book " + s, "CONTEXT", 2);
		long appId = insert("WebApplication", "LINK_NAME", "app" + s, "APPLICATION_NAME", "App <" + s + ">");
		long formId = component(appId, "orders", 2);
		// A workflow on the form's payment event, expected under paymentWorkflowReference with the
		// escaped app name.
		long workflowId = insert("App_Workflows", "APPLICATION_ID", appId, "NAME", "On paid", "LINK_NAME", "paid" + s, "TYPE", 1);
		insert("App_Workflow_Events", "WORKFLOW_ID", workflowId, "FORM_ID", formId, "FORM_EVENT", "payment");

		assertEquals("Updated Successfully", tools.changeCheckoutOrgDetails("org" + s, "IN", "INR", true));
		// Reads the connection's first environment in id order.
		JSONObject params = new JSONObject(
				(String) one("SELECT CONFIGURATION_PARAMS FROM Connection_Environment WHERE CONNECTION_ID = ? ORDER BY CONNECTION_ENVIRONMENT_ID", systemConnection));
		// similar compares key-value content regardless of order, so the parameters must be
		// exactly these three keys.
		assertTrue(params.similar(new JSONObject().put("organization_id", "org" + s).put("country", "IN").put("currency_code", "INR")), params.toString());
		// Takes the newest logged doOrgConfigurationChanges call; with the last argument true, its
		// arguments carry deactivate_integration.
		assertTrue(one("SELECT ARGS FROM Stub_Calls WHERE METHOD = 'doOrgConfigurationChanges' ORDER BY CALL_ID DESC").toString().contains("deactivate_integration"));

		// A fresh scope id has no bookings account, so the ordinary context-1 connections are
		// listed.
		JSONObject references = tools.getCheckoutOrgReferences(TestDb.uniqueId());
		assertEquals("org" + s, references.getJSONObject("orgDetails").getString("organization_id"));
		String connections = references.getJSONArray("connectionReference").toString();
		assertTrue(connections.contains("\"connectionDisplayName\":\"Pay &amp; " + s + "\"") && !connections.contains("book" + s), connections);
		assertTrue(references.getJSONArray("paymentWorkflowReference").toString().contains("\"appName\":\"App &lt;" + s + "&gt;\""));

		// A bookings client sees the bookings payment connections instead (the app of the fixed link name is removed again).
		long clientScope = TestDb.uniqueId();
		// The bookings app needs the fixed link name "bookings", so it is deleted in finally
		// whatever the assertions do.
		long bookingsApp = insert("WebApplication", "LINK_NAME", "bookings", "APPLICATION_NAME", "Bookings " + s);
		try {
			// The client scope's account is tied to the bookings app through Platform_Service and
			// Service_Account, which switches the listed connections to context 2.
			long accountId = insert("Account", "SCOPE_ZAID", clientScope);
			insert("Service_Account", "SERVICE_ID", insert("Platform_Service", "APPLICATION_ID", bookingsApp), "ACCOUNT_ID", accountId);
			connections = tools.getCheckoutOrgReferences(clientScope).getJSONArray("connectionReference").toString();
			assertTrue(connections.contains("book" + s) && !connections.contains("pay" + s), connections);
		} finally {
			sql("DELETE FROM WebApplication WHERE APPLICATION_ID = ?", bookingsApp);
		}
	}

	@Test
	void orgDetailsNeedAllValues() throws Exception {
		AdminTools tools = TestDb.adminTools();
		AdminToolsIntegrationTest.checkoutService();
		Long systemConnection = tools.createAdminConnection("5001", "zohocheckout", new JSONObject().put("organization_id", "first" + s));
		// Sets known parameters first, so the refused calls below have a value to leave untouched.
		tools.changeCheckoutOrgDetails("org" + s, "IN", "INR", false);
		String query = "SELECT CONFIGURATION_PARAMS FROM Connection_Environment WHERE CONNECTION_ID = ? ORDER BY CONNECTION_ENVIRONMENT_ID";
		Object before = one(query, systemConnection);
		// An empty country or a null currency is refused with an empty string, and the stored
		// parameters stay as they were.
		assertEquals("", tools.changeCheckoutOrgDetails("other" + s, "", "INR", false));
		assertEquals("", tools.changeCheckoutOrgDetails("other" + s, "IN", null, false));
		assertEquals(before, one(query, systemConnection));
	}

	@Test
	void cleansUpOldPayments() throws Exception {
		AdminTools tools = TestDb.adminTools();
		// The hidden app has a fixed link name: one made here is removed again.
		Object hiddenApp = one("SELECT APPLICATION_ID FROM WebApplication WHERE LINK_NAME = 'ZC_PAYMENT_TRACKING_APP' AND STATUS <> 3 ORDER BY APPLICATION_ID");
		long hiddenAppId = hiddenApp != null ? (Long) hiddenApp : insert("WebApplication", "LINK_NAME", "ZC_PAYMENT_TRACKING_APP", "APPLICATION_NAME", "Payments");
		try {
			oldPaymentCleanUp(tools, hiddenAppId);
		} finally {
			if (hiddenApp == null) {
				sql("DELETE FROM WebApplication WHERE APPLICATION_ID = ?", hiddenAppId);
			}
		}
	}

	private void oldPaymentCleanUp(AdminTools tools, long hiddenAppId) throws Exception {
		// A payment form in the hidden app with two records, and an orders form in a normal app
		// with an empty table.
		long[] payment = formWithReport(hiddenAppId, "pay" + s, "tp_" + s, 2);
		long appId = insert("WebApplication", "LINK_NAME", "app" + s, "APPLICATION_NAME", "App");
		long[] orders = formWithReport(appId, "orders" + s, "to_" + s, 0);
		// Two configs on the orders form, one enabled and one not, both expected in the
		// configured-forms listing with their status.
		long enabled = insert("Pmt_Config", "FORM_ID", orders[0], "IS_ENABLED", true);
		long disabled = insert("Pmt_Config", "FORM_ID", orders[0], "IS_ENABLED", false);
		// A config on the payment form that names the orders report, which is reported as
		// "configured view ids".
		insert("Pmt_Config", "FORM_ID", payment[0], "VIEW_ID", orders[1]);
		// A payment field on orders that refers to the payment form; its column matches the orders
		// table's ZC_PAYMENT column.
		long field = insert("Form_Component", "FORM_ID", orders[0], "LABEL_NAME", "ZC_Payment", "DISPLAY_NAME", "Payment", "REF_FORM_ID", payment[0],
				"COLUMN_NAME", "ZC_PAYMENT");

		String hidden = tools.getC4PaymentHiddenAppDetails();
		// The hidden-app details are HTML with one block per form. This cuts out the block from
		// "Form Id : <id>" to its closing div, so the checks can't match another form's text.
		String mine = hidden.substring(hidden.indexOf("Form Id : " + payment[0]));
		mine = mine.substring(0, mine.indexOf("</div>"));
		assertTrue(mine.contains("View Id : " + payment[1]) && mine.contains("No of records : 2"), mine);
		assertTrue(mine.contains("configured view ids : [" + orders[1] + "]") && mine.contains("References : Field ZC_Payment of form orders" + s), mine);

		String configured = tools.getC4PaymentConfiguredForms("app" + s);
		assertTrue(configured.contains("Payment Config Id : " + enabled + "</span><br><span>Payment Status : true"), configured);
		assertTrue(configured.contains("Payment Config Id : " + disabled + "</span><br><span>Payment Status : false"), configured);
		assertTrue(configured.contains("ZC_Payment Field Id : " + field) && configured.contains("Ref form Id : " + payment[0]), configured);

		// While the field still refers to the payment form, the rename is refused and the result
		// names the reference.
		String renamed = tools.renameC4PaymentHiddenForm("ZC_PAYMENT_TRACKING_APP", payment[0], payment[1], "paid" + s, "paid" + s + "_report");
		assertEquals("Payment Form Has Reference :: Field ZC_Payment of form orders" + s, renamed);
		// Deleting the field drops both its Form_Component row and the ZC_PAYMENT column of the
		// orders table, after which the repeated rename succeeds.
		assertEquals("success", tools.deleteZCPaymentField("5001", field));
		assertNull(one("SELECT FORM_COMPONENT_ID FROM Form_Component WHERE FORM_COMPONENT_ID = ?", field));
		assertNull(one("SELECT COLUMN_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = 'ZC_PAYMENT'", "to_" + s));
		assertEquals("success", tools.renameC4PaymentHiddenForm("ZC_PAYMENT_TRACKING_APP", payment[0], payment[1], "paid" + s, "paid" + s + "_report"));
		assertEquals("paid" + s + "_report", one("SELECT COMPONENT_NAME FROM Page_Component WHERE PAGE_COMPONENT_ID = ?", payment[1]));

		// The result is the number of configs deleted. The config on the hidden payment form lies
		// outside app s, so this app's listing becomes empty.
		assertEquals(2, tools.deleteC4Payments(new String[] { String.valueOf(enabled), String.valueOf(disabled) }));
		assertEquals("C4 Payment not configured in any form", tools.getC4PaymentConfiguredForms("app" + s));
	}

	@Test
	void unknownOrReferencedFields() throws Exception {
		AdminTools tools = TestDb.adminTools();
		long appId = insert("WebApplication", "LINK_NAME", "app" + s, "APPLICATION_NAME", "App");
		// No table is made, since only the field and key metadata are needed.
		long[] orders = formWithReport(appId, "orders", null, 0);
		long field = insert("Form_Component", "FORM_ID", orders[0], "LABEL_NAME", "ZC_Payment", "DISPLAY_NAME", "Payment");
		// Putting the field into a form key makes it referenced.
		long keyId = insert("Form_Key", "FORM_ID", orders[0], "NAME", "pay_key", "TABLE_KEY_NAME", "pay_key", "TYPE", 1);
		insert("Form_Key_Field", "KEY_ID", keyId, "SEQUENCE_NO", 1, "FORM_COMPONENT_ID", field);

		// The delete is refused, the result names the referencing key and form, and the field row
		// stays.
		assertEquals("Key pay_key of form orders", tools.deleteZCPaymentField("5001", field));
		assertEquals(field, one("SELECT FORM_COMPONENT_ID FROM Form_Component WHERE FORM_COMPONENT_ID = ?", field));
		// An unknown field id gives null.
		assertNull(tools.deleteZCPaymentField("5001", TestDb.uniqueId()));
		// The scope argument is parsed as a number, so non-numeric text throws.
		assertThrows(NumberFormatException.class, () -> tools.deleteZCPaymentField("scope", field));
		// An unknown config id deletes nothing and counts as zero.
		assertEquals(0, tools.deleteC4Payments(new String[] { String.valueOf(TestDb.uniqueId()) }));
		assertEquals("C4 Payment not configured in any form", tools.getC4PaymentConfiguredForms("app" + s));
	}
}
