// Stand-in for the platform's ApplicationProperties: per-application numbered properties, held in Application_Properties rows.
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class ApplicationProperties {

	/** Sets the application's property to the value, adding the row when there is none (spaceId: the app's scope). */
	public static void addOrUpdateAppProperty(Long spaceId, Long appId, int property, String value) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("Application_Properties", "APPLICATION_ID"), appId, 0)
				.and(new Criteria(new Column("Application_Properties", "PROPERTY"), property, 0));
		DataObject dataObject = DataAccess.get("Application_Properties", criteria);
		Row row = dataObject.getRow("Application_Properties");
		if (row == null) {
			row = new Row("Application_Properties");
			row.set("APPLICATION_ID", appId);
			row.set("PROPERTY", property);
			row.set("VALUE", value);
			dataObject.addRow(row);
		} else {
			row.set("VALUE", value);
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
	}
}
