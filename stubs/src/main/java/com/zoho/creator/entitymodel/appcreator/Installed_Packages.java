// Stand-in for the platform's Installed_Packages entity bean: one Installed_Packages row, a package version installed in an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Installed_Packages extends EntityBean {

	public Installed_Packages(Row row) {
		super(row);
	}

	public Long getPackageId() {
		return getLong("PACKAGE_ID");
	}

	public Long getPackageVersionId() {
		return getLong("PACKAGE_VERSION_ID");
	}
}
