// Stand-in for the platform's ZCServiceLive meta object: a service's live (customer-facing) app settings (Service_Live row).
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.zoho.creator.entitymodel.EntityBean;
import com.zoho.creator.entitymodel.appcreator.Service_Live;

import java.util.List;

public class ZCServiceLive {

	private final Long serviceId;

	ZCServiceLive(Long serviceId) {
		this.serviceId = serviceId;
	}

	public Service_Live getServiceLiveEntity() {
		List<Service_Live> live = EntityBean.getEntities("Service_Live", Service_Live.class, new Criteria(new Column("Service_Live", "SERVICE_ID"), serviceId, 0));
		if (live.isEmpty()) {
			throw new IllegalArgumentException("Service " + serviceId + " has no live settings");
		}
		return live.get(0);
	}
}
