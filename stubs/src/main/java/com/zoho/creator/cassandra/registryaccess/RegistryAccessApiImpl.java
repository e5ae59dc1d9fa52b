// Stand-in for the platform's user registry store (Cassandra): registry entries kept in the Registry_User table.
package com.zoho.creator.cassandra.registryaccess;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class RegistryAccessApiImpl {

	private static final RegistryAccessApiImpl INSTANCE = new RegistryAccessApiImpl();

	public static RegistryAccessApiImpl getInstance() {
		return INSTANCE;
	}

	/** Removes the user's entry from the registry; returns whether there was one. */
	public boolean deleteRegistryUser(RegistryUser user) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("Registry_User", "CREATOR_USER_ID"), user.getCreatorUserId(), 0)
				.and(new Criteria(new Column("Registry_User", "REGISTRY_ID"), user.getRegistryId(), 0))
				.and(new Criteria(new Column("Registry_User", "ZUID"), user.getZuid(), 0));
		return DataAccess.delete(criteria) > 0;
	}
}
