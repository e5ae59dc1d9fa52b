// Stand-in for the platform's Persistence service: the same reads and writes as DataAccess, on an instance.
package com.adventnet.persistence;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public class Persistence {

	public DataObject get(SelectQuery query) throws DataAccessException {
		return DataAccess.get(query);
	}

	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableName, criteria);
	}

	public DataObject add(DataObject dataObject) throws DataAccessException {
		return DataAccess.add(dataObject);
	}

	public DataObject update(DataObject dataObject) throws DataAccessException {
		return DataAccess.update(dataObject);
	}

	public int update(UpdateQuery query) throws DataAccessException {
		return DataAccess.update(query);
	}

	public int delete(DeleteQuery query) throws DataAccessException {
		return DataAccess.delete(query);
	}

	public int delete(Criteria criteria) throws DataAccessException {
		return DataAccess.delete(criteria);
	}

	/** Deletes the stored row. */
	public void delete(Row row) throws DataAccessException {
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.deleteRow(row);
		DataAccess.update(dataObject);
	}

	/** Alters the table (unless the query is marked not executable) and records the change in the table meta. */
	public void alterTable(AlterTableQuery query) throws DataAccessException {
		DataAccess.alterTable(query);
	}

	public DataObject constructDataObject() {
		return DataAccess.constructDataObject();
	}
}
