// Stand-in for the platform's integration ZohoCloudProcessor: a cloud function's files (Cloud_Function_File) and deployments, answered from the calls recorded in Stub_Calls.
package com.zoho.creator.ipaas.processor.zohocloud;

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
import com.zoho.appcreator.stubs.RecordedCalls;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ZohoCloudProcessor {

	private static final ZohoCloudProcessor INSTANCE = new ZohoCloudProcessor();

	public static ZohoCloudProcessor getInstance() {
		return INSTANCE;
	}

	/** The function's files as Zoho Cloud holds them (only the named one when a file name is given), by name. */
	public JSONObject getFunctionCode(Long functionId, String fileName) throws DataAccessException {
		CallRecorder.record("ZohoCloud", "getFunctionCode", functionId, fileName);
		SelectQuery query = new SelectQueryImpl(new Table("Cloud_Function_File"));
		query.addSelectColumn(new Column("Cloud_Function_File", "*"));
		Criteria criteria = new Criteria(new Column("Cloud_Function_File", "FUNCTION_ID"), functionId, Criteria.EQUAL);
		if (fileName != null && !fileName.isEmpty()) {
			criteria = criteria.and(new Criteria(new Column("Cloud_Function_File", "FILE_NAME"), fileName, Criteria.EQUAL, true));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("Cloud_Function_File", "FILE_NAME", true));
		JSONObject files = new JSONObject();
		Iterator<Row> rows = DataAccess.get(query).getRows("Cloud_Function_File");
		while (rows.hasNext()) {
			Row row = rows.next();
			files.put((String) row.get("FILE_NAME"), row.get("CONTENT") == null ? "" : row.get("CONTENT"));
		}
		return new JSONObject().put("functionId", String.valueOf(functionId)).put("files", files);
	}

	/** Deploys the function again with its deploy config; each deployment gives the config a new version. */
	public JSONObject updateDeployConfig(Long functionId) {
		CallRecorder.record("ZohoCloud", "updateDeployConfig", functionId);
		return showDeployConfig(functionId);
	}

	/** The function's deploy config: its version (the number of deployments) and when it was last deployed. */
	public JSONObject showDeployConfig(Long functionId) {
		List<Row> deployments = RecordedCalls.find("ZohoCloud", "updateDeployConfig", functionId);
		JSONObject config = new JSONObject();
		config.put("functionId", String.valueOf(functionId));
		config.put("deployed", !deployments.isEmpty());
		config.put("version", deployments.size());
		if (!deployments.isEmpty()) {
			config.put("lastDeployedTime", deployments.get(deployments.size() - 1).get("CREATED_TIME"));
		}
		return config;
	}
}
