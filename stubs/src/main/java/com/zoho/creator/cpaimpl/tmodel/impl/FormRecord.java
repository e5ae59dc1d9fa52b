// Stand-in for the platform's form record: a row of a form's table, with the related records its query selected.
package com.zoho.creator.cpaimpl.tmodel.impl;

import com.adventnet.db.api.RelationalAPI;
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
import com.zoho.creator.cpa.field.FieldSet;
import com.zoho.creator.cpa.field.FormFieldSet;
import com.zoho.creator.cpa.field.FormRelation;
import com.zoho.creator.cpa.field.ModuleRelation;
import com.zoho.creator.cpa.field.Relation;
import com.zoho.creator.cpa.interfaces.Record;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A form's records live in its table (TABLE_NAME of Form, primary key ID), a field's value in its Form_Component
 * COLUMN_NAME. A field referring to a module holds the id of a row of its REF_MODULE_TABLE; a subform field's records
 * are the rows of its REF_FORM_ID form linked through its MAPPING_TABLE_NAME (PARENT_ID, CHILD_ID).
 */
public class FormRecord implements Record {

	private final Long formId;
	private final Row row;
	/** The relationship paths the query selected, from this record's form. */
	private final List<List<Relation>> paths;
	/** The subform fields the query selected on this record's form. */
	private final List<Long> selectedFieldIds;

	public FormRecord(Long formId, Row row, List<List<Relation>> paths, List<Long> selectedFieldIds) {
		this.formId = formId;
		this.row = row;
		this.paths = paths;
		this.selectedFieldIds = selectedFieldIds;
	}

	static Row field(Long formId, String column, Object value) throws DataAccessException {
		Row field = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_ID"), formId, 0)
				.and(new Criteria(new Column("Form_Component", column), value, 0))).getRow("Form_Component");
		if (field == null) {
			throw new DataAccessException("Form " + formId + " has no field with " + column + " " + value);
		}
		return field;
	}

	static String tableName(Long formId) throws DataAccessException {
		return DataAccess.get("Form", new Criteria(new Column("Form", "FORM_ID"), formId, 0)).getFirstRow("Form").getString("TABLE_NAME");
	}

	@Override
	public Object getValue(Long formComponentId) throws DataAccessException {
		return row.get(field(formId, "FORM_COMPONENT_ID", formComponentId).getString("COLUMN_NAME"));
	}

	@Override
	public Record getRelatedRecord(String labelName) throws Exception {
		boolean selected = paths.stream().anyMatch(p -> !p.isEmpty() && p.get(0) instanceof ModuleRelation && p.get(0).getLabelName().equals(labelName));
		if (!selected) {
			return null;
		}
		Row field = field(formId, "LABEL_NAME", labelName);
		Object id = row.get(field.getString("COLUMN_NAME"));
		String moduleTable = field.getString("REF_MODULE_TABLE");
		if (id == null || moduleTable == null) {
			return null;
		}
		Row moduleRow = DataAccess.get(moduleTable, new Criteria(new Column(moduleTable, primaryKey(moduleTable)), id, 0)).getRow(moduleTable);
		return moduleRow == null ? null : new ModuleRecord(moduleRow);
	}

	@Override
	public Iterator<Record> getRelatedRecords(Long formComponentId) throws Exception {
		Row field = field(formId, "FORM_COMPONENT_ID", formComponentId);
		String labelName = field.getString("LABEL_NAME");
		List<List<Relation>> subPaths = new ArrayList<>();
		List<Long> subFieldIds = new ArrayList<>();
		for (List<Relation> path : paths) {
			if (!path.isEmpty() && path.get(0) instanceof FormRelation && path.get(0).getLabelName().equals(labelName)) {
				subPaths.add(path.subList(1, path.size()));
			}
		}
		List<Record> records = new ArrayList<>();
		if (subPaths.isEmpty() && !selectedFieldIds.contains(formComponentId)) {
			return records.iterator();
		}
		Long subFormId = field.getLong("REF_FORM_ID");
		String subTable = tableName(subFormId);
		String mappingTable = field.getString("MAPPING_TABLE_NAME");
		SelectQuery query = new SelectQueryImpl(new Table(subTable));
		query.addSelectColumn(new Column(subTable, "*"));
		query.addJoin(new Join(subTable, mappingTable, new String[] { "ID" }, new String[] { "CHILD_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column(mappingTable, "PARENT_ID"), row.get("ID"), 0));
		query.addSortColumn(new SortColumn(subTable, "ID", true));
		DataObject rows = DataAccess.get(query);
		Iterator<Row> subRows = rows.getRows(subTable);
		while (subRows.hasNext()) {
			records.add(new FormRecord(subFormId, subRows.next(), subPaths, subFieldIds));
		}
		return records.iterator();
	}

	private static String primaryKey(String tableName) throws SQLException {
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				ResultSet rs = connection.getMetaData().getPrimaryKeys(connection.getCatalog(), null, tableName)) {
			if (!rs.next()) {
				throw new SQLException("Module table " + tableName + " has no primary key");
			}
			return rs.getString("COLUMN_NAME");
		}
	}

	/** The paths and subform field ids of the selected field sets, as seen from the queried form. */
	public static void collect(List<FieldSet> fieldSets, List<List<Relation>> paths, List<Long> fieldIds) {
		for (FieldSet fieldSet : fieldSets) {
			List<Relation> path = fieldSet.getPath().getRelations();
			if (!path.isEmpty()) {
				paths.add(path);
			}
			if (path.isEmpty() && fieldSet instanceof FormFieldSet) {
				fieldIds.addAll(List.of(((FormFieldSet) fieldSet).getFieldIds()));
			}
		}
	}

	@Override
	public String toString() {
		return row.toString();
	}
}
