// Stand-in for the platform's integration-engine ZCDataSource: a connection's data source module (Integration_Service_Module) and its fields.
package com.zoho.creator.iengine.dao.datasource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dto.ModuleFieldInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZCDataSource {

	private final Row row;

	public ZCDataSource(Row row) {
		this.row = row;
	}

	/** The data source of that service module id, or null when there is none. */
	public static ZCDataSource getInstance(Long serviceModuleId) throws DataAccessException {
		Row row = DataAccess.get("Integration_Service_Module", new Criteria(new Column("Integration_Service_Module", "SERVICE_MODULE_ID"), serviceModuleId, Criteria.EQUAL))
				.getRow("Integration_Service_Module");
		return row == null ? null : new ZCDataSource(row);
	}

	public Long getModuleId() {
		return ((Number) row.get("SERVICE_MODULE_ID")).longValue();
	}

	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}

	public String getLinkName() {
		return (String) row.get("LINK_NAME");
	}

	public JSONObject getJSON() {
		JSONObject json = new JSONObject();
		json.put("id", String.valueOf(getModuleId()));
		json.put("linkName", getLinkName());
		json.put("displayName", getDisplayName());
		json.put("moduleApiName", row.get("MODULE_API_NAME"));
		json.put("connectionId", row.get("CONNECTION_ID") == null ? null : String.valueOf(row.get("CONNECTION_ID")));
		return json;
	}

	/** The module's fields by id; with field ids given, only those. */
	public List<ModuleFieldInfo> getFieldsDto(List<Long> fieldIds) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Integration_Module_Field"));
		query.addSelectColumn(new Column("Integration_Module_Field", "*"));
		Criteria criteria = new Criteria(new Column("Integration_Module_Field", "SERVICE_MODULE_ID"), getModuleId(), Criteria.EQUAL);
		if (fieldIds != null) {
			criteria = criteria.and(new Criteria(new Column("Integration_Module_Field", "MODULE_FIELD_ID"), fieldIds, Criteria.IN));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("Integration_Module_Field", "MODULE_FIELD_ID", true));
		List<ModuleFieldInfo> fields = new ArrayList<>();
		for (Row field : ConnectionStore.rows(DataAccess.get(query), "Integration_Module_Field")) {
			fields.add(new ModuleFieldInfo(field));
		}
		return fields;
	}
}
