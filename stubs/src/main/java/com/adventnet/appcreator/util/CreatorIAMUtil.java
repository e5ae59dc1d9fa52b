// Stand-in for the platform's CreatorIAMUtil: the signed-in user and users of the sign-in service (IAM_User rows).
package com.adventnet.appcreator.util;

import com.adventnet.appcreator.user.CreatorUser;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class CreatorIAMUtil {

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
