// Stand-in for the platform's ExplainRow: one row of an EXPLAIN result.
package com.zoho.commons.db.rdbms.pojo;

import com.zoho.commons.db.rdbms.enums.ExplainResultColumn;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExplainRow {

	private final Map<ExplainResultColumn, Object> values = new EnumMap<>(ExplainResultColumn.class);

	public void setValue(ExplainResultColumn column, Object value) {
		values.put(column, value);
	}

	/** The values in header order; a missing value is JSON null. */
	public JSONArray toJSONArray() {
		JSONArray array = new JSONArray();
		for (ExplainResultColumn column : ExplainResultColumn.values()) {
			Object value = values.get(column);
			array.put(value == null ? JSONObject.NULL : value);
		}
		return array;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
