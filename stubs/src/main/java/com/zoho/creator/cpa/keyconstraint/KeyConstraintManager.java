// Stand-in for the platform's KeyConstraintManager: puts indexes and constraints on a form's table and records them in the CPA meta.
package com.zoho.creator.cpa.keyconstraint;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.cpa.keyconstraint.meta.KCFormFieldMeta;
import com.zoho.creator.cpa.keyconstraint.meta.KCFormMeta;
import com.zoho.creator.metaobject.keyconstraint.ConstraintType;
import com.zoho.creator.metaobject.keyconstraint.KeyType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Meta tables: Form_Key (KEY_ID, FORM_ID, NAME, TABLE_KEY_NAME, TYPE) with Form_Key_Field (KEY_ID, SEQUENCE_NO,
 * FORM_COMPONENT_ID); Form_Constraint (CONSTRAINT_ID, FORM_ID, NAME, TYPE) with Form_UK_Constraint /
 * Form_MasterKey_Constraint (CONSTRAINT_ID, KEY_ID, FORM_ID) or Form_NotNull_Constraint (CONSTRAINT_ID,
 * FORM_COMPONENT_ID, FORM_ID). Table changes go through DataAccess.alterTable, so the table meta follows them.
 */
public class KeyConstraintManager {

	private static final Logger LOGGER = Logger.getLogger(KeyConstraintManager.class.getName());
	private static final KeyConstraintManager INSTANCE = new KeyConstraintManager();

	public static KeyConstraintManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Records each index or constraint in the form's CPA meta; with alterTable set, first puts it on the form's table
	 * (an index or unique key by its name, a not-null constraint on its column).
	 */
	public void createIndexConstraints(Long formId, boolean alterTable, FormIndexConstraint[] constraints) throws Exception {
		KCFormMeta form = new KCFormMeta(formId);
		for (FormIndexConstraint constraint : constraints) {
			if (constraint instanceof FormIndex) {
				createIndex(form, alterTable, (FormIndex) constraint);
			} else if (constraint instanceof FormUKConstraint) {
				createUniqueKey(form, alterTable, (FormUKConstraint) constraint);
			} else {
				createNotNull(form, alterTable, (FormNotNullConstraint) constraint);
			}
		}
	}

	private void createIndex(KCFormMeta form, boolean alterTable, FormIndex formIndex) throws Exception {
		Long[] fieldIds = Arrays.stream(formIndex.getFields()).map(FormIndexField::getFormCompId).toArray(Long[]::new);
		if (alterTable) {
			IndexDefinition index = new IndexDefinition();
			index.setName(formIndex.getIndexName());
			for (FormIndexField field : formIndex.getFields()) {
				String columnName = form.getFormField(field.getFormCompId()).getColumnName();
				int size = field instanceof FormTextIndexField && textLength(form.getTableName(), columnName) > FormTextIndexField.PREFIX_LENGTH
						? FormTextIndexField.PREFIX_LENGTH : 0;
				index.addIndexColumnDefinition(new IndexColumnDefinition(columnName, size));
			}
			AlterTableQuery query = new AlterTableQueryImpl(form.getTableName());
			query.addIndex(index);
			DataAccess.alterTable(query);
		}
		DataObject meta = DataAccess.constructDataObject();
		addKeyRows(meta, form.getFormId(), formIndex.getIndexName(), KeyType.INDEX, fieldIds);
		DataAccess.update(meta);
		LOGGER.log(Level.INFO, "Index {0} created on form {1}", new Object[] { formIndex.getIndexName(), form.getFormId() });
	}

	private void createUniqueKey(KCFormMeta form, boolean alterTable, FormUKConstraint constraint) throws Exception {
		boolean master = constraint instanceof FormMasterKeyConstraint;
		if (alterTable) {
			UniqueKeyDefinition uniqueKey = new UniqueKeyDefinition();
			uniqueKey.setName(constraint.getConstraintName());
			for (Long fieldId : constraint.getFormCompIds()) {
				uniqueKey.addColumn(form.getFormField(fieldId).getColumnName());
			}
			AlterTableQuery query = new AlterTableQueryImpl(form.getTableName());
			query.addUniqueKey(uniqueKey);
			DataAccess.alterTable(query);
		}
		DataObject meta = DataAccess.constructDataObject();
		Row keyRow = addKeyRows(meta, form.getFormId(), constraint.getConstraintName(), master ? KeyType.MASTER_KEY : KeyType.UNIQUE_KEY,
				constraint.getFormCompIds());
		Row constraintRow = addConstraintRow(meta, form.getFormId(), constraint.getConstraintName(), master ? ConstraintType.MASTER_KEY : ConstraintType.UNIQUE_KEY);
		Row linkRow = new Row(master ? "Form_MasterKey_Constraint" : "Form_UK_Constraint");
		linkRow.set("CONSTRAINT_ID", constraintRow.get("CONSTRAINT_ID"));
		linkRow.set("KEY_ID", keyRow.get("KEY_ID"));
		linkRow.set("FORM_ID", form.getFormId());
		meta.addRow(linkRow);
		DataAccess.update(meta);
	}

