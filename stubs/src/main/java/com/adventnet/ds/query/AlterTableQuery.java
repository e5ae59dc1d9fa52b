// Stand-in for the platform's AlterTableQuery: column, index and unique-key changes to one table.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;

import java.util.List;

public interface AlterTableQuery extends Query {

	int ADD_COLUMN = 1;
	int DROP_COLUMN = 2;
	int ADD_INDEX = 3;
	int DROP_INDEX = 4;
	int ADD_UNIQUE_KEY = 5;
	int DROP_UNIQUE_KEY = 6;

	/** One change: its type and its ColumnDefinition / IndexDefinition / UniqueKeyDefinition, or the name it drops. */
	record AlterOperation(int type, Object definition) {
	}

	String getTableName();

	void addColumn(ColumnDefinition columnDefinition);

	void removeColumn(String columnName);

	void addIndex(IndexDefinition indexDefinition);

	void dropIndex(String indexName);

	void addUniqueKey(UniqueKeyDefinition uniqueKeyDefinition);

	void removeUniqueKey(String uniqueKeyName);

	/** false: the table is already altered, only its meta is to be recorded. */
	void setIsExecutable(boolean isExecutable);

	boolean isExecutable();

	List<AlterOperation> getAlterOperations();
}
