// Stand-in for the platform's DataObject: rows held by table, with the changes still to be written.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;

import java.util.Iterator;
import java.util.stream.Stream;

public interface DataObject {

	/** The first row of the table, or null. */
	Row getRow(String tableName) throws DataAccessException;

	Row getRow(String tableName, Criteria criteria) throws DataAccessException;

	/** The first row of the table that was read together with the given row of another table. */
	Row getRow(String tableName, Row joinedRow) throws DataAccessException;

	Iterator<Row> getRows(String tableName) throws DataAccessException;

	Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

	Iterator<Row> getRows(String tableName, Row joinedRow) throws DataAccessException;

	/**
	 * The table's rows that meet the criteria (null: all), joined in memory to the join's other table on its column
	 * pairs: an inner join keeps only rows with a matching row of that table, a left join keeps all.
	 */
	Iterator<Row> getRows(String tableName, Criteria criteria, Join join) throws DataAccessException;

	Stream<Row> getRowsAsStream(String tableName) throws DataAccessException;

	/** The column's value in the table's first row; throws when the table has no row. */
	Object getFirstValue(String tableName, String columnName) throws DataAccessException;

	Row getFirstRow(String tableName) throws DataAccessException;

	void addRow(Row row) throws DataAccessException;

	void updateRow(Row row) throws DataAccessException;

	void deleteRow(Row row) throws DataAccessException;

	void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

	boolean containsTable(String tableName) throws DataAccessException;

	boolean isEmpty() throws DataAccessException;

	/** The number of rows of the table, or -1 when the table is not held. */
	int size(String tableName) throws DataAccessException;

	void sortRows(String tableName, SortColumn[] sortColumns) throws DataAccessException;

	void merge(DataObject dataObject) throws DataAccessException;
}
