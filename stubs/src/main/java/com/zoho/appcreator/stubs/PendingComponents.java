// Not a stand-in: keeps the edited copies of components the AI agent changes (AI_Pending_Component), per signed-in scope.
package com.zoho.appcreator.stubs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

public final class PendingComponents {

	private static final String TABLE = "AI_Pending_Component";

	private PendingComponents() {
	}

	/** Keeps the component's edited copy, in place of any earlier one. */
	public static void put(String componentType, String formLinkName, String linkName, JSONObject component) throws DataAccessException {
		DataObject dataObject = DataAccess.get(TABLE, key(componentType, formLinkName, linkName));
		Row row = dataObject.getRow(TABLE);
		if (row == null) {
			row = new Row(TABLE);
			row.set("SCOPE_ID", StubSettings.currentScopeId());
			row.set("COMPONENT_TYPE", componentType);
			row.set("FORM_LINK_NAME", formLinkName);
			row.set("LINK_NAME", linkName);
			dataObject.addRow(row);
		} else {
			dataObject.updateRow(row);
		}
		row.set("COMPONENT_JSON", component.toString());
		row.set("MODIFIED_TIME", System.currentTimeMillis());
		DataAccess.update(dataObject);
	}

	/** The edited copy, or null when there is none. */
	public static JSONObject get(String componentType, String formLinkName, String linkName) throws DataAccessException {
		Row row = DataAccess.get(TABLE, key(componentType, formLinkName, linkName)).getRow(TABLE);
		return row == null ? null : new JSONObject((String) row.get("COMPONENT_JSON"));
	}

	public static void remove(String componentType, String formLinkName, String linkName) throws DataAccessException {
		DataAccess.delete(key(componentType, formLinkName, linkName));
	}

	/** Drops every edited copy of the scope (its changes were applied). */
	public static void removeAll(long scopeId) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column(TABLE, "SCOPE_ID"), scopeId, Criteria.EQUAL));
	}

	private static Criteria key(String componentType, String formLinkName, String linkName) {
		return new Criteria(new Column(TABLE, "SCOPE_ID"), StubSettings.currentScopeId(), Criteria.EQUAL)
				.and(new Column(TABLE, "COMPONENT_TYPE"), componentType, Criteria.EQUAL)
				.and(new Column(TABLE, "FORM_LINK_NAME"), formLinkName, Criteria.EQUAL)
				.and(new Column(TABLE, "LINK_NAME"), linkName, Criteria.EQUAL);
	}
}
