// Stand-in for the platform's Profiles entity bean: one Profiles row, a profile (permission set) of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Profiles extends EntityBean {

	public Profiles(Row row) {
		super(row);
	}

	public String getName() {
		return getString("NAME");
	}
}
