// Stand-in for the platform's WorkflowUtil: link names of an app's workflows (App_Workflows rows).
package com.zoho.creator.edit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WorkflowUtil {

	/** Gives the app's workflow a new link name; one the app's other workflows use is refused. */
	public static void workflowLinNameUpdate(Long appId, Long workflowId, String newLinkName) throws DataAccessException {
		if (newLinkName == null || newLinkName.trim().isEmpty()) {
			throw new IllegalArgumentException("Invalid workflow link name " + newLinkName);
		}
		DataObject dataObject = DataAccess.get("App_Workflows", new Criteria(new Column("App_Workflows", "APPLICATION_ID"), appId, 0));
		Row workflow = dataObject.getRow("App_Workflows", new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, 0));
		if (workflow == null) {
			throw new DataAccessException("Application " + appId + " has no workflow " + workflowId);
		}
		Row sameName = dataObject.getRow("App_Workflows", new Criteria(new Column("App_Workflows", "LINK_NAME"), newLinkName, 0)
				.and(new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, 1)));
		if (sameName != null) {
			throw new IllegalArgumentException("The application already has a workflow " + newLinkName);
		}
		workflow.set("LINK_NAME", newLinkName);
		dataObject.updateRow(workflow);
		DataAccess.update(dataObject);
	}

	/**
	 * Gives every workflow of the app that has no link name (a hidden one) a link name made from its name (letters,
	 * digits and "_"), unique in the app.
	 */
	public static void migrateHiddenLinkName(Long appId) throws DataAccessException {
		DataObject dataObject = DataAccess.get("App_Workflows", new Criteria(new Column("App_Workflows", "APPLICATION_ID"), appId, 0));
		dataObject.sortRows("App_Workflows", new SortColumn[] { new SortColumn(new Column("App_Workflows", "WORKFLOW_ID"), true) });
		Set<String> used = new HashSet<>();
		Iterator<Row> rows = dataObject.getRows("App_Workflows");
		while (rows.hasNext()) {
			Object linkName = rows.next().get("LINK_NAME");
			if (linkName != null && !linkName.toString().trim().isEmpty()) {
				used.add(linkName.toString().toLowerCase());
			}
		}
		rows = dataObject.getRows("App_Workflows");
		while (rows.hasNext()) {
			Row workflow = rows.next();
			Object linkName = workflow.get("LINK_NAME");
			if (linkName == null || linkName.toString().trim().isEmpty()) {
				String base = String.valueOf(workflow.get("NAME") == null ? "Workflow" : workflow.get("NAME")).trim().replaceAll("[^A-Za-z0-9_]", "_");
				if (base.isEmpty() || !Character.isLetter(base.charAt(0))) {
					base = "Workflow_" + base;
				}
				String candidate = base;
				for (int i = 1; used.contains(candidate.toLowerCase()); i++) {
					candidate = base + "_" + i;
				}
				used.add(candidate.toLowerCase());
				workflow.set("LINK_NAME", candidate);
				dataObject.updateRow(workflow);
			}
		}
		DataAccess.update(dataObject);
	}
}
