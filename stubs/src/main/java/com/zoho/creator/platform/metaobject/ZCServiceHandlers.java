// Stand-in for the platform's ZCServiceHandlers meta object: a service's handler functions (Service_Handler_Functions rows).
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.zoho.creator.entitymodel.EntityBean;
import com.zoho.creator.entitymodel.appcreator.Service_Handler_Functions;

import java.util.List;

public class ZCServiceHandlers {

	private final Long serviceId;

	ZCServiceHandlers(Long serviceId) {
		this.serviceId = serviceId;
	}

	/** The service's handler that runs that function. */
	public Service_Handler_Functions getServiceHandlerFunctionByFunctionId(Long functionId) {
		List<Service_Handler_Functions> handlers = EntityBean.getEntities("Service_Handler_Functions", Service_Handler_Functions.class,
				new Criteria(new Column("Service_Handler_Functions", "SERVICE_ID"), serviceId, 0)
						.and(new Criteria(new Column("Service_Handler_Functions", "FUNCTION_ID"), functionId, 0)));
		if (handlers.isEmpty()) {
			throw new IllegalArgumentException("Service " + serviceId + " has no handler for function " + functionId);
		}
		return handlers.get(0);
	}
}
