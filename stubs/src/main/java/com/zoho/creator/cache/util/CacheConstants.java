// Stand-in for the platform's CacheConstants: the names of the cache pools.
package com.zoho.creator.cache.util;

public class CacheConstants {

	public enum CachePool {

		FORM_VALIDITY_CACHE("formvaliditycache");

		private final String poolName;

		CachePool(String poolName) {
			this.poolName = poolName;
		}

		public String getPoolName() {
			return poolName;
		}
	}
}
