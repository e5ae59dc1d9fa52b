// Stand-in for the platform's key-constraint migration: shows a table's keys in form terms and syncs MariaDB's keys into the CPA meta.
package com.zoho.creator.cpaimpl.tmodel.keyconstraint.migration;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.zoho.creator.cpa.keyconstraint.FormIndex;
import com.zoho.creator.cpa.keyconstraint.FormIndexConstraint;
import com.zoho.creator.cpa.keyconstraint.FormIndexField;
import com.zoho.creator.cpa.keyconstraint.FormMasterKeyConstraint;
import com.zoho.creator.cpa.keyconstraint.FormNotNullConstraint;
import com.zoho.creator.cpa.keyconstraint.FormUKConstraint;
import com.zoho.creator.cpa.keyconstraint.KeyConstraintManager;
import com.zoho.creator.cpa.keyconstraint.meta.KCFormFieldMeta;
import com.zoho.creator.cpa.keyconstraint.meta.KCFormMeta;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.keyconstraint.ConstraintType;
import com.zoho.creator.metaobject.keyconstraint.KeyConstraintDetails;
import com.zoho.creator.metaobject.keyconstraint.KeyType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyConstraintMigrationHelper {

	private static final Logger LOGGER = Logger.getLogger(KeyConstraintMigrationHelper.class.getName());

	/**
	 * The meta's keys, then its not-null columns, in the shape of the CPA key info: name, tableKeyName, type
	 * (INDEX / UNIQUE_KEY, NOT_NULL) and formCompIds (a column with no form field stays as its column name). Not-null
	 * columns with no form field are left out.
	 */
	public static JSONArray getKeyConstraintInfoAsJSON(ZCForm zcForm, TableKeyMeta meta) throws Exception {
		KCFormMeta form = new KCFormMeta(zcForm.getFormId());
		JSONArray info = new JSONArray();
		for (TableKeyMeta.TableKey key : meta.getKeys()) {
			List<String> formCompIds = new ArrayList<>();
			for (String column : key.columns()) {
				KCFormFieldMeta field = form.findFormFieldByColumnName(column);
				formCompIds.add(field == null ? column : String.valueOf(field.getFormComponentId()));
			}
			info.put(new JSONObject().put("name", key.name()).put("tableKeyName", key.name())
					.put("type", (key.unique() ? KeyType.UNIQUE_KEY : KeyType.INDEX).name()).put("formCompIds", formCompIds));
		}
		for (String column : meta.getNotNullColumns()) {
			KCFormFieldMeta field = form.findFormFieldByColumnName(column);
			if (field != null) {
				info.put(new JSONObject().put("name", column).put("type", ConstraintType.NOT_NULL.name())
						.put("formCompIds", new String[] { String.valueOf(field.getFormComponentId()) }));
			}
		}
		return info;
	}

	/**
	 * Compares the form's table on MariaDB with its CPA meta. keysToAdd / notNullToAdd: the table's keys and NOT NULL
	 * columns (over form fields) that the CPA meta lacks; notInTable: CPA keys the table lacks. With write, the missing
	 * ones are recorded in the CPA meta (the table is not altered; a unique key on RECORD_LINK_ID alone becomes the
	 * master key) and the form's IS_KEY_CONSTRAINT_SYNCED set to whether the two are then in sync.
	 */
	public static JSONObject migrateForm(Long formId, boolean write) throws Exception {
		KCFormMeta form = new KCFormMeta(formId);
		TableKeyMeta tableMeta;
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			tableMeta = KeyConstraintMigrationUtil.getMysqlMeta(connection, form.getTableName());
		}
		KeyConstraintDetails cpa = new KeyConstraintDetails(formId);
		Set<String> cpaKeys = new HashSet<>();
		cpa.getKeys().forEachRemaining(k -> cpaKeys.add(k.getTableKeyName().toLowerCase()));
		Set<Long> cpaNotNull = new HashSet<>();
		cpa.getNotNullConstraints().forEachRemaining(c -> cpaNotNull.add(c.getFieldId()));

		List<FormIndexConstraint> toAdd = new ArrayList<>();
		JSONArray keysToAdd = new JSONArray();
		Set<String> tableKeys = new HashSet<>();
		for (TableKeyMeta.TableKey key : tableMeta.getKeys()) {
			tableKeys.add(key.name().toLowerCase());
			List<Long> fieldIds = new ArrayList<>();
			for (String column : key.columns()) {
				KCFormFieldMeta field = form.findFormFieldByColumnName(column);
				if (field != null) {
					fieldIds.add(field.getFormComponentId());
				}
			}
			if (cpaKeys.contains(key.name().toLowerCase()) || fieldIds.size() != key.columns().size()) {
				continue;
			}
			keysToAdd.put(key.name());
			if (key.unique()) {
				boolean master = key.columns().size() == 1 && key.columns().get(0).equalsIgnoreCase(CPAEnums.SystemField.RECORD_LINK_ID.getColumnName());
				FormUKConstraint constraint = master ? new FormMasterKeyConstraint() : new FormUKConstraint();
				constraint.setConstraintName(key.name());
				constraint.setFormCompIds(fieldIds.toArray(new Long[0]));
				toAdd.add(constraint);
			} else {
				FormIndex index = new FormIndex();
				index.setIndexName(key.name());
				index.setFields(fieldIds.stream().map(id -> {
					FormIndexField field = new FormIndexField();
					field.setFormCompId(id);
					return field;
				}).toArray(FormIndexField[]::new));
				toAdd.add(index);
			}
		}
		JSONArray notNullToAdd = new JSONArray();
		for (String column : tableMeta.getNotNullColumns()) {
			KCFormFieldMeta field = form.findFormFieldByColumnName(column);
			if (field != null && !cpaNotNull.contains(field.getFormComponentId())) {
				notNullToAdd.put(column);
				FormNotNullConstraint constraint = new FormNotNullConstraint();
				constraint.setConstraintName(column + "_NOT_NULL");
				constraint.setFormCompId(field.getFormComponentId());
				toAdd.add(constraint);
			}
		}
		JSONArray notInTable = new JSONArray();
		cpa.getKeys().forEachRemaining(k -> {
			if (!tableKeys.contains(k.getTableKeyName().toLowerCase())) {
				notInTable.put(k.getName());
			}
		});

		// In sync: nothing left to add and no CPA key the table lacks.
		boolean synced = (write || toAdd.isEmpty()) && notInTable.isEmpty();
		if (write) {
			KeyConstraintManager.getInstance().createIndexConstraints(formId, false, toAdd.toArray(new FormIndexConstraint[0]));
			UpdateQuery query = new UpdateQueryImpl("Form");
			query.setUpdateColumn("IS_KEY_CONSTRAINT_SYNCED", synced);
			query.setCriteria(new Criteria(new Column("Form", "FORM_ID"), formId, 0));
			DataAccess.update(query);
			LOGGER.log(Level.INFO, "Key constraints of form {0} synced into the CPA meta: {1} added", new Object[] { formId, toAdd.size() });
		}
		return new JSONObject().put("formId", String.valueOf(formId)).put("tableName", form.getTableName()).put("keysToAdd", keysToAdd)
				.put("notNullToAdd", notNullToAdd).put("notInTable", notInTable).put("written", write).put("isKeyConstraintSynced", synced);
	}
}
