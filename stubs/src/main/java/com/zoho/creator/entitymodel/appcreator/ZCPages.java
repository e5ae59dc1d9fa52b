// Stand-in for the platform's ZCPages entity bean: one ZCPages row, a page of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class ZCPages extends EntityBean {

	public ZCPages(Row row) {
		super(row);
	}

	public Long getZcpagesId() {
		return getLong("ZCPAGES_ID");
	}

	/** The page's Page_Component row (ZCPAGES_ID is its PAGE_COMPONENT_ID). */
	public Page_Component getZcpagesIdBean() {
		return getReferencedEntity("ZCPAGES_ID", "Page_Component", "PAGE_COMPONENT_ID", Page_Component.class);
	}
}