	private void createNotNull(KCFormMeta form, boolean alterTable, FormNotNullConstraint constraint) throws Exception {
		KCFormFieldMeta field = form.getFormField(constraint.getFormCompId());
		if (alterTable) {
			setNullable(form, field.getColumnName(), false);
		}
		DataObject meta = DataAccess.constructDataObject();
		Row constraintRow = addConstraintRow(meta, form.getFormId(), constraint.getConstraintName(), ConstraintType.NOT_NULL);
		Row fieldRow = new Row("Form_NotNull_Constraint");
		fieldRow.set("CONSTRAINT_ID", constraintRow.get("CONSTRAINT_ID"));
		fieldRow.set("FORM_COMPONENT_ID", field.getFormComponentId());
		fieldRow.set("FORM_ID", form.getFormId());
		meta.addRow(fieldRow);
		DataAccess.update(meta);
	}

	private static Row addKeyRows(DataObject meta, Long formId, String name, KeyType type, Long[] fieldIds) throws DataAccessException {
		Row keyRow = new Row("Form_Key");
		keyRow.set("FORM_ID", formId);
		keyRow.set("NAME", name);
		keyRow.set("TABLE_KEY_NAME", name);
		keyRow.set("TYPE", type.getIntValue());
		meta.addRow(keyRow);
		for (int i = 0; i < fieldIds.length; i++) {
			Row fieldRow = new Row("Form_Key_Field");
			fieldRow.set("KEY_ID", keyRow.get("KEY_ID"));
			fieldRow.set("SEQUENCE_NO", i + 1);
			fieldRow.set("FORM_COMPONENT_ID", fieldIds[i]);
			meta.addRow(fieldRow);
		}
		return keyRow;
	}

	private static Row addConstraintRow(DataObject meta, Long formId, String name, ConstraintType type) throws DataAccessException {
		Row constraintRow = new Row("Form_Constraint");
		constraintRow.set("FORM_ID", formId);
		constraintRow.set("NAME", name);
		constraintRow.set("TYPE", type.getIntValue());
		meta.addRow(constraintRow);
		return constraintRow;
	}

	/** Drops the form's index of that name from its table and from the CPA meta; an unknown index throws. */
	public void dropIndex(Long formId, String indexName) throws Exception {
		KCFormMeta form = new KCFormMeta(formId);
		Row keyRow = keyRow(formId, indexName, KeyType.INDEX);
		AlterTableQuery query = new AlterTableQueryImpl(form.getTableName());
		query.dropIndex(keyRow.getString("TABLE_KEY_NAME"));
		DataAccess.alterTable(query);
		deleteKey(keyRow.get("KEY_ID"));
	}

	/**
	 * Drops the form's constraint of that name: a unique or master key from the table and the CPA meta, a not-null
	 * constraint by letting its column take nulls again. An unknown constraint throws.
	 */
	public void dropConstraint(Long formId, String constraintName) throws Exception {
		KCFormMeta form = new KCFormMeta(formId);
		Row constraintRow = constraintRow(formId, constraintName);
		Object constraintId = constraintRow.get("CONSTRAINT_ID");
		ConstraintType type = ConstraintType.fromIntValue(constraintRow.getInt("TYPE"));
		if (type == ConstraintType.NOT_NULL) {
			Row fieldRow = DataAccess.get("Form_NotNull_Constraint", new Criteria(new Column("Form_NotNull_Constraint", "CONSTRAINT_ID"), constraintId, 0))
					.getFirstRow("Form_NotNull_Constraint");
			setNullable(form, form.getFormField(fieldRow.getLong("FORM_COMPONENT_ID")).getColumnName(), true);
			DataAccess.delete(new Criteria(new Column("Form_NotNull_Constraint", "CONSTRAINT_ID"), constraintId, 0));
		} else {
			String linkTable = type == ConstraintType.MASTER_KEY ? "Form_MasterKey_Constraint" : "Form_UK_Constraint";
			Row linkRow = DataAccess.get(linkTable, new Criteria(new Column(linkTable, "CONSTRAINT_ID"), constraintId, 0)).getFirstRow(linkTable);
			Row keyRow = DataAccess.get("Form_Key", new Criteria(new Column("Form_Key", "KEY_ID"), linkRow.get("KEY_ID"), 0)).getFirstRow("Form_Key");
			AlterTableQuery query = new AlterTableQueryImpl(form.getTableName());
			query.removeUniqueKey(keyRow.getString("TABLE_KEY_NAME"));
			DataAccess.alterTable(query);
			DataAccess.delete(new Criteria(new Column(linkTable, "CONSTRAINT_ID"), constraintId, 0));
			deleteKey(keyRow.get("KEY_ID"));
		}
		DataAccess.delete(new Criteria(new Column("Form_Constraint", "CONSTRAINT_ID"), constraintId, 0));
	}

