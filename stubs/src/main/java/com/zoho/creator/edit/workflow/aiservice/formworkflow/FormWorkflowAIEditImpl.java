// Stand-in for the platform's pending-change store of the form workflows the AI agent edits: the latest edited copy per form and workflow.
package com.zoho.creator.edit.workflow.aiservice.formworkflow;

import com.adventnet.persistence.DataAccessException;
import com.zoho.appcreator.stubs.PendingComponents;

import org.json.JSONObject;

public class FormWorkflowAIEditImpl {

	/** Keeps the edited copy for the signed-in scope, in place of any earlier one. */
	public static void addUpdatedComponentToJSON(String formLinkName, String workflowLinkName, JSONObject formWorkflowPropObj) throws DataAccessException {
		PendingComponents.put("form_workflow", formLinkName, workflowLinkName, formWorkflowPropObj);
	}

	/** The edited copy, or null when there is none. */
	public static JSONObject getUpdatedComponent(String formLinkName, String workflowLinkName) throws DataAccessException {
		return PendingComponents.get("form_workflow", formLinkName, workflowLinkName);
	}

	/** Drops the edited copy, once the workflow is deleted. */
	public static void removeUpdatedComponent(String formLinkName, String workflowLinkName) throws DataAccessException {
		PendingComponents.remove("form_workflow", formLinkName, workflowLinkName);
	}
}
