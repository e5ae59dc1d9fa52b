// Stand-in for the platform's key-constraint details of a form: its keys and not-null constraints, read from the CPA meta tables.
package com.zoho.creator.metaobject.keyconstraint;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyConstraintDetails {

	private final List<KeyMeta> keys = new ArrayList<>();
	private final List<NotNullConstraintMeta> notNullConstraints = new ArrayList<>();

	/** Reads the form's Form_Key / Form_Key_Field rows and its not-null Form_Constraint rows. */
	public KeyConstraintDetails(Long formId) throws DataAccessException {
		SelectQuery keyQuery = new SelectQueryImpl(new Table("Form_Key"));
		keyQuery.addSelectColumn(new Column("Form_Key", "*"));
		keyQuery.addSelectColumn(new Column("Form_Key_Field", "*"));
		keyQuery.addJoin(new Join("Form_Key", "Form_Key_Field", new String[] { "KEY_ID" }, new String[] { "KEY_ID" }, Join.LEFT_JOIN));
		keyQuery.setCriteria(new Criteria(new Column("Form_Key", "FORM_ID"), formId, 0));
		keyQuery.addSortColumn(new SortColumn("Form_Key", "KEY_ID", true));
		keyQuery.addSortColumn(new SortColumn("Form_Key_Field", "SEQUENCE_NO", true));
		DataObject keyObj = DataAccess.get(keyQuery);
		Iterator<Row> keyRows = keyObj.getRows("Form_Key");
		while (keyRows.hasNext()) {
			Row keyRow = keyRows.next();
			List<Long> fieldIds = new ArrayList<>();
			keyObj.getRows("Form_Key_Field", keyRow).forEachRemaining(f -> fieldIds.add(f.getLong("FORM_COMPONENT_ID")));
			keys.add(new KeyMeta(keyRow.getLong("KEY_ID"), keyRow.getString("NAME"), keyRow.getString("TABLE_KEY_NAME"),
					KeyType.fromIntValue(keyRow.getInt("TYPE")), fieldIds.toArray(new Long[0])));
		}
		SelectQuery notNullQuery = new SelectQueryImpl(new Table("Form_Constraint"));
		notNullQuery.addSelectColumn(new Column("Form_Constraint", "*"));
		notNullQuery.addSelectColumn(new Column("Form_NotNull_Constraint", "*"));
		notNullQuery.addJoin(new Join("Form_Constraint", "Form_NotNull_Constraint", new String[] { "CONSTRAINT_ID" }, new String[] { "CONSTRAINT_ID" }, Join.INNER_JOIN));
		notNullQuery.setCriteria(new Criteria(new Column("Form_Constraint", "FORM_ID"), formId, 0)
				.and(new Criteria(new Column("Form_Constraint", "TYPE"), ConstraintType.NOT_NULL.getIntValue(), 0)));
		notNullQuery.addSortColumn(new SortColumn("Form_Constraint", "CONSTRAINT_ID", true));
		DataObject notNullObj = DataAccess.get(notNullQuery);
		Iterator<Row> constraintRows = notNullObj.getRows("Form_Constraint");
		while (constraintRows.hasNext()) {
			Row constraintRow = constraintRows.next();
			Row fieldRow = notNullObj.getRow("Form_NotNull_Constraint", constraintRow);
			notNullConstraints.add(new NotNullConstraintMeta(constraintRow.getLong("CONSTRAINT_ID"), constraintRow.getString("NAME"),
					fieldRow.getLong("FORM_COMPONENT_ID")));
		}
	}

	public Iterator<KeyMeta> getKeys() {
		return keys.iterator();
	}

	public Iterator<NotNullConstraintMeta> getNotNullConstraints() {
		return notNullConstraints.iterator();
	}

	/** The keys led by the field: those whose first field it is, so that a lookup on the field can use them. */
	public Iterator<KeyMeta> getDrivingIndexes(Long fieldId) {
		return keys.stream().filter(k -> k.getFieldIds().length > 0 && k.getFieldIds()[0].equals(fieldId)).iterator();
	}

	@Override
	public String toString() {
		return keys + " " + notNullConstraints;
	}
}
