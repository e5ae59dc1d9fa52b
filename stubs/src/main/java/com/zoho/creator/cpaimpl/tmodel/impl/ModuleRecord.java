// Stand-in for the platform's ModuleRecord: a record of a system module (a row of its table) that a form field refers to.
package com.zoho.creator.cpaimpl.tmodel.impl;

import com.adventnet.persistence.Row;
import com.zoho.creator.cpa.interfaces.Record;

import java.util.Iterator;

/** Module fields are read by their "_Name": _LinkName is the LINK_NAME column, _BlueprintId BLUEPRINT_ID, _OptionValue OPTION_VALUE. */
public class ModuleRecord implements Record {

	private final Row row;

	public ModuleRecord(Row row) {
		this.row = row;
	}

	public Object get(String fieldName) {
		return row.get(columnName(fieldName));
	}

	static String columnName(String fieldName) {
		return fieldName.replaceFirst("^_", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	@Override
	public Object getValue(Long formComponentId) {
		throw new UnsupportedOperationException("A module record of " + row.getTableName() + " has no form fields");
	}

	@Override
	public Record getRelatedRecord(String labelName) {
		throw new UnsupportedOperationException("A module record of " + row.getTableName() + " has no related records");
	}

	@Override
	public Iterator<Record> getRelatedRecords(Long formComponentId) {
		throw new UnsupportedOperationException("A module record of " + row.getTableName() + " has no related records");
	}

	@Override
	public String toString() {
		return row.toString();
	}
}
