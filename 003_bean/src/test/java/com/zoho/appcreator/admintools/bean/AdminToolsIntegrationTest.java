/*
 * Exercises the integration admin methods of AdminTools against a shared test database. Each test
 * seeds metadata rows through TestDb.insert, calls one or more AdminTools methods, and then reads
 * rows back with raw SQL to check both the returned JSON and the stored state. The helpers build
 * an app with a layout and a page, plain and integration forms, and a full connector chain that
 * ends in a connection row. Several assertions read the Stub_Calls table, where calls to outside
 * services are recorded along with their arguments, to confirm what the tools sent.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.query.ServiceModuleQuery;
import com.zoho.creator.metaobject.MissingMetaObjectException;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Integration forms and data sources, connections, system connections, the ZeptoMail link. */
class AdminToolsIntegrationTest {

	/**
	 * Suffix appended to every link name and table name a test creates, so rows from different
	 * tests in the same database can be told apart. JUnit builds a new instance for each test
	 * method, so each test gets its own suffix.
	 */
	private final String s = TestDb.unique("");

	/** An app with a layout and one page; returns {appId, pageId}. */
	private static long[] app(String linkName) throws Exception {
		// The layout row is inserted first because the app row stores its id, and Tab_Layout later
		// links that same layout to the page.
		long layoutId = insert("Layout", "LAYOUT_ID", null);
		long appId = insert("WebApplication", "LINK_NAME", linkName, "APPLICATION_NAME", "App " + linkName, "LAYOUT_ID", layoutId);
		long pageId = insert("Application_Page", "APPLICATION_ID", appId, "PAGE_NAME", "Home");
		insert("Tab_Layout", "LAYOUT_ID", layoutId, "PAGE_ID", pageId);
		// Index 0 is the app id and index 1 is the page id; form() reads them in that order.
		return new long[] { appId, pageId };
	}

	private static long form(long[] app, String linkName, String tableName) throws Exception {
		// The Page_Component row is inserted first, and its generated id is reused as FORM_ID so
		// the Form row shares its key.
		long formId = insert("Page_Component", "APPLICATION_ID", app[0], "PAGE_ID", app[1], "COMPONENT_NAME", linkName, "DISPLAY_NAME", "Form " + linkName,
				"COMPONENT_TYPE", 2);
		// tableName may be null, in which case the form has no backing table. A fresh FORM_LINK_ID
		// is stored here, and the link id tests compare against it.
		insert("Form", "FORM_ID", formId, "FORM_LINK_ID", TestDb.uniqueId(), "TABLE_NAME", tableName);
		return formId;
	}

	/** An integration (third party) form of the data source module. */
	private static long integrationForm(long[] app, String linkName, long moduleId) throws Exception {
		long formId = form(app, linkName, null);
		// The Third_Party_Form row reuses the form id. IS_USER_ADDED set to true is later read
		// back as isUserAddedForm.
		insert("Third_Party_Form", "THIRD_PARTY_FORM_ID", formId, "SERVICE_MODULE_ID", moduleId, "IS_USER_ADDED", true);
		return formId;
	}

