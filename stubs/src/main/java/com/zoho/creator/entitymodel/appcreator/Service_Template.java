// Stand-in for the platform's Service_Template entity bean: one Service_Template row, an email template of a service.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Template extends EntityBean {

	public Service_Template(Row row) {
		super(row);
	}

	public Long getServiceTemplateId() {
		return getLong("SERVICE_TEMPLATE_ID");
	}

	public String getTemplateName() {
		return getString("TEMPLATE_NAME");
	}

	public Long getCreatedDatetime() {
		return getLong("CREATED_DATETIME");
	}

	public Long getModifiedDatetime() {
		return getLong("MODIFIED_DATETIME");
	}
}
