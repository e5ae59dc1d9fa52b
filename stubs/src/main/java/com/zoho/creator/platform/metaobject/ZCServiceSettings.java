// Stand-in for the platform's ZCServiceSettings meta object: a service's settings, such as its branding (Service_Branding row).
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class ZCServiceSettings {

	/** A service's branding: the subdomain and custom domain it is served on. */
	public static class ServiceBranding extends EntityBean {

		public ServiceBranding(Row row) {
			super(row);
		}

		public String getSubdomain() {
			return (String) get("SUBDOMAIN");
		}

		public String getCustomDomain() {
			return (String) get("CUSTOM_DOMAIN");
		}
	}

	private final Long serviceId;
	/** The branding row as it was when the service's meta was loaded (null: none), as the platform's cached meta holds it. */
	private final Row row;

	ZCServiceSettings(Long serviceId) throws DataAccessException {
		this.serviceId = serviceId;
		this.row = DataAccess.get("Service_Branding", new Criteria(new Column("Service_Branding", "SERVICE_ID"), serviceId, 0)).getRow("Service_Branding");
	}

	public ServiceBranding getServiceBrandingEntity() throws DataAccessException {
		if (row == null) {
			throw new DataAccessException("Service " + serviceId + " has no branding");
		}
		return new ServiceBranding(row);
	}
}
