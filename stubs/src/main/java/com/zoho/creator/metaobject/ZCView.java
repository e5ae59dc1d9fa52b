// Stand-in for the platform's ZCView meta object: a report or page of an application (a Page_Component row).
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;

public class ZCView {

	private final Row row;

	public ZCView(Row pageComponentRow) {
		this.row = pageComponentRow;
	}

	/** The report or page with that id; MissingMetaObjectException when there is none. */
	public static ZCView getView(Long viewId) {
		Row row = ZCApplication.first("Page_Component", new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), viewId, 0));
		if (row == null) {
			throw new MissingMetaObjectException("No view " + viewId);
		}
		return new ZCView(row);
	}

	public Long getViewId() {
		return (Long) row.get("PAGE_COMPONENT_ID");
	}

	public String getLinkName() {
		return (String) row.get("COMPONENT_NAME");
	}

	public String getComponentName() {
		return (String) row.get("COMPONENT_NAME");
	}

	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}

	public Long getPageId() {
		return (Long) row.get("PAGE_ID");
	}
}
