// Stand-in for the platform's Application_Page entity bean: one Application_Page row, a page (section) of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Application_Page extends EntityBean {

	public Application_Page(Row row) {
		super(row);
	}

	public String getPageName() {
		return getString("PAGE_NAME");
	}
}
