// Stand-in for the platform's Service_Branding entity bean: one Service_Branding row, a service's domain settings.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Branding extends EntityBean {

	public Service_Branding(Row row) {
		super(row);
	}

	public String getSubdomain() {
		return getString("SUBDOMAIN");
	}

	public String getCustomDomain() {
		return getString("CUSTOM_DOMAIN");
	}
}
