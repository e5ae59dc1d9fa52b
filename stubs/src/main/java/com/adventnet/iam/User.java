// Stand-in for the platform's IAM User: a user of the sign-in service, read from an IAM_User row.
package com.adventnet.iam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class User {

	private final Row row;

	public User(Row row) {
		this.row = row;
	}

	/** The IAM user with that primary e-mail address (case-insensitive), or null when there is none. */
	public static User getUserByEmail(String emailId) throws DataAccessException {
		Row row = DataAccess.get("IAM_User", new Criteria(new Column("IAM_User", "PRIMARY_EMAIL"), emailId, 0)).getRow("IAM_User");
		return row == null ? null : new User(row);
	}

	/** The IAM user with that zuid, or null when there is none. */
	public static User getUserByZuid(long zuid) throws DataAccessException {
		Row row = DataAccess.get("IAM_User", new Criteria(new Column("IAM_User", "ZUID"), zuid, 0)).getRow("IAM_User");
		return row == null ? null : new User(row);
	}

	public long getZuid() {
		return ((Number) row.get("ZUID")).longValue();
	}

	public String getLoginName() {
		return (String) row.get("LOGIN_NAME");
	}

	public String getPrimaryEmail() {
		return (String) row.get("PRIMARY_EMAIL");
	}

	public String getFirstName() {
		return (String) row.get("FIRST_NAME");
	}

	public String getLastName() {
		return (String) row.get("LAST_NAME");
	}

	public String getTimeZone() {
		return (String) row.get("TIME_ZONE");
	}
}
