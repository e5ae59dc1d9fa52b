// Stand-in for the platform's ZCServicePlan meta object: a service's plans, features and limits (Service_Plan, Service_Feature, Service_Limit rows).
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.zoho.creator.entitymodel.EntityBean;
import com.zoho.creator.entitymodel.appcreator.Service_Feature;
import com.zoho.creator.entitymodel.appcreator.Service_Limit;
import com.zoho.creator.entitymodel.appcreator.Service_Plan;

import java.util.List;

public class ZCServicePlan {

	private final Long serviceId;

	public ZCServicePlan(Long serviceId) {
		this.serviceId = serviceId;
	}

	public Service_Plan getServicePlan(String linkName) {
		return one("Service_Plan", Service_Plan.class, "LINK_NAME", linkName);
	}

	public Service_Plan getServicePlan(Long servicePlanId) {
		return one("Service_Plan", Service_Plan.class, "SERVICE_PLAN_ID", servicePlanId);
	}

	public Service_Feature getServiceFeature(String linkName) {
		return one("Service_Feature", Service_Feature.class, "LINK_NAME", linkName);
	}

	public Service_Feature getServiceFeature(Long serviceFeatureId) {
		return one("Service_Feature", Service_Feature.class, "SERVICE_FEATURE_ID", serviceFeatureId);
	}

	public Service_Limit getServiceLimit(String linkName) {
		return one("Service_Limit", Service_Limit.class, "LINK_NAME", linkName);
	}

	public Service_Limit getServiceLimit(Long serviceLimitId) {
		return one("Service_Limit", Service_Limit.class, "SERVICE_LIMIT_ID", serviceLimitId);
	}

	private <T extends EntityBean> T one(String tableName, Class<T> type, String column, Object value) {
		List<T> beans = EntityBean.getEntities(tableName, type, new Criteria(new Column(tableName, "SERVICE_ID"), serviceId, 0)
				.and(new Criteria(new Column(tableName, column), value, 0)));
		if (beans.isEmpty()) {
			throw new IllegalArgumentException("Service " + serviceId + " has no " + tableName + " " + value);
		}
		return beans.get(0);
	}
}
