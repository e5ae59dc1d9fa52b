// Stand-in for the platform's KCFormMeta: a form's table and fields as the key-constraint layer sees them (Form, Form_Component).
package com.zoho.creator.cpa.keyconstraint.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KCFormMeta {

	private final Long formId;
	private final String tableName;
	private final List<KCFormFieldMeta> fields = new ArrayList<>();

	/** Reads the form's Form row and its Form_Component rows; an unknown form throws. */
	public KCFormMeta(Long formId) throws DataAccessException {
		this.formId = formId;
		Row formRow = DataAccess.get("Form", new Criteria(new Column("Form", "FORM_ID"), formId, 0)).getRow("Form");
		if (formRow == null) {
			throw new DataAccessException("No form with id " + formId);
		}
		tableName = formRow.getString("TABLE_NAME");
		Iterator<Row> rows = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_ID"), formId, 0)).getRows("Form_Component");
		while (rows.hasNext()) {
			Row row = rows.next();
			fields.add(new KCFormFieldMeta(row.getLong("FORM_COMPONENT_ID"), row.getString("LABEL_NAME"), row.getString("COLUMN_NAME"),
					row.getString("COLUMN_DATA_TYPE")));
		}
	}

	public Long getFormId() {
		return formId;
	}

	public String getTableName() {
		return tableName;
	}

	/** The field stored in that column (case-insensitive); throws when the form has none. */
	public KCFormFieldMeta getFormFieldByColumnName(String columnName) throws DataAccessException {
		return fields.stream().filter(f -> columnName.equalsIgnoreCase(f.getColumnName())).findFirst()
				.orElseThrow(() -> new DataAccessException("Form " + formId + " has no field in column " + columnName));
	}

	/** The field with that component id; throws when the form has none. */
	public KCFormFieldMeta getFormField(Long formComponentId) throws DataAccessException {
		return fields.stream().filter(f -> f.getFormComponentId().equals(formComponentId)).findFirst()
				.orElseThrow(() -> new DataAccessException("Form " + formId + " has no field " + formComponentId));
	}

	/** The field stored in that column, or null (for reading a table's own meta back). */
	public KCFormFieldMeta findFormFieldByColumnName(String columnName) {
		return fields.stream().filter(f -> columnName.equalsIgnoreCase(f.getColumnName())).findFirst().orElse(null);
	}
}
