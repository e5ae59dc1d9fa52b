// Stand-in for the platform's Service_Live entity bean: one Service_Live row, a service's live app settings.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Live extends EntityBean {

	public Service_Live(Row row) {
		super(row);
	}

	public String getLiveAppName() {
		return getString("LIVE_APP_NAME");
	}
}
