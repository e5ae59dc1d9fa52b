// Stand-in for the platform's ZCAnalyticsReport meta object: a report of an application (a Page_Component row).
package com.zoho.creator.metaobject;

import com.adventnet.persistence.Row;

public class ZCAnalyticsReport {

	private final Row row;

	public ZCAnalyticsReport(Row pageComponentRow) {
		this.row = pageComponentRow;
	}

	public Long getReportId() {
		return (Long) row.get("PAGE_COMPONENT_ID");
	}

	public String getReportLinkName() {
		return (String) row.get("COMPONENT_NAME");
	}

	public String getReportName() {
		return (String) row.get("DISPLAY_NAME");
	}

	public Long getPageId() {
		return (Long) row.get("PAGE_ID");
	}
}
