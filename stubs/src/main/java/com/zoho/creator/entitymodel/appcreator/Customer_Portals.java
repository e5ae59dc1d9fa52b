// Stand-in for the platform's Customer_Portals entity bean: one Customer_Portals row, an app's customer portal.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Customer_Portals extends EntityBean {

	public Customer_Portals(Row row) {
		super(row);
	}

	public Long getPortalId() {
		return getLong("PORTAL_ID");
	}

	public Long getIamPortalId() {
		return getLong("IAM_PORTAL_ID");
	}

	public Long getAdministrator() {
		return getLong("ADMINISTRATOR");
	}

	public String getFromEmail() {
		return getString("FROM_EMAIL");
	}
}
