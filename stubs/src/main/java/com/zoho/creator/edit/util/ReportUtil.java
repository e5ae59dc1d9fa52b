// Stand-in for the platform's ReportUtil: a report's properties as JSON (its AppCreator_Views row and its form).
package com.zoho.creator.edit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.ZCView;

import org.json.JSONObject;

public class ReportUtil {

	/**
	 * The report's id, link and display names; with withBaseForm, the form it is based on (its id and link name);
	 * with encodeNames, display names HTML-encoded.
	 */
	public static JSONObject getViewJSON(ZCView view, boolean withBaseForm, boolean encodeNames) throws DataAccessException {
		JSONObject json = new JSONObject();
		json.put("report_id", view.getViewId());
		json.put("link_name", view.getLinkName());
		json.put("display_name", encodeNames ? IAMEncoder.encodeHTML(view.getDisplayName()) : view.getDisplayName());
		if (withBaseForm) {
			Row viewRow = DataAccess.get("AppCreator_Views", new Criteria(new Column("AppCreator_Views", "VIEW_ID"), view.getViewId(), 0)).getRow("AppCreator_Views");
			if (viewRow == null) {
				throw new DataAccessException("No report " + view.getViewId());
			}
			Row form = DataAccess.get("Page_Component", new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), viewRow.get("FORM_ID"), 0)).getRow("Page_Component");
			json.put("based_on_form_id", viewRow.get("FORM_ID"));
			json.put("based_on_form", form == null ? JSONObject.NULL : form.get("COMPONENT_NAME"));
		}
		return json;
	}
}
