/*
 * Implements the query analyser admin tool. The two info methods read form metadata through
 * CPAImplUtil.MMB and return flat JSON. queryAnalyserExecuteQuery runs a caller-built SelectQuery
 * against the master or slave data source, chosen by a flag. It returns timing, a count or explain
 * rows, depending on the action code.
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
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.metaobject.keyconstraint.KeyMeta;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVisAdminToolImpl implements QueryVisAdminTool{

	/**
	 * recordCount is always filled from tableName, even when formId is null and the form fields
	 * are left out.
	 */
	public JSONObject getQueryAnalyserFormInfo(Long formId, String tableName) throws Exception{
		JSONObject jsonObject = new JSONObject();
		if (formId != null) {
			ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
			jsonObject.put("name",form.getDisplayName());
			jsonObject.put("appName",form.getApplication().getApplicationName());
			jsonObject.put("isKeyConstraintSynced",form.isKeyConstraintSynced());
		}
		jsonObject.put("recordCount", KeyConstraintUtil.getRecordCount(tableName));
		return jsonObject;
	}

	/**
	 * formCompName is looked up as a column name, not as a label; a null formId gives an empty
	 * object.
	 */
	public JSONObject getQueryAnalyserFormCompInfo(Long formId, String formCompName) throws Exception{
		JSONObject jsonObject = new JSONObject();
		if(formId!=null) {
			ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
			ZCFormField zcFormField = form.getFormFieldBasedOnColumnName(formCompName);
			jsonObject.put("appName",form.getApplication().getApplicationName());
			jsonObject.put("formDisplayName",form.getDisplayName());
			jsonObject.put("labelName",zcFormField.getLabelName());
			jsonObject.put("formCompId",String.valueOf(zcFormField.getFormComponentId()));
			jsonObject.put("formCompType",zcFormField.getComponentType().name());
			jsonObject.put("formCompTypeInt",zcFormField.getComponentType().getIntValue());
			jsonObject.put("columnDataType",zcFormField.getColumnDataType());
			jsonObject.put("columnName",zcFormField.getColumnName());
			JSONArray jsonArray = new JSONArray();
			// Every field of every driving index is added as a column name, so a column shared by
			// two indexes appears twice, and the field itself appears once per index.
			Iterator<KeyMeta> drivingIndexes = zcFormField.getDrivingIndexes();
			while (drivingIndexes.hasNext()) {
				KeyMeta keyMeta = (KeyMeta) drivingIndexes.next();
				for (Long fieldId : keyMeta.getFieldIds()) {
					jsonArray.put(form.getFormField(fieldId).getColumnName());
				}

			}
			jsonObject.put("drivingIndexes", jsonArray);

		}
		return jsonObject;
	}

	public JSONObject queryAnalyserExecuteQuery(int action, String scopeId, boolean isDataSourceMaster, SelectQuery sq) throws Exception{
		JSONObject jsonObject = new JSONObject();

		// isDataSourceMaster true reads from the master; false reads from the slave.
		DataSource dataSource = isDataSourceMaster ? DataSource._MASTER : DataSource._SLAVE;

		switch (action) {

			case 2: 
			case 6: {
				// The timing covers only the call that returns the data set; rows that are read
				// afterwards are not counted.
				long startTime = System.currentTimeMillis();

				try(ZCDataSet zcDataSet = CPADataAccess.getZCDataSet(sq, dataSource, 300000L);) {

					long timeTaken= System.currentTimeMillis() - startTime;
					jsonObject.put("timeTaken",String.valueOf(timeTaken).concat("ms")); 

					// Action 2 expects a count query: it reads column 1 of the first row; action 6
					// reports the time alone.
					if(action==2) {
						zcDataSet.next();
						jsonObject.put("count",String.valueOf((Object) zcDataSet.getValue(1)));
					}		

				}

				break;
			}

			case 4: {
				JSONArray dataWithHeaderArr = new JSONArray();
				// The first element is the header of column names; each explain row then adds one
				// array in the same column order.
				dataWithHeaderArr.put(ExplainResultColumn.COLUMN_NAMES_AS_JSON_ARR);

				Iterator<ExplainRow> explainRowIter = CPADataAccess.getExplainData(sq, dataSource, 300000L);

				while (explainRowIter.hasNext()) {
					dataWithHeaderArr.put(explainRowIter.next().toJSONArray());
				}

				// Action 4 returns its own object, so the shared jsonObject is not used on this
				// path.
				return new JSONObject().put("dataWithHeaderAry", dataWithHeaderArr);
			}

			// Any action code other than 2, 4 or 6 throws an exception.
			default: {
				throw new Exception("Should not come here for this action: " + action);
			}

		}

		return jsonObject;
	}

}
