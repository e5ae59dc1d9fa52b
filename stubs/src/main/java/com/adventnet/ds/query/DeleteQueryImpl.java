// Stand-in for the platform's DeleteQueryImpl: renders DELETE ... FROM ... [JOIN ...] WHERE ... for MariaDB.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {

	private final String tableName;
	private final List<Join> joins = new ArrayList<>();
	private Criteria criteria;

	public DeleteQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public DeleteQueryImpl(Table table) {
		this(table.getTableName());
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public void addJoin(Join join) {
		joins.add(join);
	}

	@Override
	public String toSQL(List<Object> params) {
		StringBuilder sql = new StringBuilder("DELETE ").append(Column.quote(tableName)).append(" FROM ").append(Column.quote(tableName));
		for (Join join : joins) {
			join.appendSQL(sql, params);
		}
		if (criteria != null) {
			sql.append(" WHERE ");
			criteria.appendSQL(sql, params);
		}
		return sql.toString();
	}
}
