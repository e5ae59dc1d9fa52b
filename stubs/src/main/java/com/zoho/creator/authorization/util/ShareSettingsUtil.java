// Stand-in for the platform's ShareSettingsUtil: the account's user registries, kept in User_Registry.
package com.zoho.creator.authorization.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class ShareSettingsUtil {

	/** The name of the registry the account's own users belong to. */
	private static final String USER_REGISTRY = "Users";

	/** The registry of the account's own users, or null when it has none. */
	public static Long getUserRegistryId() throws DataAccessException {
		return getRegistryIdByName(USER_REGISTRY);
	}

	/** The id of the registry of that name, or null when there is none. */
	public static Long getRegistryIdByName(String registryName) throws DataAccessException {
		Row row = DataAccess.get("User_Registry", new Criteria(new Column("User_Registry", "NAME"), registryName, Criteria.EQUAL)).getRow("User_Registry");
		return row == null ? null : ((Number) row.get("REGISTRY_ID")).longValue();
	}
}
