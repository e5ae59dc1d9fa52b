// Stand-in for the platform's pending-change store of the blueprints the AI agent edits: the latest edited copy per form and blueprint.
package com.zoho.creator.edit.workflow.aiservice.blueprint;

import com.adventnet.persistence.DataAccessException;
import com.zoho.appcreator.stubs.PendingComponents;

import org.json.JSONObject;

public class BlueprintAIEditImpl {

	/** Keeps the edited copy for the signed-in scope, in place of any earlier one. */
	public static void addUpdatedComponentToJSON(String formLinkName, String blueprintLinkName, JSONObject blueprintPropObj) throws DataAccessException {
		PendingComponents.put("blueprint", formLinkName, blueprintLinkName, blueprintPropObj);
	}

	/** The edited copy, or null when there is none. */
	public static JSONObject getUpdatedComponent(String formLinkName, String blueprintLinkName) throws DataAccessException {
		return PendingComponents.get("blueprint", formLinkName, blueprintLinkName);
	}

	/** Drops the edited copy, once the blueprint is deleted. */
	public static void removeUpdatedComponent(String formLinkName, String blueprintLinkName) throws DataAccessException {
		PendingComponents.remove("blueprint", formLinkName, blueprintLinkName);
	}
}
