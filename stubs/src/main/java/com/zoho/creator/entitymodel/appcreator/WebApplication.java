// Stand-in for the platform's WebApplication entity bean: one WebApplication row, an application.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class WebApplication extends EntityBean {

	public WebApplication(Row row) {
		super(row);
	}

	public Long getApplicationId() {
		return getLong("APPLICATION_ID");
	}

	public String getApplicationName() {
		return getString("APPLICATION_NAME");
	}

	public String getLinkName() {
		return getString("LINK_NAME");
	}

	public Integer getAppType() {
		return getInt("APP_TYPE");
	}

	public Integer getService() {
		return getInt("SERVICE");
	}
}
