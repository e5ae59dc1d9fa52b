// Stand-in for the platform's OrgUtil: the org-level owner of each application, held in Org_App_Owner rows.
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class OrgUtil {

	/** Makes the user (MyUsers USER_ID) the application's owner. */
	public static void addOrUpdateOrgAppOwner(Long appId, Long userId) throws DataAccessException {
		DataObject dataObject = DataAccess.get("Org_App_Owner", new Criteria(new Column("Org_App_Owner", "APPLICATION_ID"), appId, 0));
		Row row = dataObject.getRow("Org_App_Owner");
		if (row == null) {
			row = new Row("Org_App_Owner");
			row.set("APPLICATION_ID", appId);
			row.set("OWNER_USER_ID", userId);
			dataObject.addRow(row);
		} else {
			row.set("OWNER_USER_ID", userId);
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
	}
}
