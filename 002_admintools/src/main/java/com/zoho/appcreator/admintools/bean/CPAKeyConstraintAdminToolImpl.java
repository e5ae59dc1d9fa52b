/*
 * Admin operations over a form's key and constraint metadata: reading it as JSON, changing it, and
 * running table maintenance on the form's table. Each method first resolves the form through
 * CPAImplUtil.MMB.getForm(formId), then uses its table name, fields or key details. Most writes go
 * through UtilityManagerImpl, chosen by an integer action code. Code 9 of manageKeyConstraint
 * instead writes metadata rows straight to persistence. getKeyConstraintInfoFromAllMetas reuses
 * getKeyConstraintInfo for its "cpa" entry, so all three entries share the same JSON shape.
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
import com.zoho.creator.cpa.manager.UtilityManager;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.cpaimpl.tmodel.keyconstraint.migration.KeyConstraintMigrationHelper;
import com.zoho.creator.cpaimpl.tmodel.keyconstraint.migration.KeyConstraintMigrationUtil;
import com.zoho.creator.cpaimpl.tmodel.manager.UtilityManagerImpl;
import com.zoho.creator.cpaimpl.util.CPAImplUtil;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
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

	/**
	 * Returns the form's own sync flag; this method checks nothing against the database.
	 */
	public boolean isKeyConstraintSynced(Long formId) throws Exception{
		return CPAImplUtil.MMB.getForm(formId).isKeyConstraintSynced();
	}

	/**
	 * Builds one JSON array that lists the form's keys first and its not-null constraints after
	 * them, each entry holding a name, a type and formCompIds.
	 */
	public JSONArray getKeyConstraintInfo(Long formId) throws Exception {

		ZCForm zcForm = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		Iterator<KeyMeta> keyMetaIterator = zcForm.getKeyConstraintDetails().getKeys();

		JSONArray indexInfoArray = new JSONArray();

		while (keyMetaIterator.hasNext()) {
			JSONObject indexInfo = new JSONObject();
			KeyMeta keyMeta = keyMetaIterator.next();
			indexInfo.put("name", keyMeta.getName());
			indexInfo.put("tableKeyName", keyMeta.getTableKeyName());
			indexInfo.put("type", keyMeta.getType().name());
			// Field ids become strings, so a key over components 11 and 12 gives ["11","12"].
			String[] formCompIds = Arrays.stream(keyMeta.getFieldIds()).map(String::valueOf).toArray(String[]::new);
			indexInfo.put("formCompIds",formCompIds);
			indexInfoArray.put(indexInfo);
		}

		// Not-null entries carry no tableKeyName, and their type comes from ConstraintType rather
		// than KeyType.
		Iterator<NotNullConstraintMeta> notNullConstraintMetaIterator = zcForm.getKeyConstraintDetails().getNotNullConstraints();

		while(notNullConstraintMetaIterator.hasNext()) {
			JSONObject notNullMetaInfo = new JSONObject();
			NotNullConstraintMeta notNullConstraintMeta = notNullConstraintMetaIterator.next();

			notNullMetaInfo.put("name", notNullConstraintMeta.getName());
			notNullMetaInfo.put("type", ConstraintType.NOT_NULL.name());
			// A not-null constraint covers exactly one field, so its array always has one element.
			String[] formCompIds =  {notNullConstraintMeta.getFieldId().toString()};
			notNullMetaInfo.put("formCompIds",formCompIds);

			indexInfoArray.put(notNullMetaInfo);		

		}

		return indexInfoArray;
	}

	/**
	 * Returns the same form's key constraints read from three sources under the keys "mysql",
	 * "mickey" and "cpa", so that callers can compare them.
	 */
	public JSONObject getKeyConstraintInfoFromAllMetas(Long formId) throws Exception{

		ZCForm zcForm = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		JSONObject allMetaJSON = new JSONObject();

		RelationalAPI relAPI = RelationalAPI.getInstance();

		// The connection is only needed to read the database metadata, so it is closed before the
		// other two sources are read.
		try (Connection connection = relAPI.getConnection();) {

			allMetaJSON.put("mysql", KeyConstraintMigrationHelper.getKeyConstraintInfoAsJSON(zcForm, KeyConstraintMigrationUtil.getMysqlMeta(connection, zcForm.getTableName())));

		}

		allMetaJSON.put("mickey", KeyConstraintMigrationHelper.getKeyConstraintInfoAsJSON(zcForm, KeyConstraintMigrationUtil.getMickeyMeta(zcForm.getTableName())));
		allMetaJSON.put("cpa", getKeyConstraintInfo(formId));

		return allMetaJSON;
	}

	/**
	 * Lists the fields that can take part in at least one kind of key or constraint, with each
	 * field's label and component id as a string.
	 */
	public JSONArray getKeyConstraintFormFields(Long formId) throws Exception{

		ZCForm zcForm = (ZCForm) CPAImplUtil.MMB.getForm(formId);

		JSONArray formInfoAry = new JSONArray();

		Iterator<ZCFormField> formFieldIterator = zcForm.getFormFields();

		while (formFieldIterator.hasNext()) {
			ZCFormField zcFormField = formFieldIterator.next();	

			// A field is listed once if it supports any of index, unique, text index or not-null,
			// even when it supports several of them.
			if (CPAImplUtil.supportsIndex(zcFormField) || CPAImplUtil.supportsUKConstraint(zcFormField)
					|| CPAImplUtil.supportsTextIndex(zcFormField) || CPAImplUtil.supportsNotNullConstraint(zcFormField)) {
				JSONObject formComponent = new JSONObject();
				formComponent.put("name", zcFormField.getLabelName());
				formComponent.put("id", String.valueOf(zcFormField.getFormComponentId()));
				formInfoAry.put(formComponent);
			}

		}

		return formInfoAry;

	}

	/**
	 * Action codes: 1 create index, 2 drop index, 3 create unique constraint, 4 drop constraint, 5
	 * create master-key constraint, 6 drop constraint, 7 convert to master key, 8 convert to
	 * unique, 9 write the record link id master key, 10 create not-null, 11 drop constraint, 12
	 * drop all index and constraint metadata, 13 drop it for the listed fields.
	 */
	public void manageKeyConstraint(int action, Long formId, String indexName, JSONArray configJSONArray) throws Exception{
		UtilityManagerImpl instance = UtilityManagerImpl.getInstance();
		// There is no default branch, so any other action code returns without doing anything.
		switch (action) {
			case 1: {

				FormIndexField[] formIndexFields = new FormIndexField[configJSONArray.length()];

				// Array order sets the field order of the index, because entry i fills slot i.
				for (int i = 0; i < configJSONArray.length(); i++) {

					JSONObject configJSON = configJSONArray.getJSONObject(i);
					Long formCompId = configJSON.getLong("formCompId");

					// Only the presence of the key matters and its value is never read, so
					// {"formCompId":5,"isPrefixIndex":false} still yields a text index field.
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
				formIndex.setFields(formIndexFields);

				((UtilityManager) instance).createIndex(formId, formIndex);
				break;
			}

			case 2: {
				((UtilityManager) instance).dropIndex(formId, indexName );
				break;
			}

			case 3: {

				Long[] formCompIds = new Long[configJSONArray.length()];

				for (int i = 0; i < configJSONArray.length(); i++) {

					JSONObject configJSON = configJSONArray.getJSONObject(i);
					formCompIds[i] = configJSON.getLong("formCompId");		
				}

				FormUKConstraint formUKConstraint = new FormUKConstraint();
				formUKConstraint.setConstraintName(indexName);
				formUKConstraint.setFormCompIds(formCompIds);

				((UtilityManager) instance).createConstraint(formId, formUKConstraint);
				break;
			}

			// Codes 4, 6 and 11 make the same dropConstraint call; the constraint is selected only
			// by indexName.
			case 4: {
				((UtilityManager) instance).dropConstraint(formId, indexName);
				break;
			}

			case 5: {

				Long[] masterKeyFormCompIds = new Long[configJSONArray.length()];

				for (int i = 0; i < configJSONArray.length(); i++) {

					JSONObject configJSON = configJSONArray.getJSONObject(i);
					masterKeyFormCompIds[i] = configJSON.getLong("formCompId");		
				}

				FormMasterKeyConstraint formMasterKeyConstraint = new FormMasterKeyConstraint();
				formMasterKeyConstraint.setConstraintName(indexName);
				formMasterKeyConstraint.setFormCompIds(masterKeyFormCompIds);

				((UtilityManager) instance).createConstraint(formId, formMasterKeyConstraint);
				break;
			}

			case 6: {
				((UtilityManager) instance).dropConstraint(formId, indexName);
				break;
			}

			case 7: {
				((UtilityManager) instance).convertToMasterKeyConstraint(formId, indexName);
				break;
			}

			case 8: {
				((UtilityManager) instance).convertToUKConstraint(formId, indexName);
				break;
			}

			// Writes the meta rows directly through persistence instead of UtilityManager. It
			// takes the system field in the record link id column. The key name is the column
			// name, the component id and "UK" joined by underscores, for example column C with id
			// 42 gives C_42_UK.
			case 9: {
				ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
				String recLinkIdColumnName = CPAEnums.SystemField.RECORD_LINK_ID.getColumnName();
				ZCFormField recLinkField = form.getFormFieldBasedOnColumnName(recLinkIdColumnName);
				String recLinkTableKeyName = recLinkIdColumnName.concat("_").concat(recLinkField.getFormComponentId().toString()).concat("_").concat("UK");

				// All four rows go into one data object, so a single add call persists them
				// together.
				DataObject dataObject = new WritableDataObject();

				Row formIndexRow = new Row("Form_Key");
				formIndexRow.set("FORM_ID", formId);
				formIndexRow.set("NAME", recLinkTableKeyName);
				formIndexRow.set("TABLE_KEY_NAME", recLinkTableKeyName);
				formIndexRow.set("TYPE", KeyType.MASTER_KEY.getIntValue());
				dataObject.addRow(formIndexRow);

				Long formCompId = recLinkField.getFormComponentId();
				Row formIndexFieldRow = new Row("Form_Key_Field");
				// The field row and the master-key row take KEY_ID and CONSTRAINT_ID from the row
				// objects built above, which links the four rows.
				formIndexFieldRow.set("KEY_ID", formIndexRow.get("KEY_ID"));
				formIndexFieldRow.set("SEQUENCE_NO", 1);
				formIndexFieldRow.set("FORM_COMPONENT_ID", formCompId);
				dataObject.addRow(formIndexFieldRow);

				Row formConstraintRow = new Row("Form_Constraint");
				formConstraintRow.set("FORM_ID", formId);
				formConstraintRow.set("NAME", recLinkTableKeyName);
				formConstraintRow.set("TYPE", ConstraintType.MASTER_KEY.getIntValue());
				dataObject.addRow(formConstraintRow);

				Row formMasterKeyRow = new Row("Form_MasterKey_Constraint");
				formMasterKeyRow.set("CONSTRAINT_ID", formConstraintRow.get("CONSTRAINT_ID"));
				formMasterKeyRow.set("KEY_ID", formIndexRow.get("KEY_ID"));
				formMasterKeyRow.set("FORM_ID", formId);
				dataObject.addRow(formMasterKeyRow);

				AppCreatorUtil.getPersistence().add(dataObject);
				break;
			}

			case 10: {

				// Both an empty array and one with several entries are rejected before any object
				// is built.
				if (configJSONArray.length() != 1) {
					throw new Exception("not null constraint can be applied one field at a time");
				}

				JSONObject configJSON = configJSONArray.getJSONObject(0);

				FormNotNullConstraint formNotNullConstraint = new FormNotNullConstraint();
				formNotNullConstraint.setFormCompId(configJSON.getLong("formCompId"));
				formNotNullConstraint.setConstraintName(indexName);

				((UtilityManager) instance).createConstraint(formId, formNotNullConstraint);

				break;
			}

			case 11: {
				((UtilityManager) instance).dropConstraint(formId, indexName);
				break;
			}

			// Takes no fields and ignores indexName and configJSONArray.
			case 12: {
				((UtilityManager) instance).dropIndexConstraintMeta(formId);
				break;
			}

			case 13: {

				Long[] formFieldIds = new Long[configJSONArray.length()];

				for (int i = 0; i < configJSONArray.length(); i++) {
					JSONObject configJSON = configJSONArray.getJSONObject(i);
					formFieldIds[i] = configJSON.getLong("formCompId");
				}

				((UtilityManager) instance).dropIndexConstraintMeta(formId, formFieldIds);
				break;
			}

		}
	}

	/**
	 * Runs ANALYZE (action 1) or OPTIMIZE (action 2) on the form's table and returns the message
	 * text of the result rows whose type is note or status.
	 */
	public JSONObject tableMaintenance(int action, Long formId, boolean noWriteToBinLog) throws Exception {

		JSONObject result = new JSONObject();
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		String queryStr = null;
		// The padding spaces are harmless: with the flag set on table T, action 1 builds "analyze
		// NO_WRITE_TO_BINLOG  table T;".
		String noWriteToBinLogStr = noWriteToBinLog ? " NO_WRITE_TO_BINLOG " : " ";

		if (action == 1) {
			queryStr = "analyze " + noWriteToBinLogStr + " table " + form.getTableName() + ";";
		} else if (action == 2) {
			queryStr = "optimize " + noWriteToBinLogStr + " table " + form.getTableName() + ";";
		}

		try(Connection conn = RelationalAPI.getInstance().getConnection();
			DataSet ds = (DataSet)RelationalAPI.getInstance().executeQuery(queryStr, conn);) {

			// A later row with the same message type replaces the earlier value, so only the last
			// note and the last status are kept.
			while (ds.next()) {

				if ("note".equalsIgnoreCase((String)ds.getValue("Msg_type"))) {
					String note = (String)ds.getValue("Msg_text");
					result.put("note", note);
				}

				if ("status".equalsIgnoreCase((String)ds.getValue("Msg_type"))) {
					String status = (String)ds.getValue("Msg_text");
					result.put("status", status);
				}

			}		
		}

		return result;

	}

	/**
	 * Drops the index from the physical table only, through an ALTER TABLE; the form's key
	 * metadata is left unchanged.
	 */
	public void dropIndexInDB(Long formId, String indexName) throws Exception{
		ZCForm form = (ZCForm) CPAImplUtil.MMB.getForm(formId);
		AlterTableQuery alterTableQuery = new AlterTableQueryImpl(form.getTableName());
		alterTableQuery.dropIndex(indexName);
		
		RelationalAPI.getInstance().alterTable(alterTableQuery);
	}

	/**
	 * Delegates to the migration helper; the write flag is passed through unchanged.
	 */
	public JSONObject syncIndexConstraintsInCPA(Long formId, boolean write) throws Exception{
		return KeyConstraintMigrationHelper.migrateForm(formId, write);
	}

}
