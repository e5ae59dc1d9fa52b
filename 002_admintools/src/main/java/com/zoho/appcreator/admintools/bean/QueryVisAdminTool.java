/*
 * Admin operations behind a query analyser: form summary, details of one field and its driving
 * indexes, and timed or explained execution of a select query.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.ds.query.SelectQuery;

import org.json.JSONObject;

public interface QueryVisAdminTool {

	public JSONObject getQueryAnalyserFormInfo(Long formId, String tableName) throws Exception;

	public JSONObject getQueryAnalyserFormCompInfo(Long formId, String formCompName) throws Exception;

	public JSONObject queryAnalyserExecuteQuery(int action, String scopeId, boolean isDataSourceMaster, SelectQuery sq) throws Exception;

	

}
