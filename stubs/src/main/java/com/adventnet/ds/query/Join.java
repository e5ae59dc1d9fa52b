// Stand-in for the platform's query Join: joins a referenced table on column pairs or on a criteria (1 left, 2 inner).
package com.adventnet.ds.query;

import java.util.List;

public class Join {

	/**
	 * Join types as the callers use them: 1 is a left join (WorkflowAdminMigrations says so, and its "equal null"
	 * tests on joined tables need it), 2 an inner join.
	 */
	public static final int LEFT_JOIN = 1;
	public static final int INNER_JOIN = 2;

	private final Table baseTable;
	private final Table referencedTable;
	private final String[] baseTableColumns;
	private final String[] referencedTableColumns;
	private final Criteria criteria;
	private final int joinType;

	public Join(String baseTable, String referencedTable, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
		this(new Table(baseTable), new Table(referencedTable), baseTableColumns, referencedTableColumns, joinType);
	}

	public Join(Table baseTable, Table referencedTable, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
		this(baseTable, referencedTable, baseTableColumns, referencedTableColumns, null, joinType);
	}

	public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
		this(baseTable, referencedTable, null, null, criteria, joinType);
	}

	private Join(Table baseTable, Table referencedTable, String[] baseTableColumns, String[] referencedTableColumns, Criteria criteria, int joinType) {
		if (joinType != INNER_JOIN && joinType != LEFT_JOIN) {
			throw new IllegalArgumentException("Unknown join type " + joinType);
		}
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseTableColumns = baseTableColumns;
		this.referencedTableColumns = referencedTableColumns;
		this.criteria = criteria;
		this.joinType = joinType;
	}

	public Table getBaseTable() {
		return baseTable;
	}

	public Table getReferencedTable() {
		return referencedTable;
	}

	public String[] getBaseTableColumns() {
		return baseTableColumns;
	}

	public String[] getReferencedTableColumns() {
		return referencedTableColumns;
	}

	public int getJoinType() {
		return joinType;
	}

	void appendSQL(StringBuilder sql, List<Object> params) {
		sql.append(joinType == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(referencedTable.toSQL()).append(" ON ");
		if (criteria != null) {
			criteria.appendSQL(sql, params);
			return;
		}
		for (int i = 0; i < baseTableColumns.length; i++) {
			sql.append(i == 0 ? "" : " AND ").append(new Column(baseTable.getTableAlias(), baseTableColumns[i]).toSQL())
					.append(" = ").append(new Column(referencedTable.getTableAlias(), referencedTableColumns[i]).toSQL());
		}
	}
}
