// Stand-in for the platform's integration-engine ModuleFieldInfo: one field of a data source module, an Integration_Module_Field row.
package com.zoho.creator.iengine.dto;

import com.adventnet.persistence.Row;

import org.json.JSONObject;

public class ModuleFieldInfo {

	private final Row row;

	public ModuleFieldInfo(Row row) {
		this.row = row;
	}

	public Long getId() {
		return ((Number) row.get("MODULE_FIELD_ID")).longValue();
	}

	public JSONObject getJSON() {
		JSONObject json = new JSONObject();
		json.put("id", String.valueOf(getId()));
		json.put("apiName", row.get("API_NAME"));
		json.put("displayName", row.get("DISPLAY_NAME"));
		json.put("dataType", row.get("DATA_TYPE"));
		return json;
	}
}
