/*
 * Tests AdminTools' section operations: adding components to sections, setting page ids, deleting
 * component links, and removing sections singly or by device config. setUp builds an app with two
 * sections, each under its own device config id, and two components of type 2. The helpers read
 * back section names in SECTION_ID order and each section's rows as "id:sequence:hidden" strings.
 * The first test runs as one sequence in which each step depends on the rows the earlier steps
 * left. The second test checks that bad input comes back as a "not successful" message carrying
 * the exception text and leaves every row as it was.
 */
package com.zoho.appcreator.admintools.bean;

import static com.zoho.appcreator.admintools.bean.TestDb.insert;
import static com.zoho.appcreator.admintools.bean.TestDb.sql;
import static com.zoho.appcreator.admintools.bean.TestDb.unique;
import static com.zoho.appcreator.admintools.bean.TestDb.uniqueId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An app's sections and the page components in them. */
class AdminToolsSectionsTest {

	private AdminTools tools;
	private long appId;
	/**
	 * More gets configId + 1, so deleteAllSections(configId + 1) can remove More alone once Home
	 * is gone.
	 */
	private long configId;
	private long home;
	private long more;
	private long orders;
	private long items;

	@BeforeEach
	void setUp() throws Exception {
		tools = TestDb.adminTools();
		appId = insert("WebApplication", "LINK_NAME", unique("w8sec"));
		configId = uniqueId();
		home = insert("Application_Section", "APPLICATION_ID", appId, "SECTION_NAME", "Home", "APP_DEVICE_CONFIG_ID", configId);
		more = insert("Application_Section", "APPLICATION_ID", appId, "SECTION_NAME", "More", "APP_DEVICE_CONFIG_ID", configId + 1);
		orders = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "orders", "COMPONENT_TYPE", 2);
		items = insert("Page_Component", "APPLICATION_ID", appId, "COMPONENT_NAME", "items", "COMPONENT_TYPE", 2);
	}

	/**
	 * Ordering by SECTION_ID gives insertion order, so the list reads Home before More.
	 */
	private List<String> sections() throws Exception {
		return sql("SELECT SECTION_NAME FROM Application_Section WHERE APPLICATION_ID = ? ORDER BY SECTION_ID", appId).stream()
				.map(r -> (String) r.get("SECTION_NAME")).collect(Collectors.toList());
	}

	/** The section's components as "page component id:sequence:hidden". */
	private List<String> components(long sectionId) throws Exception {
		// Rows are ordered by SEQUENCE_NUMBER, so the expected lists follow the sequences given to
		// addSectionCompEntry, not the component ids.
		return sql("SELECT CONCAT(PAGE_COMPONENT_ID, ':', SEQUENCE_NUMBER, ':', IS_HIDDEN) C FROM Section_Components WHERE SECTION_ID = ? ORDER BY SEQUENCE_NUMBER", sectionId)
				.stream().map(r -> (String) r.get("C")).collect(Collectors.toList());
	}

	@Test
	void managesSectionsAndTheirComponents() throws Exception {
		// Ids joined by commas with no spaces, the list format every tools method here takes.
		String both = orders + "," + items;
		assertEquals("Add Section Component Entry for Section ID (" + home + ") and for Page Components (" + both + ") is successful...",
				tools.addSectionCompEntry(String.valueOf(home), both, "5,6,7"));
		// Gives More its own link to items (sequence 1), so the pair-wise delete below has a row
		// it must not touch.
		tools.addSectionCompEntry(String.valueOf(more), String.valueOf(items), "1");
		assertEquals(List.of(orders + ":5:1", items + ":6:1"), components(home));

		assertEquals("Page ID update for Page Components (" + both + ") is successful...", tools.pageIdUpdate(both, "8801"));
		// Two rows with PAGE_ID 8801 show that both listed components were updated.
		assertEquals(2, sql("SELECT 1 FROM Page_Component WHERE APPLICATION_ID = ? AND PAGE_ID = 8801", appId).size());

		// Only the rows whose section and component are both listed go.
		tools.deleteSectionComp(home + "," + more, String.valueOf(orders));
		// Home keeps items at sequence 6; More keeps its items row because items was not in the
		// component list.
		assertEquals(List.of(items + ":6:1"), components(home));
		assertEquals(List.of(items + ":1:1"), components(more));

		assertEquals("Sections (" + home + ") has been removed successfully...", tools.deleteSections(String.valueOf(home)));
		assertEquals(List.of("More"), sections());
		// Only More has configId + 1, so after this no section of the app is left.
		assertEquals("Sections for AppDeviceConfig (" + (configId + 1) + ") has been removed successfully...", tools.deleteAllSections(configId + 1));
		assertTrue(sections().isEmpty());
	}

	@Test
	void failuresAreReportedAsText() throws Exception {
		// Too few sequence numbers: nothing is written.
		String result = tools.addSectionCompEntry(String.valueOf(home), orders + "," + items, "5");
		assertTrue(result.startsWith("Add Section Component Entry for Section ID (" + home + ") and for Page Components (" + orders + "," + items + ") is not successful..."));
		// The failure text ends with the exception that was raised, here the index past the end of
		// the one-element sequence list.
		assertTrue(result.contains("ArrayIndexOutOfBoundsException"));
		assertTrue(components(home).isEmpty());
		// An entry already there fails the write.
		tools.addSectionCompEntry(String.valueOf(home), String.valueOf(orders), "1");
		assertTrue(tools.addSectionCompEntry(String.valueOf(home), String.valueOf(orders), "2").contains("is not successful..."));
		// The first entry keeps sequence 1; the failed second write did not replace it.
		assertEquals(List.of(orders + ":1:1"), components(home));

		// "x" fails to parse as an id, and the exception class name follows "is not successful..."
		// directly in the message.
		assertTrue(tools.deleteSections(home + ", x").startsWith("Sections (" + home + ", x) removal is not successful...java.lang.NumberFormatException"));
		assertTrue(tools.deleteSectionComp("x", String.valueOf(orders)).contains("removal is not successful..."));
		// A trailing comma in the id list and a page id of "x" together produce a failure message
		// that echoes the list as given.
		assertTrue(tools.pageIdUpdate(orders + ",", "x").startsWith("Page ID update for Page Components (" + orders + ",) is not successful..."));
		// After all the failures the sections, Home's single entry and orders' null PAGE_ID are
		// unchanged.
		assertEquals(List.of("Home", "More"), sections());
		assertEquals(List.of(orders + ":1:1"), components(home));
		assertTrue(sql("SELECT 1 FROM Page_Component WHERE PAGE_COMPONENT_ID = ? AND PAGE_ID IS NULL", orders).size() == 1);
	}
}
