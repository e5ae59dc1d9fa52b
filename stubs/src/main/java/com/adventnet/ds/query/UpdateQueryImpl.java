// Stand-in for the platform's UpdateQueryImpl: renders UPDATE ... [JOIN ...] SET ... WHERE ... for MariaDB.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {

	private final String tableName;
	private final Map<String, Object> updateColumns = new LinkedHashMap<>();
	private final List<Join> joins = new ArrayList<>();
	private Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void setUpdateColumn(String columnName, Object value) {
		updateColumns.put(columnName, value);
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
		StringBuilder sql = new StringBuilder("UPDATE ").append(Column.quote(tableName));
		for (Join join : joins) {
			join.appendSQL(sql, params);
		}
		String separator = " SET ";
		for (Map.Entry<String, Object> entry : updateColumns.entrySet()) {
			sql.append(separator).append(new Column(tableName, entry.getKey()).toSQL()).append(" = ");
			if (entry.getValue() instanceof Column) {
				sql.append(((Column) entry.getValue()).toSQL());
			} else {
				sql.append('?');
				params.add(entry.getValue());
			}
			separator = ", ";
		}
		if (criteria != null) {
			sql.append(" WHERE ");
			criteria.appendSQL(sql, params);
		}
		return sql.toString();
	}
}
