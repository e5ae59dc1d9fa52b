// Stand-in for the platform's Package_Versions entity bean: one Package_Versions row, a version of a package.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Package_Versions extends EntityBean {

	public Package_Versions(Row row) {
		super(row);
	}

	public String getVersion() {
		return getString("VERSION");
	}

	public String getFilePath() {
		return getString("FILE_PATH");
	}
}
