// Stand-in for the platform's Service_Handler_Functions entity bean: one Service_Handler_Functions row, a handler function of a service.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Handler_Functions extends EntityBean {

	public Service_Handler_Functions(Row row) {
		super(row);
	}

	public Integer getType() {
		return getInt("TYPE");
	}
}