	private static Object one(String query, Object... params) throws Exception {
		List<Map<String, Object>> rows = sql(query, params);
		// Returns the first value of the first row, or null when the query finds nothing. Every
		// caller selects a single column, so that value is always the selected column.
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/** A connection on a new connector with one API "create_record" and an action "add_record" on it; returns {connectionId, apiId}. */
	private long[] connection(String linkName, Long sharedBy) throws Exception {
		// Builds the chain service, connector, API and action, connected service, configuration,
		// and connection. Each insert takes the id produced by the one before it.
		long serviceId = insert("Integration_Service", "LINK_NAME", "svc" + s, "DISPLAY_NAME", "Service " + s, "PROVISION_TYPE", 1);
		long versionId = insert("Integration_Connector", "SERVICE_ID", serviceId, "LINK_NAME", "crm" + s, "DISPLAY_NAME", "CRM " + s);
		long apiId = insert("Connector_Api", "VERSION_ID", versionId, "LINK_NAME", "create_record", "METHOD", "POST", "URL", "https://crm.example/records");
		insert("Connector_Action", "VERSION_ID", versionId, "LINK_NAME", "add_record", "API_ID", apiId);
		long connectedServiceId = insert("Connected_Service", "VERSION_ID", versionId);
		long configId = insert("Connector_Configuration", "CONNECTED_SERVICE_ID", connectedServiceId);
		// SHARED_BY holds the given id as a string, or null. connections() passes a developer
		// scope id here, and fetchDevZoneConnectionReferences later finds the connection by that
		// value.
		long connectionId = insert("Connection_Details", "CONNECTOR_CONFIG_ID", configId, "TYPE", 1, "LINK_NAME", linkName, "DISPLAY_NAME", "Conn " + linkName,
				"SHARED_BY", sharedBy == null ? null : String.valueOf(sharedBy));
		return new long[] { connectionId, apiId };
	}

	@Test
	void integrationPassThrough() throws Exception {
		AdminTools tools = TestDb.adminTools();
		String table = "t_" + s;
		// A real table with two rows backs the contacts form, so the record count for this app
		// must come out as 2.
		sql("CREATE TABLE `" + table + "` (ID BIGINT PRIMARY KEY)");
		sql("INSERT INTO `" + table + "` VALUES (1), (2)");
		long[] app = app("app" + s);
		long moduleId = insert("Integration_Service_Module", "LINK_NAME", "leads" + s, "DISPLAY_NAME", "Leads " + s, "MODULE_API_NAME", "Leads");
		insert("Integration_Module_Field", "SERVICE_MODULE_ID", moduleId, "API_NAME", "Last_Name", "DISPLAY_NAME", "Last Name");
		long operationId = insert("Integration_Service_Module_Operation", "SERVICE_MODULE_ID", moduleId);
		long contacts = form(app, "contacts", table);
		long leads = integrationForm(app, "leads", moduleId);
		long boundField = insert("Form_Component", "FORM_ID", contacts, "LABEL_NAME", "Lead", "DISPLAY_NAME", "Lead");
		insert("Form_Integration_Field", "FORM_COMPONENT_ID", boundField, "SERVICE_MODULE_ID", moduleId);

		assertEquals("app" + s, tools.getPersonalAppNamesAndId().getString(String.valueOf(app[0])));
		// The start index counts the apps with a smaller id and adds one, so a page of size 1
		// holds exactly this app. For example, if 4 apps precede it, the start is 5.
		JSONObject counts = tools.fetchRecordCountForAllApps(((Number) one("SELECT COUNT(*) FROM WebApplication WHERE APPLICATION_ID < ?", app[0])).intValue() + 1, 1, false);
		assertEquals(2, counts.getJSONObject("app" + s).getInt("appRecordCount"), counts.toString());
		assertEquals(1, counts.length());

		JSONArray integrationForms = tools.getIntegrationFormNameWithId(String.valueOf(app[0])).getJSONArray("result");
		assertEquals(1, integrationForms.length());
		assertEquals("leads", integrationForms.getJSONObject(0).getString("componentName"));
		// The returned id must equal the FORM_LINK_ID now stored, which shows the method writes
		// the new value to the Form row.
		Long linkId = tools.updateIntegrationFormLinkId(String.valueOf(leads));
		assertEquals(linkId, one("SELECT FORM_LINK_ID FROM Form WHERE FORM_ID = ?", leads));

		assertEquals("leads" + s, tools.getDatasources().getJSONObject(String.valueOf(moduleId)).getString("linkName"));
		JSONObject references = tools.fetchServiceModuleReferences(moduleId);
		// The field on the plain contacts form is bound to the module. It appears under
		// integFields, and formAppMapping maps that form's id to its app's link name.
		assertEquals(String.valueOf(boundField), references.getJSONArray("integFields").getJSONObject(0).getString("formCompId"));
		assertEquals(String.valueOf(leads), references.getJSONArray("integForms").getJSONObject(0).getString("formId"));
		assertEquals("app" + s, references.getJSONObject("formAppMapping").getJSONObject(String.valueOf(contacts)).getString("appLinkName"));

		long configId = TestDb.uniqueId();
		// Links the module operation to configId, so getActionConfig can resolve the module's
		// fields through that id.
		assertTrue(tools.updateActionConfigRefId(operationId, configId));
		JSONArray fields = tools.getActionConfig("zohoflow", "Leads", String.valueOf(configId)).getJSONArray("fields");
		assertEquals("Last_Name", fields.getJSONObject(0).getString("apiName"));

		long connectionId = TestDb.uniqueId();
		// One authorization holds auth info and the other holds null. The result keeps insertion
		// order, so index 0 is authorized and index 1 is not.
		long authorized = insert("Creator_Connection_Authorization", "CONNECTION_ID", connectionId, "USER_ID", 11, "AUTH_INFO", "{\"accessToken\":\"t\"}");
		long pending = insert("Creator_Connection_Authorization", "CONNECTION_ID", connectionId, "USER_ID", 12, "AUTH_INFO", null);
		JSONArray authorizations = tools.fetchUserAuthorization(connectionId);
		assertEquals(2, authorizations.length());
		assertTrue(authorizations.getJSONObject(0).getBoolean("authorized"));
		assertFalse(authorizations.getJSONObject(1).getBoolean("authorized"));
		// Removing the authorized row returns false while removing the pending row returns true.
		// Dissociating user 11 then leaves no authorizations at all.
		assertFalse(tools.removeAuthorization(authorized));
		assertTrue(tools.removeAuthorization(pending));
		assertTrue(tools.dissociateUserAuthorization(connectionId, 11L));
		assertEquals(0, tools.fetchUserAuthorization(connectionId).length());
	}

	@Test
	void integrationPassThroughChecksAndUnknownIds() throws Exception {
		AdminTools tools = TestDb.adminTools();
		long[] app = app("app" + s);
		long plain = form(app, "plain", null);
		long unknown = TestDb.uniqueId();
		long moduleId = insert("Integration_Service_Module", "LINK_NAME", "m" + s);

		// An app with only a plain form yields JSON with no result key, rather than an empty
		// array.
		assertFalse(tools.getIntegrationFormNameWithId(String.valueOf(app[0])).has("result"));
		Object linkId = one("SELECT FORM_LINK_ID FROM Form WHERE FORM_ID = ?", plain);
		// For a form that is not an integration form the method returns -1 and leaves FORM_LINK_ID
		// unchanged.
		assertEquals(-1L, tools.updateIntegrationFormLinkId(String.valueOf(plain)));
		assertEquals(linkId, one("SELECT FORM_LINK_ID FROM Form WHERE FORM_ID = ?", plain));
		assertFalse(tools.updateActionConfigRefId(unknown, 1L));
		// An unknown module id gives null, while a known module with no references gives an empty
		// object.
		assertNull(tools.fetchServiceModuleReferences(unknown));
		assertEquals(0, tools.fetchServiceModuleReferences(moduleId).length());
		assertFalse(tools.removeAuthorization(unknown));
		assertFalse(tools.dissociateUserAuthorization(unknown, 1L));
		assertEquals(0, tools.fetchUserAuthorization(unknown).length());
		// AUTH_INFO that is not valid JSON makes removeAuthorization throw a JSONException, so the
		// method parses the stored auth info.
		long broken = insert("Creator_Connection_Authorization", "CONNECTION_ID", unknown, "AUTH_INFO", "not json");
		assertThrows(JSONException.class, () -> tools.removeAuthorization(broken));
	}

	@Test
	void integrationForms() throws Exception {
		AdminTools tools = TestDb.adminTools();
		long[] app = app("app" + s);
		long moduleId = insert("Integration_Service_Module", "LINK_NAME", "leads" + s, "DISPLAY_NAME", "Leads", "MODULE_API_NAME", "Leads");
		long moduleField = insert("Integration_Module_Field", "SERVICE_MODULE_ID", moduleId, "API_NAME", "Last_Name", "DISPLAY_NAME", "Last Name");
		long formId = integrationForm(app, "leads", moduleId);
		// INTEG_MODULE_FIELD_ID ties this form field to the module field, and it surfaces as
		// moduleFieldId in formFields.
		insert("Form_Component", "FORM_ID", formId, "LABEL_NAME", "Last_Name", "DISPLAY_NAME", "Last Name", "INTEG_MODULE_FIELD_ID", moduleField);
		long sectionId = insert("Application_Section", "APPLICATION_ID", app[0], "SECTION_NAME", "Integrations", "SECTION_LINK_NAME", "integrations");
		// The section entry starts with IS_HIDDEN set to false. After both toggles succeed, the
		// component and its section both read as hidden.
		insert("Section_Components", "SECTION_ID", sectionId, "PAGE_COMPONENT_ID", formId, "IS_HIDDEN", false);

		JSONObject info = tools.getIntegrationFormDatasourceInfo(formId).getJSONObject("response");
		assertEquals("leads" + s, info.getJSONObject("datasource").getString("linkName"));
		assertEquals("Last_Name", info.getJSONObject("datasourceFields").getJSONObject(String.valueOf(moduleField)).getString("apiName"));
		assertEquals(String.valueOf(moduleField), info.getJSONArray("formFields").getJSONObject(0).getString("moduleFieldId"));

		JSONObject section = tools.getIntegrationFormSectionInfo(formId).getJSONObject("response");
		assertEquals("integrations", section.getString("sectionLinkName"));
		assertTrue(section.getBoolean("isUserAddedForm"));
		assertTrue(tools.toggleSectionComponentHidden(formId));
		assertTrue(tools.toggleSectionHiddenValue(formId));
		section = tools.getIntegrationFormSectionInfo(formId).getJSONObject("response");
		assertTrue(section.getBoolean("isHiddenComponent") && section.getBoolean("isHiddenSection"));
	}

	@Test
	void notAnIntegrationFormOrNoSection() throws Exception {
		AdminTools tools = TestDb.adminTools();
		long[] app = app("app" + s);
		long plain = form(app, "plain", null);
		// An integration form with no Section_Components row, used to check the NO_SECTION_ENTRY
		// cause.
		long unsectioned = integrationForm(app, "leads", insert("Integration_Service_Module", "LINK_NAME", "m" + s));

		assertEquals("NOT_AN_INTEGRATION_FORM", tools.getIntegrationFormDatasourceInfo(plain).getString("cause"));
		assertEquals("NOT_AN_INTEGRATION_FORM", tools.getIntegrationFormSectionInfo(plain).getString("cause"));
		assertFalse(tools.toggleSectionComponentHidden(plain));
		assertFalse(tools.toggleSectionHiddenValue(plain));
		assertEquals("NO_SECTION_ENTRY", tools.getIntegrationFormSectionInfo(unsectioned).getString("cause"));
		assertFalse(tools.toggleSectionComponentHidden(unsectioned));
		// A form id with no rows at all throws MissingMetaObjectException instead of returning a
		// cause.
		assertThrows(MissingMetaObjectException.class, () -> tools.getIntegrationFormDatasourceInfo(TestDb.uniqueId()));
	}

	@Test
	void connections() throws Exception {
		AdminTools tools = TestDb.adminTools();
		long[] app = app("app" + s);
		// Stored as the connection's SHARED_BY value; fetchDevZoneConnectionReferences is queried
		// with this same id.
		long developerScope = TestDb.uniqueId();
		long[] conn = connection("conn" + s, developerScope);
		long connectionId = conn[0];
		// User 21 has no auth info and user 22 has some. getAuthInfo and executeApi both resolve
		// to user 22.
		insert("Creator_Connection_Authorization", "CONNECTION_ID", connectionId, "USER_ID", 21, "AUTH_INFO", null);
		insert("Creator_Connection_Authorization", "CONNECTION_ID", connectionId, "USER_ID", 22, "AUTH_INFO", "{\"accessToken\":\"abc\"}");
		// The app connection is marked as referenced, and component 501 of type WORKFLOW shows up
		// in the references map keyed by its id.
		insert("Application_Connection", "APPLICATION_ID", app[0], "CONNECTION_ID", connectionId, "IS_REFERENCED", true);
		insert("Connection_Component_Reference", "CONNECTION_ID", connectionId, "APPLICATION_ID", app[0], "COMPONENT_ID", 501, "COMPONENT_TYPE", "WORKFLOW");
		long moduleId = insert("Integration_Service_Module", "CONNECTION_ID", connectionId, "LINK_NAME", "leads" + s);

		JSONObject references = tools.getConnectionReferencesInfo("conn" + s);
		assertEquals("WORKFLOW", references.getJSONObject("references").getString("501"));
		assertTrue(references.getJSONObject("connectionInfo").getBoolean("isConnected"));
		assertEquals("conn" + s, tools.getConnections("crm" + s).getJSONArray("connections").getJSONObject(0).getString("linkName"));
		assertTrue(tools.getAllConnections().getJSONArray("connections").toString().contains("\"conn" + s + "\""));
		assertEquals(22L, new JSONObject(tools.getAuthInfo(connectionId).toString()).getLong("userId"));
		assertTrue(tools.getAppDS("conn" + s).toString().contains("datasource " + moduleId));

		// The stubbed call reports status 200 and echoes the request, including the payload and
		// the authorized user id. The same arguments are recorded in Stub_Calls under callId.
		JSONObject answer = tools.executeApi(connectionId, conn[1], new JSONObject().put("Last_Name", "Doe"), new JSONObject().put("trigger", "t"), 3);
		assertEquals(200, answer.getInt("status_code"));
		JSONObject data = new JSONObject(answer.getString("data"));
		assertEquals("Doe", data.getJSONObject("request").getJSONObject("payload").getString("Last_Name"));
		assertEquals(22, data.getJSONObject("request").getInt("userId"));
		assertTrue(((String) one("SELECT ARGS FROM Stub_Calls WHERE CALL_ID = ?", data.getLong("callId"))).contains("\"Last_Name\":\"Doe\""));

		ServiceModuleQuery query = new ServiceModuleQuery();
		query.setPayload(new JSONObject().put("Email", "a@b.example"));
		// The action add_record resolves to its API create_record, whose link name appears both as
		// the request module and as the recorded stub method.
		IntegResponseInfo action = tools.executeAction(query, "conn" + s, "add_record");
		assertEquals("create_record", new JSONObject(action.getData()).getJSONObject("request").getString("module"));
		assertEquals("create_record", one("SELECT METHOD FROM Stub_Calls WHERE CALL_ID = ?", new JSONObject(action.getData()).getLong("callId")));

		// Migration stores the installed app id and the original link name, which the dev zone
		// references then report.
		assertEquals("SUCCESS", tools.migrateToInstalledConnection(connectionId, app[0], "orig" + s).getString("status"));
		JSONObject devZone = tools.fetchDevZoneConnectionReferences(String.valueOf(developerScope)).getJSONArray("references").getJSONObject(0);
		assertEquals(String.valueOf(app[0]), devZone.getString("installedAppId"));
		assertEquals("orig" + s, devZone.getString("linkName"));
		// Deleting the connection removes both the connection row and its authorization rows.
		assertEquals("SUCCESS", tools.deleteConnection(connectionId).getString("status"));
		assertNull(one("SELECT CONNECTION_ID FROM Connection_Details WHERE CONNECTION_ID = ?", connectionId));
		assertNull(one("SELECT AUTHORIZATION_ID FROM Creator_Connection_Authorization WHERE CONNECTION_ID = ?", connectionId));
	}

	@Test
	void unknownOrUnusedConnections() throws Exception {
		AdminTools tools = TestDb.adminTools();
		long[] conn = connection("conn" + s, null);
		long unknown = TestDb.uniqueId();

		assertEquals("NO_CONNECTION", tools.getConnectionReferencesInfo("none" + s).getString("status"));
		// A connection that exists but has no app references reports NO_REFERENCES instead of
		// NO_CONNECTION.
		assertEquals("NO_REFERENCES", tools.getConnectionReferencesInfo("conn" + s).getString("status"));
		assertEquals(0, tools.getConnections("none" + s).getJSONArray("connections").length());
		assertEquals("FAILURE", tools.deleteConnection(unknown).getString("status"));
		assertEquals("NO_CONNECTION", tools.migrateToInstalledConnection(unknown, 1L, "x").getString("status"));
		// First nobody has authorized the connection, then the API is unknown.
		assertEquals(0, tools.executeApi(conn[0], conn[1], new JSONObject(), new JSONObject(), 1).length());
		// Authorizing the connection gets past the first check, so the unknown API id alone then
		// yields an empty result.
		insert("Creator_Connection_Authorization", "CONNECTION_ID", conn[0], "USER_ID", 5, "AUTH_INFO", "{\"accessToken\":\"a\"}");
		assertEquals(0, tools.executeApi(conn[0], unknown, new JSONObject(), new JSONObject(), 1).length());
		// A connection nobody has authorized makes getAuthInfo throw IllegalStateException.
		assertThrows(IllegalStateException.class, () -> tools.getAuthInfo(connection("idle" + s + "x", null)[0]));
	}

	/** The Zoho Checkout service and connector the system connection is made on (added once). */
	static void checkoutService() throws Exception {
		// Inserts the service and connector only when they are absent, because both system
		// connection tests call this against the same database.
		if (one("SELECT SERVICE_ID FROM Integration_Service WHERE LINK_NAME = 'zohocheckout' AND PROVISION_TYPE = 1") == null) {
			long serviceId = insert("Integration_Service", "LINK_NAME", "zohocheckout", "DISPLAY_NAME", "Zoho Checkout", "PROVISION_TYPE", 1, "CATEGORY", 1);
			insert("Integration_Connector", "SERVICE_ID", serviceId, "LINK_NAME", "zohocheckout", "DISPLAY_NAME", "Zoho Checkout");
		}
		TestDb.owner();
	}

	@Test
	void systemConnections() throws Exception {
		AdminTools tools = TestDb.adminTools();
		checkoutService();
		JSONObject params = new JSONObject().put("organization_id", "org" + s);
		// The query picks the lowest matching id among rows with link name zohocheckout_system and
		// TYPE 2, so the returned id must be the earliest such row.
		Long connectionId = tools.createAdminConnection("5001", "zohocheckout", params);
		assertEquals(connectionId, one("SELECT CONNECTION_ID FROM Connection_Details WHERE LINK_NAME = 'zohocheckout_system' AND TYPE = 2 ORDER BY CONNECTION_ID"));

		JSONObject newParams = new JSONObject().put("organization_id", "new" + s).put("country", "IN");
		// The new organization id is stored as a config param. A doOrgConfigurationChanges call
		// whose arguments contain deactivate_integration is also recorded.
		tools.doSystemIntegrationAction("zohocheckout", "updateConfigParams", newParams, true);
		assertEquals("new" + s, tools.fetchSystemConnectionDetails("zohocheckout").getJSONObject("configParams").getString("organization_id"));
		assertTrue(one("SELECT ARGS FROM Stub_Calls WHERE SERVICE = 'ZohoCheckout' AND METHOD = 'doOrgConfigurationChanges' ORDER BY CALL_ID DESC").toString()
				.contains("deactivate_integration"));

		// Writes auth info directly, so the connection reads as connected without running an
		// authorization flow.
		sql("UPDATE Creator_Connection_Authorization SET AUTH_INFO = ? WHERE CONNECTION_ID = ?", "{\"ticket\":\"1000.secret\",\"ticketType\":2,\"adminUserZUID\":\"77\"}",
				connectionId);
		JSONObject details = tools.fetchSystemConnectionDetails("zohocheckout");
		assertTrue(details.getBoolean("isConnected"));
		// The ticket comes back masked after its prefix, and the numeric ticketType comes back
		// with a label appended.
		assertEquals("1000.*****", details.getJSONObject("authDetails").getString("ticket"));
		assertEquals("2 - oauth2", details.getJSONObject("authDetails").getString("ticketType"));
		// Revoking the authorization leaves the connection disconnected with empty authDetails.
		tools.doSystemIntegrationAction("zohocheckout", "revokeAuthorization", new JSONObject(), false);
		details = tools.fetchSystemConnectionDetails("zohocheckout");
		assertFalse(details.getBoolean("isConnected"));
		assertEquals(0, details.getJSONObject("authDetails").length());
	}

	@Test
	void emptyInputsAndUnknownActions() throws Exception {
		AdminTools tools = TestDb.adminTools();
		checkoutService();
		// An empty service name, or empty config params, makes createAdminConnection return null.
		assertNull(tools.createAdminConnection("5001", "", new JSONObject().put("a", 1)));
		assertNull(tools.createAdminConnection("5001", "zohocheckout", new JSONObject()));
		assertEquals(0, tools.fetchSystemConnectionDetails("").length());
		tools.createAdminConnection("5001", "zohocheckout", new JSONObject().put("organization_id", "org" + s));
		JSONObject before = tools.fetchSystemConnectionDetails("zohocheckout");
		// An empty service name and an unknown action name both change nothing; similar() compares
		// the JSON content before and after.
		tools.doSystemIntegrationAction("", "updateConfigParams", new JSONObject().put("organization_id", "x"), false);
		tools.doSystemIntegrationAction("zohocheckout", "somethingElse", new JSONObject().put("organization_id", "x"), false);
		assertTrue(before.similar(tools.fetchSystemConnectionDetails("zohocheckout")));
	}

	@Test
	void mailSyncSwitch() throws Exception {
		AdminTools tools = TestDb.adminTools();
		// A mail link row with STATUS 1, whose mail agent key is passed on when the link is
		// removed.
		long linkId = insert("ZeptoMail_Integration", "MAIL_AGENT_KEY", "agent" + s, "STATUS", 1);

		// A status of -1 is rejected and the stored status stays 1.
		assertFalse(tools.changeZeptoMailSyncStatus(-1, true));
		assertEquals(1, one("SELECT STATUS FROM ZeptoMail_Integration WHERE INTEGRATION_ID = ?", linkId));
		assertTrue(tools.changeZeptoMailSyncStatus(2, false));
		assertEquals(2, one("SELECT STATUS FROM ZeptoMail_Integration WHERE INTEGRATION_ID = ?", linkId));
		// Status 0 deletes the row and records a delink call whose arguments are the mail agent
		// key.
		assertTrue(tools.changeZeptoMailSyncStatus(0, true));
		assertNull(one("SELECT STATUS FROM ZeptoMail_Integration WHERE INTEGRATION_ID = ?", linkId));
		assertEquals("[agent" + s + "]", one("SELECT ARGS FROM Stub_Calls WHERE SERVICE = 'ZeptoMail' AND METHOD = 'delink' ORDER BY CALL_ID DESC"));
		// No link left: neither a delink nor a status change finds one.
		assertFalse(tools.changeZeptoMailSyncStatus(0, false));
		assertFalse(tools.changeZeptoMailSyncStatus(2, false));
	}
}
