// Stand-in for the platform's FieldMigration: marks apps as migrated to composite sub-fields (an Application_Properties row).
package com.zoho.creator.edit.form;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.Iterator;

public class FieldMigration {

	/** Application_Properties.PROPERTY that says an app's composite fields use sub-fields. */
	public static final int COMPOSITE_SUBFIELDS_PROPERTY = 1650;
	/** WebApplication.STATUS of a deleted app. */
	private static final int DELETED_APP_STATUS = 3;

	/** Sets the property to "true" on the named apps, or on every app; an unknown link name is an error. */
	public static void migrateCompositeSubFieldsAndEnableProperty(String[] appLinkNames, boolean migrateAllApps) throws DataAccessException {
		Criteria apps = new Criteria(new Column("WebApplication", "STATUS"), DELETED_APP_STATUS, 1);
		if (!migrateAllApps) {
			apps = apps.and(new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkNames, 8));
		}
		DataObject appsDO = DataAccess.get("WebApplication", apps);
		if (!migrateAllApps && appsDO.size("WebApplication") < appLinkNames.length) {
			throw new DataAccessException("Unknown application among " + Arrays.toString(appLinkNames));
		}
		DataObject properties = DataAccess.get("Application_Properties", new Criteria(new Column("Application_Properties", "PROPERTY"), COMPOSITE_SUBFIELDS_PROPERTY, 0));
		Iterator<Row> rows = appsDO.getRows("WebApplication");
		while (rows.hasNext()) {
			Object appId = rows.next().get("APPLICATION_ID");
			Row property = properties.getRow("Application_Properties", new Criteria(new Column("Application_Properties", "APPLICATION_ID"), appId, 0));
			if (property == null) {
				property = new Row("Application_Properties");
				property.set("APPLICATION_ID", appId);
				property.set("PROPERTY", COMPOSITE_SUBFIELDS_PROPERTY);
				properties.addRow(property);
			} else {
				properties.updateRow(property);
			}
			property.set("VALUE", "true");
		}
		DataAccess.update(properties);
	}
}
