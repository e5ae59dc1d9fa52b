/*
 * Backs a query analyser admin tool: it describes a form or one of its columns as JSON and runs a
 * given SelectQuery for its timing, its count or its explain plan. Form details come from
 * CPAImplUtil.MMB, and queries run through CPADataAccess on the master or slave data source the
 * caller picks.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.ds.query.SelectQuery;
import com.zoho.commons.db.rdbms.DataSource;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.enums.ExplainResultColumn;
import com.zoho.commons.db.rdbms.pojo.ExplainRow;
import com.zoho.creator.cpa.access.CPADataAccess;
import com.zoho.creator.cpa.keyconstraint.KeyConstraintUtil;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.metaobject.ZCForm;
import com.zoho.creator.metaobject.ZCFormField;
import com.zoho.creator.metaobject.keyconstraint.KeyMeta;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVisAdminToolImpl implements QueryVisAdminTool {

	@Override
	public JSONObject getQueryAnalyserFormInfo(Long formId, String tableName) throws Exception {
		JSONObject jsonObject = new JSONObject();
		if (formId != null) {
			ZCForm form = CPAImplUtil.MMB.getForm(formId);
			jsonObject.put("name", form.getDisplayName());
			jsonObject.put("appName", form.getApplication().getApplicationName());
			jsonObject.put("isKeyConstraintSynced", form.isKeyConstraintSynced());			
		}		
		jsonObject.put("recordCount", KeyConstraintUtil.getRecordCount(tableName));
		return jsonObject;
	}
	
	@Override
	public JSONObject getQueryAnalyserFormCompInfo(Long formId, String formCompName) throws Exception {
		JSONObject jsonObject = new JSONObject();
		if (formId != null) {
			ZCForm form = CPAImplUtil.MMB.getForm(formId);
			ZCFormField zcFormField = form.getFormFieldBasedOnColumnName(formCompName);
			jsonObject.put("appName", form.getApplication().getApplicationName());
			jsonObject.put("formDisplayName", form.getDisplayName());
			jsonObject.put("labelName", zcFormField.getLabelName());
			jsonObject.put("formCompId", String.valueOf(zcFormField.getFormComponentId()));
			jsonObject.put("formCompType", zcFormField.getComponentType().name());
			jsonObject.put("formCompTypeInt", zcFormField.getComponentType().getIntValue());
			jsonObject.put("columnDataType", zcFormField.getColumnDataType());
			jsonObject.put("columnName", zcFormField.getColumnName());
			JSONArray jsonArray = new JSONArray();

			// Lists every column of every driving index in one flat array without grouping by
			// index, so a column that sits in two indexes shows up twice.
			Iterator<KeyMeta> drivingIndexes = zcFormField.getDrivingIndexes();
			while (drivingIndexes.hasNext()) {
				KeyMeta keyMeta = drivingIndexes.next();
				for (Long fieldId : keyMeta.getFieldIds()) {
					jsonArray.put(form.getFormField(fieldId).getColumnName());
				}
			}
			jsonObject.put("drivingIndexes", jsonArray);
		}
		return jsonObject;
	}

	@Override
	public JSONObject queryAnalyserExecuteQuery(int action, String scopeId, boolean isDataSourceMaster, SelectQuery selectQuery) throws Exception {
		JSONObject jsonObject = new JSONObject();
		DataSource dataSource = isDataSourceMaster ? DataSource._MASTER : DataSource._SLAVE;
		switch (action) {
		case 2: // count query
		case 6: // execute query
			// timeTaken covers only getting the data set, not reading its rows. Both calls use a
			// timeout of 5L * 60 * 1000 = 300000, which is five minutes in milliseconds.
			long startTime = System.currentTimeMillis();
			try (ZCDataSet zcDataSet = CPADataAccess.getZCDataSet(selectQuery, dataSource, 5L * 60 * 1000)) {
				long timeTaken = System.currentTimeMillis() - startTime;
				jsonObject.put("timeTaken", String.valueOf(timeTaken).concat("ms"));
				if(action == 2) {
					// The count is read from the first column of the first row, so this expects
					// the query to return one count row.
					zcDataSet.next();
					jsonObject.put("count", String.valueOf(zcDataSet.getValue(1)));
				}
			}

			break;
		case 4: // explain query
			JSONArray dataWithHeaderArr = new JSONArray();
			// Puts the column header row first, so each explain row after it lines up with those
			// names.
			dataWithHeaderArr.put(ExplainResultColumn.COLUMN_NAMES_AS_JSON_ARR);
			Iterator<ExplainRow> explainRowIter= CPADataAccess.getExplainData(selectQuery, dataSource, 5L * 60 * 1000);
			while (explainRowIter.hasNext()) {
				dataWithHeaderArr.put(explainRowIter.next().toJSONArray());

			}
			// Replaces the result object, so the explain reply holds only "dataWithHeaderAry" and
			// no timing.
			jsonObject = new JSONObject().put("dataWithHeaderAry", dataWithHeaderArr);
			break;
			
		default:
			throw new Exception("Should not come here for this action: " + action);
		}
		return jsonObject;

	}

}
