// Stand-in for the platform's ZCService meta object: a platform service of an app (its Platform_Service row) and its parts.
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class ZCService {

	private final Long serviceId;
	private final boolean zohoService;
	private final ZCServiceSettings settings;

	private ZCService(Long serviceId, boolean zohoService) throws DataAccessException {
		this.serviceId = serviceId;
		this.zohoService = zohoService;
		this.settings = new ZCServiceSettings(serviceId);
	}

	/** The service of the app, from its Platform_Service row; an app without one is an error. */
	public static ZCService getServiceOfApplication(Long applicationId) throws DataAccessException {
		Row row = DataAccess.get("Platform_Service", new Criteria(new Column("Platform_Service", "APPLICATION_ID"), applicationId, 0)).getRow("Platform_Service");
		if (row == null) {
			throw new DataAccessException("Application " + applicationId + " has no service");
		}
		Object zohoService = row.get("IS_ZOHO_SERVICE");
		return new ZCService((Long) row.get("SERVICE_ID"), zohoService instanceof Boolean ? (Boolean) zohoService : ((Number) zohoService).intValue() != 0);
	}

	public Long getServiceId() {
		return serviceId;
	}

	/** Whether the service is one of Zoho's own (Platform_Service.IS_ZOHO_SERVICE). */
	public boolean isZohoService() {
		return zohoService;
	}

	public ZCServiceTemplates getZCServiceTemplates() {
		return new ZCServiceTemplates(serviceId);
	}

	public ZCServiceHandlers getZCServiceHandlers() {
		return new ZCServiceHandlers(serviceId);
	}

	public ZCServiceLive getZCServiceLive() {
		return new ZCServiceLive(serviceId);
	}

	public ZCServiceApproval getZCServiceApproval() {
		return new ZCServiceApproval(serviceId);
	}

	public ZCServiceSettings getZCServiceSettings() {
		return settings;
	}
}
