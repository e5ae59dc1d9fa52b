// Stand-in for the platform's ReportOperationsBean: operations on an app's reports (bean "ReportOperationsBean").
package com.zoho.creator.operations;

import org.json.JSONObject;

public interface ReportOperationsBean {

	/** The report's schema: its id, names, and the form and table it reads. */
	JSONObject getReportSchemaDetails(String appLinkName, String reportLinkName) throws Exception;
}
