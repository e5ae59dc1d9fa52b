// Stand-in for the platform's DeveloperUtil: the package a developer app is built into, from the Package table.
package com.zoho.creator.developer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class DeveloperUtil {

	/** The PACKAGE_ID of the app's Package row. */
	public static Long getApplicationPackageId(Long appId) throws DataAccessException {
		Row row = DataAccess.get("Package", new Criteria(new Column("Package", "APPLICATION_ID"), appId, 0)).getRow("Package");
		if (row == null) {
			throw new DataAccessException("Application " + appId + " has no package");
		}
		return (Long) row.get("PACKAGE_ID");
	}
}
