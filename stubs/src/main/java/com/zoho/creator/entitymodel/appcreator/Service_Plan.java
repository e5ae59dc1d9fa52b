// Stand-in for the platform's Service_Plan entity bean: one Service_Plan row, a plan of a service.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Plan extends EntityBean {

	public Service_Plan(Row row) {
		super(row);
	}

	public Long getServicePlanId() {
		return getLong("SERVICE_PLAN_ID");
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
