// Stand-in for the platform's Package_Components entity bean: one Package_Components row, a component of a package.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

import java.sql.Timestamp;

public class Package_Components extends EntityBean {

	public Package_Components(Row row) {
		super(row);
	}

	public Integer getStatus() {
		return getInt("STATUS");
	}

	public Timestamp getAddedDate() {
		return getRow().getTimestamp("ADDED_DATE");
	}
}
