// Stand-in for the platform's ZCServiceTemplates meta object: a service's e-mail templates (Service_Template rows).
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.zoho.creator.entitymodel.EntityBean;
import com.zoho.creator.entitymodel.appcreator.Service_Template;

import java.util.List;

public class ZCServiceTemplates {

	private final Long serviceId;

	ZCServiceTemplates(Long serviceId) {
		this.serviceId = serviceId;
	}

	/** The service's template with that link name. */
	public Service_Template getServiceTemplate(String linkName) {
		return one(new Criteria(new Column("Service_Template", "LINK_NAME"), linkName, 0), linkName);
	}

	/** The service's template with that id. */
	public Service_Template getServiceTemplate(Long templateId) {
		return one(new Criteria(new Column("Service_Template", "SERVICE_TEMPLATE_ID"), templateId, 0), templateId);
	}

	private Service_Template one(Criteria criteria, Object key) {
		List<Service_Template> templates = EntityBean.getEntities("Service_Template", Service_Template.class,
				new Criteria(new Column("Service_Template", "SERVICE_ID"), serviceId, 0).and(criteria));
		if (templates.isEmpty()) {
			throw new IllegalArgumentException("Service " + serviceId + " has no template " + key);
		}
		return templates.get(0);
	}
}
