// Stand-in for the platform's Persistence service: the same reads and writes as DataAccess, on an instance; a scope's instance reads only its own installed packages.
package com.adventnet.persistence;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

public class Persistence {

	private final Long scopeId;

	public Persistence() {
		this(null);
	}

	/** The persistence of a scope (a number; anything else reads every scope): its reads of Installed_Packages see only that scope's client apps. */
	public Persistence(String scopeId) {
		this.scopeId = scopeId != null && scopeId.matches("\\d+") ? Long.valueOf(scopeId) : null;
	}

	public DataObject get(SelectQuery query) throws DataAccessException {
		if (scopeId != null && "Installed_Packages".equals(query.getBaseTable().getTableName())) {
			// The client's installed packages: Installed_Packages -> Service_Account.CLIENT_APPLICATION_ID -> Account.SCOPE_ZAID
			query.addJoin(new Join("Installed_Packages", "Service_Account", new String[] { "APPLICATION_ID" }, new String[] { "CLIENT_APPLICATION_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join(new Table("Service_Account"), new Table("Account"), new Criteria(new Column("Service_Account", "ACCOUNT_ID"), new Column("Account", "ACCOUNT_ID"), 0)
					.and(new Criteria(new Column("Account", "SCOPE_ZAID"), scopeId, 0)), Join.INNER_JOIN));
		}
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
}
