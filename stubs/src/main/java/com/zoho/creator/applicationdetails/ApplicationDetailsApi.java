// Stand-in for the platform's ApplicationDetailsApi: an application's stored details (Application_Details row).
package com.zoho.creator.applicationdetails;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class ApplicationDetailsApi {

	private final Long applicationId;

	public ApplicationDetailsApi(Long applicationId) {
		this.applicationId = applicationId;
	}

	/** Sets the application's OWNER_NAME, adding its details row when it has none. */
	public void changeOwnerName(String ownerName) throws DataAccessException {
		DataObject details = DataAccess.get("Application_Details", new Criteria(new Column("Application_Details", "APPLICATION_ID"), applicationId, 0));
		Row row = details.getRow("Application_Details");
		if (row == null) {
			row = new Row("Application_Details");
			row.set("APPLICATION_ID", applicationId);
			row.set("OWNER_NAME", ownerName);
			details.addRow(row);
		} else {
			row.set("OWNER_NAME", ownerName);
			details.updateRow(row);
		}
		DataAccess.update(details);
	}
}
