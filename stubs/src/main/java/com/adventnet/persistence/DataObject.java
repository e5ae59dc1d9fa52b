// Stand-in for the platform's DataObject: rows held by table, with the changes still to be written.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;

import java.util.Iterator;

public interface DataObject {

	/** The first row of the table, or null. */
	Row getRow(String tableName) throws DataAccessException;

	Row getRow(String tableName, Criteria criteria) throws DataAccessException;

	/** The first row of the table that was read together with the given row of another table. */
	Row getRow(String tableName, Row joinedRow) throws DataAccessException;

	Iterator<Row> getRows(String tableName) throws DataAccessException;

	Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

	Iterator<Row> getRows(String tableName, Row joinedRow) throws DataAccessException;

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
