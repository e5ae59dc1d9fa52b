// Stand-in for the platform's SelectQueryImpl: renders SELECT ... FROM ... JOIN ... WHERE ... ORDER BY ... LIMIT for MariaDB.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

	private final Table baseTable;
	private final List<Column> selectColumns = new ArrayList<>();
	private final List<Join> joins = new ArrayList<>();
	private final List<SortColumn> sortColumns = new ArrayList<>();
	private Criteria criteria;
	private Range range;

	public SelectQueryImpl(Table baseTable) {
		this.baseTable = baseTable;
	}

	@Override
	public void addSelectColumn(Column column) {
		selectColumns.add(column);
	}

	@Override
	public void addSelectColumns(List<Column> columns) {
		selectColumns.addAll(columns);
	}

	@Override
	public void addJoin(Join join) {
		joins.add(join);
	}

	@Override
	public List<Join> getJoins() {
		return joins;
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	@Override
	public void setRange(Range range) {
		this.range = range;
	}

	@Override
	public String toSQL(List<Object> params) {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (selectColumns.isEmpty()) {
			sql.append('*');
		}
		for (int i = 0; i < selectColumns.size(); i++) {
			Column column = selectColumns.get(i);
			// "*" with no table reads as all columns of the base table, so the rows keep their table.
			if (column.getTableAlias() == null && "*".equals(column.getColumnName())) {
				column = new Column(baseTable.getTableAlias(), "*");
			}
			sql.append(i == 0 ? "" : ", ").append(column.toSelectSQL());
		}
		sql.append(" FROM ").append(baseTable.toSQL());
		for (Join join : joins) {
			join.appendSQL(sql, params);
		}
		if (criteria != null) {
			sql.append(" WHERE ");
			criteria.appendSQL(sql, params);
		}
		for (int i = 0; i < sortColumns.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(sortColumns.get(i).toSQL());
		}
		if (range != null) {
			sql.append(range.toSQL());
		}
		return sql.toString();
	}

	@Override
	public String toString() {
		List<Object> params = new ArrayList<>();
		return toSQL(params) + " " + params;
	}
}
