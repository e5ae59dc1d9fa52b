// Stand-in for the platform's integration-engine Zoho Flow action integrator: asks Zoho Flow for an action config's fields (the call is recorded in Stub_Calls).
package com.zoho.creator.iengine.integrator.zohoflow;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;
import com.zoho.creator.iengine.dto.IntegResponseInfo;
import com.zoho.creator.iengine.dto.ModuleFieldInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActionIntegrator {

	private final Long userId;

	private ServiceActionIntegrator(Long userId) {
		this.userId = userId;
	}

	/** The integrator acting for the user (null: for the admin user). */
	public static ServiceActionIntegrator getInstance(Long userId) {
		return new ServiceActionIntegrator(userId);
	}

	/**
	 * The fields of the action config, as the admin user sees them: Zoho Flow answers with the config, the id of the
	 * recorded call and the fields of the data source modules whose operations use that config
	 * (Integration_Service_Module_Operation.ACTION_CONFIG_REF_ID); a config no operation uses is not found (404).
	 */
	public IntegResponseInfo fetchActionFieldsBasedOnAdminUser(String configId) throws DataAccessException {
		long callId = CallRecorder.record("ZohoFlow", "fetchActionFields", configId, userId);
		List<Row> operations = List.of();
		if (configId != null && configId.matches("\\d{1,18}")) {
			SelectQuery query = new SelectQueryImpl(new Table("Integration_Service_Module_Operation"));
			query.addSelectColumn(new Column("Integration_Service_Module_Operation", "*"));
			query.setCriteria(new Criteria(new Column("Integration_Service_Module_Operation", "ACTION_CONFIG_REF_ID"), Long.valueOf(configId), Criteria.EQUAL));
			query.addSortColumn(new SortColumn("Integration_Service_Module_Operation", "MODULE_OPERATION_ID", true));
			operations = ConnectionStore.rows(DataAccess.get(query), "Integration_Service_Module_Operation");
		}
		JSONArray fields = new JSONArray();
		for (Row operation : operations) {
			ZCDataSource module = operation.get("SERVICE_MODULE_ID") == null ? null : ZCDataSource.getInstance(((Number) operation.get("SERVICE_MODULE_ID")).longValue());
			if (module != null) {
				for (ModuleFieldInfo field : module.getFieldsDto(null)) {
					fields.put(field.getJSON().put("module", module.getLinkName()));
				}
			}
		}
		JSONObject answer = new JSONObject().put("configId", configId).put("callId", callId);
		if (operations.isEmpty()) {
			answer.put("error", "No action config " + configId);
		} else {
			answer.put("fields", fields);
		}
		String data = answer.toString();
		return new IntegResponseInfo(operations.isEmpty() ? 404 : 200, data, new JSONObject().put("X-Call-Id", String.valueOf(callId)), data, new JSONObject());
	}
}
