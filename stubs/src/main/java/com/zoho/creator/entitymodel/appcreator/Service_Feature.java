// Stand-in for the platform's Service_Feature entity bean: one Service_Feature row, a feature of a service plan.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Feature extends EntityBean {

	public Service_Feature(Row row) {
		super(row);
	}

	public Long getServiceFeatureId() {
		return getLong("SERVICE_FEATURE_ID");
	}

	public String getName() {
		return getString("NAME");
	}

	public Long getCreatedDatetime() {
		return getLong("CREATED_DATETIME");
	}

	public Long getModifiedDatetime() {
		return getLong("MODIFIED_DATETIME");
	}
}
