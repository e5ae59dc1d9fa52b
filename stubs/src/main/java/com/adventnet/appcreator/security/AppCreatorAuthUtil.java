// Stand-in for the platform's AppCreatorAuthUtil: the account's users (MyUsers rows) by zuid and user id.
package com.adventnet.appcreator.security;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class AppCreatorAuthUtil {

	private static Row user(String column, Object value) throws DataAccessException {
		Row row = DataAccess.get("MyUsers", new Criteria(new Column("MyUsers", column), value, 0)).getRow("MyUsers");
		if (row == null) {
			throw new DataAccessException("No user with " + column + " " + value);
		}
		return row;
	}

	/** The USER_ID of the account's user with that zuid; throws when there is none. */
	public static Long getUserID(String zuid) throws DataAccessException {
		return (Long) user("ZUID", Long.valueOf(zuid)).get("USER_ID");
	}

	public static String getUserName(Long userId) throws DataAccessException {
		return (String) user("USER_ID", userId).get("USER_NAME");
	}

	public static String getUserEmailId(Long userId) throws DataAccessException {
		return (String) user("USER_ID", userId).get("EMAIL_ID");
	}
}
