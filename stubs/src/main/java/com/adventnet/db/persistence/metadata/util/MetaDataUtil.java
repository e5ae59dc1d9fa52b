// Stand-in for the platform's meta-data registry: reads a table's recorded meta from TableDetails / ColumnDetails / IndexDetails.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexColumnDefinition;
import com.adventnet.db.persistence.metadata.IndexDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueKeyDefinition;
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

import java.util.Iterator;

public class MetaDataUtil {

	/** The table's recorded meta (columns, unique keys, indexes), or null when the table is not recorded. */
	public static TableDefinition getTableDefinitionByName(String tableName) throws DataAccessException {
		DataObject tableObj = DataAccess.get("TableDetails", new Criteria(new Column("TableDetails", "TABLE_NAME"), tableName, 0));
		Row tableRow = tableObj.getRow("TableDetails");
		if (tableRow == null) {
			return null;
		}
		Object tableId = tableRow.get("TABLE_ID");
		TableDefinition definition = new TableDefinition((String) tableRow.get("TABLE_NAME"));
		SelectQuery columnQuery = new SelectQueryImpl(new Table("ColumnDetails"));
		columnQuery.addSelectColumn(new Column("ColumnDetails", "*"));
		columnQuery.setCriteria(new Criteria(new Column("ColumnDetails", "TABLE_ID"), tableId, 0));
		columnQuery.addSortColumn(new SortColumn("ColumnDetails", "COLUMN_ID", true));
		Iterator<Row> columns = DataAccess.get(columnQuery).getRows("ColumnDetails");
		while (columns.hasNext()) {
			Row row = columns.next();
			definition.getColumnList().add(new ColumnDefinition((String) row.get("COLUMN_NAME"), (String) row.get("DATA_TYPE"),
					row.getInt("MAX_SIZE") == null ? 0 : row.getInt("MAX_SIZE"), !Boolean.FALSE.equals(row.get("NULLABLE"))));
		}
		SelectQuery keyQuery = new SelectQueryImpl(new Table("IndexDetails"));
		keyQuery.addSelectColumn(new Column("IndexDetails", "*"));
		keyQuery.addSelectColumn(new Column("IndexColumnDetails", "*"));
		keyQuery.addJoin(new Join("IndexDetails", "IndexColumnDetails", new String[] { "INDEX_ID" }, new String[] { "INDEX_ID" }, Join.LEFT_JOIN));
		keyQuery.setCriteria(new Criteria(new Column("IndexDetails", "TABLE_ID"), tableId, 0));
		keyQuery.addSortColumn(new SortColumn("IndexDetails", "INDEX_ID", true));
		keyQuery.addSortColumn(new SortColumn("IndexColumnDetails", "POSITION", true));
		DataObject keyObj = DataAccess.get(keyQuery);
		Iterator<Row> keys = keyObj.getRows("IndexDetails");
		while (keys.hasNext()) {
			Row key = keys.next();
			Iterator<Row> keyColumns = keyObj.getRows("IndexColumnDetails", key);
			if (Boolean.TRUE.equals(key.get("IS_UNIQUE"))) {
				UniqueKeyDefinition uniqueKey = new UniqueKeyDefinition();
				uniqueKey.setName((String) key.get("INDEX_NAME"));
				keyColumns.forEachRemaining(c -> uniqueKey.addColumn((String) c.get("COLUMN_NAME")));
				definition.getUniqueKeys().add(uniqueKey);
			} else {
				IndexDefinition index = new IndexDefinition();
				index.setName((String) key.get("INDEX_NAME"));
				keyColumns.forEachRemaining(c -> index.addIndexColumnDefinition(new IndexColumnDefinition((String) c.get("COLUMN_NAME"),
						c.getInt("SIZE") == null ? 0 : c.getInt("SIZE"))));
				definition.getIndexes().add(index);
			}
		}
		return definition;
	}
}
