// Stand-in for the platform's WidgetsUtil: a widget's details from the Widgets table.
package com.zoho.creator.edit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class WidgetsUtil {

	/** A widget: the name of the widget app. */
	public static class WidgetInfo {

		private final String appName;

		WidgetInfo(String appName) {
			this.appName = appName;
		}

		public String getAppName() {
			return appName;
		}
	}

	public static WidgetInfo getWidgetInfo(Long widgetId) throws DataAccessException {
		Row row = DataAccess.get("Widgets", new Criteria(new Column("Widgets", "WIDGET_ID"), widgetId, 0)).getRow("Widgets");
		if (row == null) {
			throw new DataAccessException("No widget " + widgetId);
		}
		return new WidgetInfo((String) row.get("APP_NAME"));
	}
}
