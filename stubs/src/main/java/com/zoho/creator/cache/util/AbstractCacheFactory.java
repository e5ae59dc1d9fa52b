// Stand-in for the platform's AbstractCacheFactory: hands out a cache client for a named pool.
package com.zoho.creator.cache.util;

public class AbstractCacheFactory {

	private static final AbstractCacheFactory INSTANCE = new AbstractCacheFactory();

	public static AbstractCacheFactory getInstance() {
		return INSTANCE;
	}

	public CacheClient getCacheClientInstance(String poolName) {
		return new CacheClient(poolName);
	}
}
