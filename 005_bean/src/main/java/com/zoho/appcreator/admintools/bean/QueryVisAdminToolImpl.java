/*
 * Builds JSON responses for a query analyser tool from form metadata and from running a
 * caller-supplied SelectQuery. Form details and field details come from the form metadata loaded
 * by id, including the column names of a field's driving indexes. Query execution picks the master
 * or slave data source from a flag and then either times the run and optionally reads a count, or
 * collects the explain plan rows under a header row. The class has no fields, so calls share no
 * state and need no set order.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.ds.query.SelectQuery;
import com.zoho.commons.db.rdbms.DataSource;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.db.rdbms.enums.ExplainResultColumn;
import com.zoho.commons.db.rdbms.explain.ExplainRow;
import com.zoho.creator.cpa.access.CPADataAccess;
import com.zoho.creator.cpa.keyconstraint.KeyConstraintUtil;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.metaobject.keyconstraint.KeyMeta;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVisAdminToolImpl implements QueryVisAdminTool {

	@Override
	public JSONObject getQueryAnalyserFormInfo(Long formId, String sdkFormLinkName) throws Exception {

		JSONObject jsonObj = new JSONObject();

		// With a null formId only recordCount is added, so the result then holds a single key.
		if (formId != null) {
			ZCForm zcForm = (ZCForm) CPAImplUtil.MMB.getForm(formId);

			jsonObj.put("name", zcForm.getDisplayName());
			jsonObj.put("appName", zcForm.getApplication().getApplicationName());
			jsonObj.put("isKeyConstraintSynced", zcForm.isKeyConstraintSynced());
		}

		// The record count is looked up by the SDK link name on every call, even when no form id
		// was given.
		jsonObj.put("recordCount", KeyConstraintUtil.getRecordCount(sdkFormLinkName));
		return jsonObj;
	}

	@Override
	public JSONObject getQueryAnalyserFormCompInfo(Long formId, String formCompColumnName) throws Exception {

		JSONObject jsonObj = new JSONObject();

		// A null formId skips all lookups and returns an empty JSON object.
		if (formId != null) {
			ZCForm zcForm = (ZCForm) CPAImplUtil.MMB.getForm(formId);
			ZCFormField zcFormField = zcForm.getFormFieldBasedOnColumnName(formCompColumnName);

			jsonObj.put("appName", zcForm.getApplication().getApplicationName());
			jsonObj.put("formDisplayName", zcForm.getDisplayName());
			jsonObj.put("labelName", zcFormField.getLabelName());
			jsonObj.put("formCompId", String.valueOf(zcFormField.getFormComponentId()));
			jsonObj.put("formCompType", zcFormField.getComponentType().name());
			jsonObj.put("formCompTypeInt", zcFormField.getComponentType().getIntValue());
			jsonObj.put("columnDataType", zcFormField.getColumnDataType());
			jsonObj.put("columnName", zcFormField.getColumnName());

			JSONArray jsonArrForDrivingIndexes = new JSONArray();
			// Column names from every driving index go into one flat array, with no separator
			// between indexes and no removal of duplicates; indexes on (A, B) and (A, C) give
			// ["A","B","A","C"].
			Iterator<KeyMeta> indexMetaIter = zcFormField.getDrivingIndexes();
			while (indexMetaIter.hasNext()) {
				KeyMeta indexMeta = indexMetaIter.next();
				for (Long compFieldId : indexMeta.getFieldIds()) {
					jsonArrForDrivingIndexes.put(zcForm.getFormField(compFieldId).getColumnName());
				}
			}
			jsonObj.put("drivingIndexes", jsonArrForDrivingIndexes);
		}

		return jsonObj;
	}

	@Override
	public JSONObject queryAnalyserExecuteQuery(int action, String appLinkName, boolean isShowQueryMaster, SelectQuery query) throws Exception {

		JSONObject jsonObj = new JSONObject();
		// A true isShowQueryMaster selects DataSource._MASTER, otherwise _SLAVE; both branches
		// below run against the chosen source.
		DataSource datasource = isShowQueryMaster ? DataSource._MASTER: DataSource._SLAVE;

		switch (action) {
		
			// 2 runs the query and reads the count, 6 only runs it
			case 2:
			case 6: {
				
				// The clock starts before the dataset is fetched and is read before the count row
				// is read, so timeTaken covers obtaining the dataset only.
				long startTime = System.currentTimeMillis ();
				// try-with-resources closes the dataset even when reading the count throws; the
				// same 300000L argument is passed to getExplainData.
				try (ZCDataSet data = CPADataAccess.getZCDataSet(query, datasource, 300000L)) {
					
					long timeTaken = System.currentTimeMillis () - startTime;
					// A 42 ms run is stored as the string "42ms", not as a number.
					jsonObj.put("timeTaken", String.valueOf(timeTaken).concat("ms"));
					if (action == 2) {
						// The cursor moves to the first row, and column 1 of that row is taken as
						// the count and stored as a string.
						data.next ();
						jsonObj.put ("count", String.valueOf (data.getValue(1)));
					}
				}
				break;
			}
			
			// explain plan of the query
			case 4: {
				
				JSONArray dataWithHeaderAry = new JSONArray();
				// The header row goes in first, so element 0 of the array lists the column names
				// and each later element is one explain row in iterator order.
				dataWithHeaderAry.put(ExplainResultColumn.COLUMN_NAMES_AS_JSON_ARR);
				
				Iterator<ExplainRow> explainDataIter = CPADataAccess.getExplainData(query, datasource, 300000L);
				while (explainDataIter.hasNext()) {
					
					ExplainRow explainRow = explainDataIter.next();
					dataWithHeaderAry.put(explainRow.toJSONArray());
				}
				jsonObj.put("dataWithHeaderAry", dataWithHeaderAry);
				break;
			}
			
			// Any action other than 2, 4 or 6, for example 1 or 3, ends here in an exception and
			// no JSON is returned.
			default: {
				throw new Exception ("Should not come here for this action: " + action);
			}
		}
		return jsonObj;
	}
}
