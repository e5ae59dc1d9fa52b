// Stand-in for the platform's ApplicationUtil: renames an app (its WebApplication row).
package com.zoho.creator.edit.application;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class ApplicationUtil {

	/** WebApplication.STATUS of a deleted app. */
	private static final int DELETED_APP_STATUS = 3;

	/**
	 * Sets the app's link name (isLinkName) or display name and says what was done. A link name another app of the
	 * space already has is refused.
	 */
	public static String renameapplication(Long spaceId, Long appId, String newName, boolean isLinkName) throws DataAccessException {
		if (newName == null || newName.trim().isEmpty()) {
			return "Application name cannot be empty";
		}
		DataObject dataObject = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
		Row app = dataObject.getRow("WebApplication");
		if (app == null) {
			return "Application " + appId + " does not exist";
		}
		String column = isLinkName ? "LINK_NAME" : "APPLICATION_NAME";
		if (isLinkName) {
			Criteria sameLinkName = new Criteria(new Column("WebApplication", "LINK_NAME"), newName, 0)
					.and(new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 1))
					.and(new Criteria(new Column("WebApplication", "STATUS"), DELETED_APP_STATUS, 1));
			if (!DataAccess.get("WebApplication", sameLinkName).isEmpty()) {
				return "An application with the link name " + newName + " already exists";
			}
		}
		Object oldName = app.get(column);
		app.set(column, newName);
		dataObject.updateRow(app);
		DataAccess.update(dataObject);
		return "Application " + (isLinkName ? "link name" : "name") + " changed from " + oldName + " to " + newName;
	}
}
