/*
 * Gives admin tooling for a form's keys and constraints: it reads them, changes them, and
 * maintains the table behind the form. Each method looks up the form by id through CPAImplUtil.MMB
 * and then either reads its key metadata as JSON or hands the work on. Key and constraint changes
 * go to UtilityManagerImpl, except action 9, which writes the metadata rows itself. Table
 * maintenance and direct index drops run against the database through RelationalAPI.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.creator.cpa.keyconstraint.FormIndex;
import com.zoho.creator.cpa.keyconstraint.FormIndexField;
import com.zoho.creator.cpa.keyconstraint.FormMasterKeyConstraint;
import com.zoho.creator.cpa.keyconstraint.FormNotNullConstraint;
import com.zoho.creator.cpa.keyconstraint.FormTextIndexField;
import com.zoho.creator.cpa.keyconstraint.FormUKConstraint;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.cpaimpl.tmodel.keyconstraint.migration.KeyConstraintMigrationHelper;
import com.zoho.creator.cpaimpl.tmodel.keyconstraint.migration.KeyConstraintMigrationUtil;
import com.zoho.creator.cpaimpl.tmodel.manager.UtilityManagerImpl;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.metaobject.ZCForm;
import com.zoho.creator.metaobject.ZCFormField;
import com.zoho.creator.metaobject.keyconstraint.ConstraintType;
import com.zoho.creator.metaobject.keyconstraint.KeyMeta;
import com.zoho.creator.metaobject.keyconstraint.KeyType;
import com.zoho.creator.metaobject.keyconstraint.NotNullConstraintMeta;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPAKeyConstraintAdminToolImpl implements CPAKeyConstraintAdminTool {

	@Override
	public boolean isKeyConstraintSynced(Long formId) throws Exception {
		return CPAImplUtil.MMB.getForm(formId).isKeyConstraintSynced();
	}

	@Override
	public JSONArray getKeyConstraintInfo(Long formId) throws Exception {
		ZCForm zcForm = CPAImplUtil.MMB.getForm(formId);

		Iterator<KeyMeta> keyMetaIterator = zcForm.getKeyConstraintDetails().getKeys();
		JSONArray indexInfoArray = new JSONArray();
		while (keyMetaIterator.hasNext()) {
			JSONObject indexInfo = new JSONObject();
			KeyMeta keyMeta = keyMetaIterator.next();
			indexInfo.put("name", keyMeta.getName());
			indexInfo.put("tableKeyName", keyMeta.getTableKeyName());
			indexInfo.put("type", keyMeta.getType().name());
			// Turns each numeric field id into a string, so a key on fields 11 and 12 gives
			// ["11","12"].
			String[] formCompIds = Arrays.stream(keyMeta.getFieldIds()).map(String::valueOf).toArray(String[]::new);
			indexInfo.put("formCompIds", formCompIds);
			indexInfoArray.put(indexInfo);
		}

		Iterator<NotNullConstraintMeta> notNullConstraintMetaIterator = zcForm.getKeyConstraintDetails().getNotNullConstraints();
		while (notNullConstraintMetaIterator.hasNext()) {
			JSONObject notNullMetaInfo = new JSONObject();
			NotNullConstraintMeta notNullConstraintMeta = notNullConstraintMetaIterator.next();
			notNullMetaInfo.put("name", notNullConstraintMeta.getName());
			// Not-null entries take their type from ConstraintType, while key entries use the
			// KeyType name from their meta.
			notNullMetaInfo.put("type", ConstraintType.NOT_NULL.name());
			String[] formCompIds = { notNullConstraintMeta.getFieldId().toString() };
			notNullMetaInfo.put("formCompIds", formCompIds);
			indexInfoArray.put(notNullMetaInfo);
		}

		return indexInfoArray;
	}

	@Override
	public JSONObject getKeyConstraintInfoFromAllMetas(Long formId) throws Exception {
		ZCForm zcForm = CPAImplUtil.MMB.getForm(formId);
		JSONObject allMetaJSON = new JSONObject();
		RelationalAPI relAPI = RelationalAPI.getInstance();
		// The connection is only held while the "mysql" meta is read and is closed before the
		// other two reads.
		try (Connection connection = relAPI.getConnection()) {
			allMetaJSON.put("mysql", KeyConstraintMigrationHelper.getKeyConstraintInfoAsJSON(zcForm, KeyConstraintMigrationUtil.getMysqlMeta(connection, zcForm.getTableName())));
		}

		allMetaJSON.put("mickey", KeyConstraintMigrationHelper.getKeyConstraintInfoAsJSON(zcForm, KeyConstraintMigrationUtil.getMickeyMeta(zcForm.getTableName())));
		// Reuses getKeyConstraintInfo, so the "cpa" entry has the same shape as that method's
		// output.
		allMetaJSON.put("cpa", getKeyConstraintInfo(formId));
		return allMetaJSON;

	}
	
	@Override
	public JSONArray getKeyConstraintFormFields(Long formId) throws Exception {
		ZCForm zcForm = CPAImplUtil.MMB.getForm(formId);

		JSONArray formInfoAry = new JSONArray();
		Iterator<ZCFormField> formFieldIterator = zcForm.getFormFields();
		while (formFieldIterator.hasNext()) {
			ZCFormField zcFormField = formFieldIterator.next();
			// A field is listed if it supports any one of the four kinds: index, unique key, text
			// index or not null.
			if (CPAImplUtil.supportsIndex(zcFormField) || CPAImplUtil.supportsUKConstraint(zcFormField) || CPAImplUtil.supportsTextIndex(zcFormField)|| CPAImplUtil.supportsNotNullConstraint(zcFormField)) {
				JSONObject formComponent = new JSONObject();
				formComponent.put("name", zcFormField.getLabelName());
				// The component id is sent as a string, in line with formCompIds in
				// getKeyConstraintInfo.
				formComponent.put("id", String.valueOf(zcFormField.getFormComponentId()));
				formInfoAry.put(formComponent);
			}
		}
		return formInfoAry;

	}

	@Override
	public void manageKeyConstraint(int action, Long formId, String indexName, JSONArray configJSONArray) throws Exception {
		UtilityManagerImpl instance = UtilityManagerImpl.getInstance();
		switch (action) {
		case 1: // create index
			FormIndexField[] formIndexFields = new FormIndexField[configJSONArray.length()];
			for (int i = 0; i < configJSONArray.length(); i++) {

				JSONObject configJSON = configJSONArray.getJSONObject(i);
				Long formCompId = configJSON.getLong("formCompId");
				// Only the presence of "isPrefixIndex" is checked, not its value, so
				// {"formCompId":5,"isPrefixIndex":false} still makes a text index field.
				if (configJSON.has("isPrefixIndex")) {
					FormTextIndexField formTextIndexField = new FormTextIndexField();
					formTextIndexField.setFormCompId(formCompId);
					formIndexFields[i] = formTextIndexField;
				} else {
					FormIndexField formIndexField = new FormIndexField();
					formIndexField.setFormCompId(formCompId);
					formIndexFields[i] = formIndexField;
				}

			}
			FormIndex formIndex = new FormIndex();
			formIndex.setIndexName(indexName);
			// Fields keep their order from the config array, so array position sets the column
			// order of the index.
			formIndex.setFields(formIndexFields);
			instance.createIndex(formId, formIndex);

			break;
		case 2: // drop index
			instance.dropIndex(formId, indexName);
			break;
		case 3: // create unique key constraint
			Long[] formCompIds = new Long[configJSONArray.length()];
			for (int i = 0; i < configJSONArray.length(); i++) {

				JSONObject configJSON = configJSONArray.getJSONObject(i);
				formCompIds[i] = configJSON.getLong("formCompId");
			}
			FormUKConstraint formUKConstraint = new FormUKConstraint();
			formUKConstraint.setConstraintName(indexName);
			formUKConstraint.setFormCompIds(formCompIds);
			instance.createConstraint(formId, formUKConstraint);
			break;

		case 4: // drop unique key constraint
			// Drop actions 4, 6 and 11 all go to the same dropConstraint call by name, so the
			// action number alone does not limit which constraint kind is dropped.
			instance.dropConstraint(formId, indexName);
			break;
		case 5: // create master key constraint
			Long[] masterKeyFormCompIds = new Long[configJSONArray.length()];
			for (int i = 0; i < configJSONArray.length(); i++) {

				JSONObject configJSON = configJSONArray.getJSONObject(i);
				masterKeyFormCompIds[i] = configJSON.getLong("formCompId");
			}
			FormMasterKeyConstraint formMasterKeyConstraint = new FormMasterKeyConstraint();
			formMasterKeyConstraint.setConstraintName(indexName);
			formMasterKeyConstraint.setFormCompIds(masterKeyFormCompIds);
			instance.createConstraint(formId, formMasterKeyConstraint);
			break;
		case 6: // drop master key constraint
			instance.dropConstraint(formId, indexName);
			break;
		case 7:
			instance.convertToMasterKeyConstraint(formId, indexName);
			break;
		case 8:
			instance.convertToUKConstraint(formId, indexName);
			break;
		case 9: // add master key meta on the record link id system field
			ZCForm form = CPAImplUtil.MMB.getForm(formId);
			String recLinkIdColumnName = CPAEnums.SystemField.RECORD_LINK_ID.getColumnName();
			// Takes the system field stored in the record link id column.
			ZCFormField recLinkField = form.getFormFieldBasedOnColumnName(recLinkIdColumnName);
			// Builds the key name as column name, component id and "UK" joined by underscores, so
			// a component id of 42 gives "<column>_42_UK". It is used as both NAME and
			// TABLE_KEY_NAME.
			String recLinkTableKeyName = recLinkIdColumnName.concat("_").concat(recLinkField.getFormComponentId().toString()).concat("_").concat("UK");
			
			// Four linked rows go into one data object, so a single persistence add call writes
			// the key, its field, the constraint and the master-key link together.
			DataObject dataObject = new WritableDataObject();
			Row formIndexRow = new Row("Form_Key");
			formIndexRow.set("FORM_ID", formId);
			formIndexRow.set("NAME", recLinkTableKeyName);
			formIndexRow.set("TABLE_KEY_NAME", recLinkTableKeyName);

			formIndexRow.set("TYPE", KeyType.MASTER_KEY.getIntValue());
			dataObject.addRow(formIndexRow);

			Long formCompId = recLinkField.getFormComponentId();
			Row formIndexFieldRow = new Row("Form_Key_Field");
			// Reads KEY_ID back from the key row that has not been written yet, so the field row
			// and the master-key row point to that same key.
			formIndexFieldRow.set("KEY_ID", formIndexRow.get("KEY_ID"));
			// The record link id field is the only field of this key, so its sequence number is 1.
			formIndexFieldRow.set("SEQUENCE_NO", 1);
			formIndexFieldRow.set("FORM_COMPONENT_ID", formCompId);
			dataObject.addRow(formIndexFieldRow);

			Row formConstraintRow = new Row("Form_Constraint");
			formConstraintRow.set("FORM_ID", formId);
			formConstraintRow.set("NAME", recLinkTableKeyName);

			formConstraintRow.set("TYPE", ConstraintType.MASTER_KEY.getIntValue());
			dataObject.addRow(formConstraintRow);

			Row formMasterKeyRow = new Row("Form_MasterKey_Constraint");
			// Links the master-key row to both the constraint row and the key row created above,
			// in the same way as KEY_ID.
			formMasterKeyRow.set("CONSTRAINT_ID", formConstraintRow.get("CONSTRAINT_ID"));
			formMasterKeyRow.set("KEY_ID", formIndexRow.get("KEY_ID"));
			formMasterKeyRow.set("FORM_ID", formId);
			dataObject.addRow(formMasterKeyRow);
			AppCreatorUtil.getPersistence().add(dataObject);

			break;
		case 10: // add not null constraint
			// With zero or several entries this throws before any change is made.
			if (configJSONArray.length() != 1) {
				throw new Exception("not null constraint can be applied one field at a time");
			}
			JSONObject configJSON = configJSONArray.getJSONObject(0);
			FormNotNullConstraint formNotNullConstraint = new FormNotNullConstraint();
			formNotNullConstraint.setFormCompId(configJSON.getLong("formCompId"));
			formNotNullConstraint.setConstraintName(indexName);
			instance.createConstraint(formId, formNotNullConstraint);
			break;
		case 11: // drop not null constraint
			instance.dropConstraint(formId, indexName);

			break;
		case 12: // drop all index and constraint metas of the form
			instance.dropIndexConstraintMeta(formId);
			break;
		case 13: // drop index and constraint metas on the given fields
			// Collects the chosen field ids in config order, so only metas on those fields are
			// dropped, unlike action 12, which drops all of the form's metas.
			Long[] formFieldIds = new Long[configJSONArray.length()];
			for (int i = 0; i < configJSONArray.length(); i++) {
				JSONObject config = configJSONArray.getJSONObject(i);
				formFieldIds[i] = config.getLong("formCompId");
			}
			instance.dropIndexConstraintMeta(formId, formFieldIds);
			break;
		default:
			;
		}

	}

	@Override
	public JSONObject tableMaintenance(int action, Long formId, boolean noWriteToBinLog) throws Exception {
		JSONObject result = new JSONObject();
		ZCForm form = CPAImplUtil.MMB.getForm(formId);
		String queryStr = null;
		// When noWriteToBinLog is set, the keyword goes between the command and "table", for
		// example "optimize  NO_WRITE_TO_BINLOG  table T;".
		String noWriteToBinLogStr = noWriteToBinLog ? " NO_WRITE_TO_BINLOG " : " ";
		if (action == 1) {
			queryStr = "analyze " + noWriteToBinLogStr + " table " + form.getTableName() + ";";
		} else if (action == 2) {
			queryStr = "optimize " + noWriteToBinLogStr + " table " + form.getTableName() + ";";
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(queryStr, conn)) {
			// If several rows share a message type, each later row overwrites the earlier value,
			// so the last "note" and the last "status" are the ones kept.
			while (ds.next()) {
				if ("note".equalsIgnoreCase((String) ds.getValue("Msg_type"))) {
					String note = (String) ds.getValue("Msg_text");
					result.put("note", note);
				}
				if ("status".equalsIgnoreCase((String) ds.getValue("Msg_type"))) {
					String status = (String) ds.getValue("Msg_text");
					result.put("status", status);
				}
			}
		}
		return result;
	}

	@Override
	public void dropIndexInDB(Long formId, String  indexName) throws Exception {
		
		ZCForm form = CPAImplUtil.MMB.getForm(formId);
		AlterTableQuery alterTableQuery = new AlterTableQueryImpl(form.getTableName());
		alterTableQuery.dropIndex(indexName);
		RelationalAPI.getInstance().alterTable(alterTableQuery);
		
	}
	
	@Override
	public JSONObject syncIndexConstraintsInCPA(Long formId, boolean write) throws Exception {
		// write is passed on unchanged to the migration helper, which returns the migration
		// result.
		return KeyConstraintMigrationHelper.migrateForm(formId, write);
	}

}
