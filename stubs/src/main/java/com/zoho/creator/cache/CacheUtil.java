// Stand-in for the platform's CacheUtil: drops every entry of a cache group (ZC_Cache rows of that pool).
package com.zoho.creator.cache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class CacheUtil {

	/** Removes all entries of the cache group, so the next lookups read the data again. */
	public static void invalidateCGCache(String cacheGroup) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("ZC_Cache", "POOL_NAME"), cacheGroup, 0, true));
	}
}
