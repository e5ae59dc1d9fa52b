// Stand-in for the platform's ZohoCreatorUtil: hands out the persistence service (one MariaDB for every scope).
package com.zoho.creator.edit.util;

import com.adventnet.persistence.Persistence;

public class ZohoCreatorUtil {

	private static final Persistence PERSISTENCE = new Persistence();

	/** The persistence of the current scope. */
	public static Persistence getPersistence() {
		return PERSISTENCE;
	}

	/** The persistence of the given scope; the stand-in keeps every scope in the one database, limiting the scope's installed packages. */
	public static Persistence getPersistence(String scopeId) {
		return new Persistence(scopeId);
	}

	/** The persistence without the platform's cache and listeners: the same reads and writes. */
	public static Persistence getPersistenceLite() {
		return PERSISTENCE;
	}

	/** The cached persistence: reads go to the database each time. */
	public static Persistence getCachedPer() {
		return PERSISTENCE;
	}
}
