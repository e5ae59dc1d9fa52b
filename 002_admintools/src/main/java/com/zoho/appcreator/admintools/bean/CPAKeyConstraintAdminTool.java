package com.zoho.appcreator.admintools.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementations must supply all eight methods, and adding one breaks each implementing class
 * until it is updated.
 */
public interface CPAKeyConstraintAdminTool {

	public boolean isKeyConstraintSynced(Long formId) throws Exception;
	public JSONArray getKeyConstraintInfo(Long formId) throws Exception ;
	public JSONObject getKeyConstraintInfoFromAllMetas(Long formId) throws Exception ;
	public JSONArray getKeyConstraintFormFields(Long formId) throws Exception ;
	/**
	 * action is a plain int, so the type system does not restrict which values reach an
	 * implementation.
	 */
	public void manageKeyConstraint(int action, Long formId,String indexName, JSONArray configJSONArray)throws Exception;
	/**
	 * action is a plain int here too, so no value range is enforced by the signature.
	 */
	public JSONObject tableMaintenance(int action,Long formId, boolean noWriteToBinLog)throws Exception;
	public void dropIndexInDB(Long formId,String indexName)throws Exception;
	public JSONObject syncIndexConstraintsInCPA(Long formId,boolean write)throws Exception;

	
}
