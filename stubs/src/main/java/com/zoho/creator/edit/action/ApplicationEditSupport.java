// Stand-in for the platform's ApplicationEditSupport: grants or revokes support's edit access to an app (App_Edit_Support rows).
package com.zoho.creator.edit.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class ApplicationEditSupport {

	/** "grant" adds the app's App_Edit_Support row, "revoke" removes it. */
	public static void appEditSupport(String spaceId, String action, Long appId) throws DataAccessException {
		Criteria ofApp = new Criteria(new Column("App_Edit_Support", "APPLICATION_ID"), appId, 0);
		if ("revoke".equals(action)) {
			DataAccess.delete(ofApp);
		} else if ("grant".equals(action)) {
			if (DataAccess.get("App_Edit_Support", ofApp).isEmpty()) {
				Row row = new Row("App_Edit_Support");
				row.set("APPLICATION_ID", appId);
				row.set("SPACE_ID", Long.valueOf(spaceId));
				row.set("GRANTED_TIME", System.currentTimeMillis());
				DataObject dataObject = DataAccess.constructDataObject();
				dataObject.addRow(row);
				DataAccess.update(dataObject);
			}
		} else {
			throw new IllegalArgumentException("Unknown edit support action " + action);
		}
	}
}
