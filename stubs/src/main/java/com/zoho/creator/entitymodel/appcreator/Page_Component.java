// Stand-in for the platform's Page_Component entity bean: one Page_Component row, a component on a page.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Page_Component extends EntityBean {

	public Page_Component(Row row) {
		super(row);
	}

	public String getComponentName() {
		return getString("COMPONENT_NAME");
	}

	public String getDisplayName() {
		return getString("DISPLAY_NAME");
	}
}
