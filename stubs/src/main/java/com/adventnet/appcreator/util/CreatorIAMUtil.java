// Stand-in for the platform's CreatorIAMUtil: the signed-in user and users of the sign-in service (IAM_User rows).
package com.adventnet.appcreator.util;

import com.adventnet.appcreator.user.CreatorUser;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.User;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;

public class CreatorIAMUtil {

	/** The signed-in user (admintools.user.zuid); name and address from the settings when the sign-in service has no row. */
	public static CreatorUser getCurrentUser() throws DataAccessException {
		CreatorUser user = CreatorUser.getUserByZuid(StubSettings.currentZuid());
		return user.getLoginName() != null ? user
				: new CreatorUser(StubSettings.currentZuid(), StubSettings.currentUserName(), StubSettings.currentUserEmail(), null, null);
	}

	/** The user with that zuid (without login name or e-mail address when the sign-in service has none). */
	public static CreatorUser getUserByZuid(Long zuid) throws DataAccessException {
		return CreatorUser.getUserByZuid(zuid);
	}

	/** The user with that e-mail address, or null when there is none. */
	public static CreatorUser getUserByEmailId(String emailId) throws DataAccessException {
		return CreatorUser.getUserByEmail(emailId);
	}

	/** The sign-in service's user with that e-mail address, or null when there is none. */
	public static User getIAMUserObject(String emailId) throws DataAccessException {
		return User.getUserByEmail(emailId);
	}

	/** "First Last" of the user, else their login name. */
	public static String generateUserName(CreatorUser user) {
		String name = ((user.getFirstName() == null ? "" : user.getFirstName()) + " " + (user.getLastName() == null ? "" : user.getLastName())).trim();
		return name.isEmpty() ? user.getLoginName() : name;
	}

	/** The user's screen name (Creator_ScreenNames via Creator_Zids), else their login name; throws for an unknown user. */
	public static String getScreenName(long zuid) throws DataAccessException {
		Row zid = DataAccess.get("Creator_Zids", new Criteria(new Column("Creator_Zids", "ZID"), zuid, 0)).getRow("Creator_Zids");
		Row screenName = zid == null ? null
				: DataAccess.get("Creator_ScreenNames", new Criteria(new Column("Creator_ScreenNames", "CREATOR_USER_ID"), zid.get("CREATOR_USER_ID"), 0)).getRow("Creator_ScreenNames");
		if (screenName != null) {
			return (String) screenName.get("SCREEN_NAME");
		}
		CreatorUser user = CreatorUser.getUserByZuid(zuid);
		if (user.getLoginName() == null) {
			throw new DataAccessException("No user with zuid " + zuid);
		}
		return user.getLoginName();
	}
}
