// Stand-in for the platform's Package entity bean: one Package row, a package made from an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Package extends EntityBean {

	public Package(Row row) {
		super(row);
	}

	public Long getPackageId() {
		return getLong("PACKAGE_ID");
	}
}
