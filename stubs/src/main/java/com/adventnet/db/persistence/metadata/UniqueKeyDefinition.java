// Stand-in for the platform's UniqueKeyDefinition: a named unique key over columns.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class UniqueKeyDefinition {

	private String name;
	private final List<String> columns = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addColumn(String columnName) {
		columns.add(columnName);
	}

	public List<String> getColumns() {
		return columns;
	}

	@Override
	public String toString() {
		return name + columns;
	}
}
