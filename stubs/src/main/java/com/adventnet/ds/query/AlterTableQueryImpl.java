// Stand-in for the platform's AlterTableQueryImpl: renders ALTER TABLE ... ADD/DROP COLUMN, INDEX, UNIQUE KEY for MariaDB.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;

import java.util.ArrayList;
import java.util.List;

public class AlterTableQueryImpl implements AlterTableQuery {

	private final String tableName;
	private final List<AlterOperation> operations = new ArrayList<>();
	private boolean executable = true;

	public AlterTableQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void addColumn(ColumnDefinition columnDefinition) {
		operations.add(new AlterOperation(ADD_COLUMN, columnDefinition));
	}

	@Override
	public void removeColumn(String columnName) {
		operations.add(new AlterOperation(DROP_COLUMN, columnName));
	}

	@Override
	public void addIndex(IndexDefinition indexDefinition) {
		operations.add(new AlterOperation(ADD_INDEX, indexDefinition));
	}

	@Override
	public void dropIndex(String indexName) {
		operations.add(new AlterOperation(DROP_INDEX, indexName));
	}

	@Override
	public void addUniqueKey(UniqueKeyDefinition uniqueKeyDefinition) {
		operations.add(new AlterOperation(ADD_UNIQUE_KEY, uniqueKeyDefinition));
	}

	@Override
	public void removeUniqueKey(String uniqueKeyName) {
		operations.add(new AlterOperation(DROP_UNIQUE_KEY, uniqueKeyName));
	}

	@Override
	public void setIsExecutable(boolean isExecutable) {
		this.executable = isExecutable;
	}

	@Override
	public boolean isExecutable() {
		return executable;
	}

	@Override
	public List<AlterOperation> getAlterOperations() {
		return operations;
	}

	/** ALTER TABLE with every change in the order given; names are quoted, DDL takes no parameters. */
	@Override
	public String toSQL(List<Object> params) {
		if (operations.isEmpty()) {
			throw new IllegalStateException("Nothing to alter in " + tableName);
		}
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(Column.quote(tableName));
		String separator = " ";
		for (AlterOperation operation : operations) {
			sql.append(separator);
			separator = ", ";
			switch (operation.type()) {
			case ADD_COLUMN:
				ColumnDefinition column = (ColumnDefinition) operation.definition();
				sql.append("ADD COLUMN ").append(Column.quote(column.getColumnName())).append(' ').append(column.getSQLType())
						.append(column.isNullable() ? " NULL" : " NOT NULL");
				break;
			case DROP_COLUMN:
				sql.append("DROP COLUMN ").append(Column.quote((String) operation.definition()));
				break;
			case ADD_INDEX:
				IndexDefinition index = (IndexDefinition) operation.definition();
				sql.append("ADD INDEX ").append(Column.quote(index.getName())).append(" (");
				for (int i = 0; i < index.getColumnDefinitions().size(); i++) {
					IndexColumnDefinition indexColumn = index.getColumnDefinitions().get(i);
					sql.append(i == 0 ? "" : ", ").append(Column.quote(indexColumn.getColumnName()));
					if (indexColumn.getSize() > 0) {
						sql.append('(').append(indexColumn.getSize()).append(')');
					}
				}
				sql.append(')');
				break;
			case ADD_UNIQUE_KEY:
				UniqueKeyDefinition uniqueKey = (UniqueKeyDefinition) operation.definition();
				sql.append("ADD UNIQUE KEY ").append(Column.quote(uniqueKey.getName())).append(" (");
				for (int i = 0; i < uniqueKey.getColumns().size(); i++) {
					sql.append(i == 0 ? "" : ", ").append(Column.quote(uniqueKey.getColumns().get(i)));
				}
				sql.append(')');
				break;
			default:
				// A unique key is an index to MariaDB, dropped the same way.
				sql.append("DROP INDEX ").append(Column.quote((String) operation.definition()));
				break;
			}
		}
		return sql.toString();
	}

	@Override
	public String toString() {
		return toSQL(new ArrayList<>());
	}
}