	/** Turns the unique-key constraint into the form's master key (meta only: the table's unique key stays). */
	public void convertConstraint(Long formId, String constraintName, boolean toMasterKey) throws Exception {
		ConstraintType from = toMasterKey ? ConstraintType.UNIQUE_KEY : ConstraintType.MASTER_KEY;
		ConstraintType to = toMasterKey ? ConstraintType.MASTER_KEY : ConstraintType.UNIQUE_KEY;
		Row constraintRow = constraintRow(formId, constraintName);
		if (constraintRow.getInt("TYPE") != from.getIntValue()) {
			throw new Exception("Constraint " + constraintName + " of form " + formId + " is not a " + from);
		}
		Object constraintId = constraintRow.get("CONSTRAINT_ID");
		String fromTable = toMasterKey ? "Form_UK_Constraint" : "Form_MasterKey_Constraint";
		String toTable = toMasterKey ? "Form_MasterKey_Constraint" : "Form_UK_Constraint";
		Row linkRow = DataAccess.get(fromTable, new Criteria(new Column(fromTable, "CONSTRAINT_ID"), constraintId, 0)).getFirstRow(fromTable);
		DataObject meta = DataAccess.constructDataObject();
		Row newLink = new Row(toTable);
		newLink.set("CONSTRAINT_ID", constraintId);
		newLink.set("KEY_ID", linkRow.get("KEY_ID"));
		newLink.set("FORM_ID", formId);
		meta.deleteRow(linkRow);
		meta.addRow(newLink);
		DataAccess.update(meta);
		update("Form_Constraint", "CONSTRAINT_ID", constraintId, to.getIntValue());
		update("Form_Key", "KEY_ID", linkRow.get("KEY_ID"), (toMasterKey ? KeyType.MASTER_KEY : KeyType.UNIQUE_KEY).getIntValue());
	}

	/** Deletes the CPA meta of the form's keys and constraints (all of them when fieldIds is null); the table is left as it is. */
	public void dropIndexConstraintMeta(Long formId, Long[] fieldIds) throws Exception {
		DataObject keys = DataAccess.get("Form_Key", new Criteria(new Column("Form_Key", "FORM_ID"), formId, 0));
		Criteria keyFields = new Criteria(new Column("Form_Key_Field", "KEY_ID"), keyIds(keys), 8);
		if (fieldIds != null) {
			keyFields = keyFields.and(new Criteria(new Column("Form_Key_Field", "FORM_COMPONENT_ID"), fieldIds, 8));
		}
		Object[] droppedKeys = DataAccess.get("Form_Key_Field", keyFields).getRowsAsStream("Form_Key_Field").map(r -> r.get("KEY_ID")).distinct().toArray();
		for (String linkTable : new String[] { "Form_UK_Constraint", "Form_MasterKey_Constraint" }) {
			DataObject links = DataAccess.get(linkTable, new Criteria(new Column(linkTable, "KEY_ID"), droppedKeys, 8));
			Object[] constraintIds = links.getRowsAsStream(linkTable).map(r -> r.get("CONSTRAINT_ID")).toArray();
			DataAccess.delete(new Criteria(new Column(linkTable, "CONSTRAINT_ID"), constraintIds, 8));
			DataAccess.delete(new Criteria(new Column("Form_Constraint", "CONSTRAINT_ID"), constraintIds, 8));
		}
		for (Object keyId : droppedKeys) {
			deleteKey(keyId);
		}
		Criteria notNull = new Criteria(new Column("Form_NotNull_Constraint", "FORM_ID"), formId, 0);
		if (fieldIds != null) {
			notNull = notNull.and(new Criteria(new Column("Form_NotNull_Constraint", "FORM_COMPONENT_ID"), fieldIds, 8));
		}
		Object[] notNullIds = DataAccess.get("Form_NotNull_Constraint", notNull).getRowsAsStream("Form_NotNull_Constraint").map(r -> r.get("CONSTRAINT_ID")).toArray();
		DataAccess.delete(new Criteria(new Column("Form_NotNull_Constraint", "CONSTRAINT_ID"), notNullIds, 8));
		DataAccess.delete(new Criteria(new Column("Form_Constraint", "CONSTRAINT_ID"), notNullIds, 8));
		// The form's keys no longer match its table until they are synced again.
		update("Form", "FORM_ID", formId, null);
	}

