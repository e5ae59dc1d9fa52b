// Stand-in for the platform's Service_Limit entity bean: one Service_Limit row, a limit of a service plan.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Limit extends EntityBean {

	public Service_Limit(Row row) {
		super(row);
	}

	public Long getServiceLimitId() {
		return getLong("SERVICE_LIMIT_ID");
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
