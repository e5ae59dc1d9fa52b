// Stand-in for the platform's SelectQueryImpl: renders SELECT ... FROM ... JOIN ... WHERE ... ORDER BY ... LIMIT for MariaDB.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

	private final Table baseTable;
	private final List<Column> selectColumns = new ArrayList<>();
	private final List<Join> joins = new ArrayList<>();
	private final List<SortColumn> sortColumns = new ArrayList<>();
	private final List<Column> removedColumns = new ArrayList<>();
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
	public void removeSelectColumn(Column column) {
		boolean removed = selectColumns.removeIf(c -> same(c, column));
		if (!removed) {
			removedColumns.add(column);
		}
	}

	private static boolean same(Column a, Column b) {
		return a.getColumnName().equalsIgnoreCase(b.getColumnName()) && String.valueOf(a.getTableAlias()).equalsIgnoreCase(String.valueOf(b.getTableAlias()));
	}

	/** The table's columns as MariaDB has them, less the removed ones. */
	private List<Column> columnsOf(String tableAlias) {
		String tableName = tableAlias.equals(baseTable.getTableAlias()) ? baseTable.getTableName() : tableAlias;
		for (Join join : joins) {
			if (join.getReferencedTable().getTableAlias().equals(tableAlias)) {
				tableName = join.getReferencedTable().getTableName();
			}
		}
		List<Column> columns = new ArrayList<>();
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				ResultSet rs = connection.getMetaData().getColumns(connection.getCatalog(), null, tableName, null)) {
			while (rs.next()) {
				Column column = new Column(tableAlias, rs.getString("COLUMN_NAME"));
				if (removedColumns.stream().noneMatch(r -> same(r, column))) {
					columns.add(column);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Columns of " + tableName + " could not be read: " + e.getMessage(), e);
		}
		return columns;
	}

	@Override
	public Table getBaseTable() {
		return baseTable;
	}

	@Override
	public void addJoin(Join join) {
		joins.add(join);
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
		List<Column> expanded = new ArrayList<>();
		for (Column column : selectColumns) {
			// "*" with no table reads as all columns of every table of the query (the base table and each joined one),
			// each table's columns named by it, so the rows keep their table.
			if (column.getTableAlias() == null && "*".equals(column.getColumnName()) && !column.hasFunction()) {
				expanded.add(new Column(baseTable.getTableAlias(), "*"));
				for (Join join : joins) {
					expanded.add(new Column(join.getReferencedTable().getTableAlias(), "*"));
				}
				continue;
			}
			expanded.add(column);
		}
		for (int i = 0; i < expanded.size(); i++) {
			Column column = expanded.get(i);
			String tableAlias = column.getTableAlias();
			if ("*".equals(column.getColumnName()) && !column.hasFunction() && removedColumns.stream().anyMatch(r -> tableAlias.equalsIgnoreCase(r.getTableAlias()))) {
				List<Column> columns = columnsOf(tableAlias);
				for (int j = 0; j < columns.size(); j++) {
					sql.append(i == 0 && j == 0 ? "" : ", ").append(columns.get(j).toSelectSQL());
				}
				continue;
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
			sql.append(range.toSQL(params));
		}
		return sql.toString();
	}

	@Override
	public String toString() {
		List<Object> params = new ArrayList<>();
		return toSQL(params) + " " + params;
	}
}