	private static Object[] keyIds(DataObject keys) throws DataAccessException {
		return keys.getRowsAsStream("Form_Key").map(r -> r.get("KEY_ID")).toArray();
	}

	private static void deleteKey(Object keyId) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("Form_Key_Field", "KEY_ID"), keyId, 0));
		DataAccess.delete(new Criteria(new Column("Form_Key", "KEY_ID"), keyId, 0));
	}

	/** Sets TYPE of one meta row, or for Form (type null) marks its keys as not synced. */
	private static void update(String tableName, String keyColumn, Object id, Integer type) throws DataAccessException {
		UpdateQuery query = new UpdateQueryImpl(tableName);
		if (type == null) {
			query.setUpdateColumn("IS_KEY_CONSTRAINT_SYNCED", false);
		} else {
			query.setUpdateColumn("TYPE", type);
		}
		query.setCriteria(new Criteria(new Column(tableName, keyColumn), id, 0));
		DataAccess.update(query);
	}

	private static Row keyRow(Long formId, String name, KeyType type) throws Exception {
		Row row = DataAccess.get("Form_Key", new Criteria(new Column("Form_Key", "FORM_ID"), formId, 0)
				.and(new Criteria(new Column("Form_Key", "NAME"), name, 0)).and(new Criteria(new Column("Form_Key", "TYPE"), type.getIntValue(), 0)))
				.getRow("Form_Key");
		if (row == null) {
			throw new Exception("Form " + formId + " has no " + type + " named " + name);
		}
		return row;
	}

	private static Row constraintRow(Long formId, String name) throws Exception {
		Row row = DataAccess.get("Form_Constraint", new Criteria(new Column("Form_Constraint", "FORM_ID"), formId, 0)
				.and(new Criteria(new Column("Form_Constraint", "NAME"), name, 0))).getRow("Form_Constraint");
		if (row == null) {
			throw new Exception("Form " + formId + " has no constraint named " + name);
		}
		return row;
	}

	/** Lets the column take nulls or not, keeping its type, and records that in the table meta. */
	private static void setNullable(KCFormMeta form, String columnName, boolean nullable) throws SQLException, DataAccessException {
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			String type = columnInfo(connection, form.getTableName(), columnName, "COLUMN_TYPE");
			RelationalAPI.getInstance().execute(connection, "ALTER TABLE `" + form.getTableName().replace("`", "``") + "` MODIFY COLUMN `"
					+ columnName.replace("`", "``") + "` " + type + (nullable ? " NULL" : " NOT NULL"));
		}
		UpdateQuery query = new UpdateQueryImpl("ColumnDetails");
		query.addJoin(new Join("ColumnDetails", "TableDetails", new String[] { "TABLE_ID" }, new String[] { "TABLE_ID" }, 2));
		query.setUpdateColumn("NULLABLE", nullable);
		query.setCriteria(new Criteria(new Column("TableDetails", "TABLE_NAME"), form.getTableName(), 0)
				.and(new Criteria(new Column("ColumnDetails", "COLUMN_NAME"), columnName, 0)));
		DataAccess.update(query);
	}

	/** The character length of a text column (0 for other columns). */
	private static long textLength(String tableName, String columnName) throws SQLException {
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			String length = columnInfo(connection, tableName, columnName, "CHARACTER_MAXIMUM_LENGTH");
			return length == null ? 0 : Long.parseLong(length);
		}
	}

	private static String columnInfo(Connection connection, String tableName, String columnName, String info) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT " + info
				+ " FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
			statement.setString(1, tableName);
			statement.setString(2, columnName);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("No column " + columnName + " in table " + tableName);
				}
				return rs.getString(1);
			}
		}
	}
}
