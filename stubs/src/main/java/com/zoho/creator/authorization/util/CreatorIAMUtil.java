// Stand-in for the platform's CreatorIAMUtil: looks Zoho accounts up in IAM_User; the signed-in one comes from the settings.
package com.zoho.creator.authorization.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.authorization.user.CreatorUser;

public class CreatorIAMUtil {

	/** The signed-in user: its IAM_User row, else the name and e-mail address the settings give. */
	public static CreatorUser getCurrentUser() throws DataAccessException {
		return getUserByZuid(StubSettings.currentZuid());
	}

	/** The account of that ZUID, or null when the sign-in service doesn't know it. */
	public static CreatorUser getUserByZuid(Long zuid) throws DataAccessException {
		CreatorUser user = find("ZUID", zuid);
		if (user == null && zuid != null && zuid == StubSettings.currentZuid()) {
			user = new CreatorUser(zuid, StubSettings.currentUserEmail(), StubSettings.currentUserName(), null, null);
		}
		return user;
	}

	/** The account of that e-mail address (any case), or null. */
	public static CreatorUser getUserByEmailId(String emailId) throws DataAccessException {
		CreatorUser user = find("PRIMARY_EMAIL", emailId);
		if (user == null && emailId != null && emailId.equalsIgnoreCase(StubSettings.currentUserEmail())) {
			user = getUserByZuid(StubSettings.currentZuid());
		}
		return user;
	}

	/** The sign-in service's user object for the e-mail address, or null when there is none. */
	public static CreatorUser getIAMUserObject(String emailId) throws DataAccessException {
		return getUserByEmailId(emailId);
	}

	/** A user name for the account: its login name, else its first and last names, else the part of its e-mail before the '@'. */
	public static String generateUserName(CreatorUser user) {
		if (user.getLoginName() != null && !user.getLoginName().isEmpty()) {
			return user.getLoginName();
		}
		String fullName = ((user.getFirstName() == null ? "" : user.getFirstName()) + " " + (user.getLastName() == null ? "" : user.getLastName())).trim();
		if (!fullName.isEmpty()) {
			return fullName;
		}
		String email = user.getPrimaryEmail() == null ? "" : user.getPrimaryEmail();
		return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
	}

	private static CreatorUser find(String column, Object value) throws DataAccessException {
		if (value == null) {
			return null;
		}
		Row row = DataAccess.get("IAM_User", new Criteria(new Column("IAM_User", column), value, Criteria.EQUAL)).getRow("IAM_User");
		if (row == null) {
			return null;
		}
		return new CreatorUser(((Number) row.get("ZUID")).longValue(), (String) row.get("PRIMARY_EMAIL"), (String) row.get("LOGIN_NAME"),
				(String) row.get("FIRST_NAME"), (String) row.get("LAST_NAME"));
	}
}
