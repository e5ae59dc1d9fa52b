// Stand-in for the platform's ZCServiceApproval meta object: a service's versions sent for approval (Service_Approval rows).
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.zoho.creator.entitymodel.EntityBean;
import com.zoho.creator.service.util.ServiceCreatorUtils;

import java.util.Iterator;

public class ZCServiceApproval {

	private final Long serviceId;

	ZCServiceApproval(Long serviceId) {
		this.serviceId = serviceId;
	}

	/** The service's Service_Approval rows in that status. */
	public Iterator<EntityBean> getServiceApprovalEntities(ServiceCreatorUtils.ServiceStatus status) {
		return EntityBean.getEntities("Service_Approval", EntityBean.class, new Criteria(new Column("Service_Approval", "SERVICE_ID"), serviceId, 0)
				.and(new Criteria(new Column("Service_Approval", "STATUS"), status.getIntValue(), 0))).iterator();
	}
}
