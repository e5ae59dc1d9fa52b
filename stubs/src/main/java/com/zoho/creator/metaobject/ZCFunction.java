// Stand-in for the platform's function meta object: one Deluge function of an application (Application_Functions row and its arguments).
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.workengine.Template_Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZCFunction {

	private final Row row;
	private final boolean withArguments;

	public ZCFunction(Row functionRow, boolean withArguments) {
		this.row = functionRow;
		this.withArguments = withArguments;
	}

	/** The function with that id; MissingMetaObjectException when there is none. */
	public static ZCFunction getFunction(Long functionId, boolean withArguments) {
		Row row = ZCApplication.first("Application_Functions", new Criteria(new Column("Application_Functions", "FUNCTION_ID"), functionId, 0));
		if (row == null) {
			throw new MissingMetaObjectException("No function " + functionId);
		}
		return new ZCFunction(row, withArguments);
	}

	/**
	 * The function as a map: FUNCTION_NAME, NAMESPACE, WORKFLOW_ID (the function's id), APPLICATION_ID, RETURN_TYPE,
	 * DESCRIPTION and, when read with its arguments, ARGUMENT_ITER (its Template_Data rows in sequence order).
	 */
	public Map<String, Object> getZCFunctionMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("FUNCTION_NAME", row.get("FUNCTION_NAME"));
		map.put("NAMESPACE", row.get("NAMESPACE"));
		map.put("WORKFLOW_ID", row.get("FUNCTION_ID"));
		map.put("APPLICATION_ID", row.get("APPLICATION_ID"));
		map.put("RETURN_TYPE", row.get("RETURN_TYPE"));
		map.put("DESCRIPTION", row.get("DESCRIPTION"));
		if (withArguments) {
			SelectQuery query = new SelectQueryImpl(new Table("Template_Data"));
			query.addSelectColumn(new Column("Template_Data", "*"));
			query.setCriteria(new Criteria(new Column("Template_Data", "WORKFLOW_ID"), row.get("FUNCTION_ID"), 0));
			query.addSortColumn(new SortColumn("Template_Data", "SEQUENCE_NUMBER", true));
			List<Template_Data> arguments = new ArrayList<>();
			for (Row argument : ZCApplication.rows(query, "Template_Data")) {
				arguments.add(new Template_Data(argument));
			}
			map.put("ARGUMENT_ITER", arguments.iterator());
		}
		return map;
	}
}
