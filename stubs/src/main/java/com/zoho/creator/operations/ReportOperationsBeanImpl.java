// Stand-in for the platform's ReportOperationsBean implementation: reads a report's schema from its meta rows (AppCreator_Views).
package com.zoho.creator.operations;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCView;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ReportOperationsBeanImpl implements ReportOperationsBean {

	private static final Logger LOGGER = Logger.getLogger(ReportOperationsBeanImpl.class.getName());

	/** The report's id, link and display names and the columns of its AppCreator_Views row; also logged. */
	@Override
	public JSONObject getReportSchemaDetails(String appLinkName, String reportLinkName) throws Exception {
		ZCView view = MetaManagerBeanImpl.getInstance().getApplication(appLinkName).getView(reportLinkName);
		JSONObject details = new JSONObject();
		details.put("reportId", view.getViewId());
		details.put("reportLinkName", view.getLinkName());
		details.put("reportDisplayName", view.getDisplayName());
		Row viewRow = DataAccess.get("AppCreator_Views", new Criteria(new Column("AppCreator_Views", "VIEW_ID"), view.getViewId(), 0)).getRow("AppCreator_Views");
		if (viewRow != null) {
			JSONObject schema = new JSONObject();
			for (String column : viewRow.getColumns()) {
				schema.put(column, viewRow.get(column) == null ? JSONObject.NULL : viewRow.get(column));
			}
			details.put("schema", schema);
		}
		LOGGER.log(Level.INFO, "Report schema of {0}/{1} :: {2}", new Object[] { appLinkName, reportLinkName, details });
		return details;
	}
}
