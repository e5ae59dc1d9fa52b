// Stand-in for the platform's cache client (a Redis pool): keys and values of one pool, kept in the ZC_Cache table.
package com.zoho.creator.cache.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class CacheClient {

	private final String poolName;

	CacheClient(String poolName) {
		this.poolName = poolName;
	}

	/** Removes the key; returns the number of keys removed (0 or 1). */
	public long delete(String key) throws DataAccessException {
		return DataAccess.delete(keyCriteria(key));
	}

	/** Stores the number under the key. */
	public void setLong(String key, long value) throws DataAccessException {
		DataObject dataObject = DataAccess.get("ZC_Cache", keyCriteria(key));
		Row row = dataObject.getRow("ZC_Cache");
		if (row == null) {
			row = new Row("ZC_Cache");
			row.set("POOL_NAME", poolName);
			row.set("CACHE_KEY", key);
			row.set("CACHE_VALUE", String.valueOf(value));
			dataObject.addRow(row);
		} else {
			row.set("CACHE_VALUE", String.valueOf(value));
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
	}

	/** The number stored under the key; 0 when the key is not set. */
	public long getLong(String key) throws DataAccessException {
		Row row = DataAccess.get("ZC_Cache", keyCriteria(key)).getRow("ZC_Cache");
		return row == null ? 0L : Long.parseLong((String) row.get("CACHE_VALUE"));
	}

	private Criteria keyCriteria(String key) {
		return new Criteria(new Column("ZC_Cache", "POOL_NAME"), poolName, 0, true).and(new Criteria(new Column("ZC_Cache", "CACHE_KEY"), key, 0, true));
	}
}
