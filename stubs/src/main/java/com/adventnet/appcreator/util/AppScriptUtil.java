// Stand-in for the platform's AppScriptUtil: a user's time zone from the sign-in service, stack traces, the script bean.
package com.adventnet.appcreator.util;

import com.adventnet.appcreator.bean.DelugeScriptLocal;
import com.adventnet.iam.User;
import com.adventnet.persistence.DataAccessException;
import com.zoho.appcreator.stubs.StubSettings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimeZone;

public class AppScriptUtil {

	/**
	 * The time zone of the user (a zuid, or an e-mail address) in the sign-in service; the default time zone
	 * (admintools.default.timezone, else the JVM's) when the user has none set. Throws for an unknown user.
	 */
	public static String getUserTimeZoneFromIAM(String user) throws DataAccessException {
		User iamUser = user.matches("-?\\d+") ? User.getUserByZuid(Long.parseLong(user)) : User.getUserByEmail(user);
		if (iamUser == null) {
			throw new DataAccessException("No user " + user + " in the sign-in service");
		}
		return iamUser.getTimeZone() != null ? iamUser.getTimeZone() : StubSettings.get("admintools.default.timezone", TimeZone.getDefault().getID());
	}

	/** The stack trace of the throwable and all its causes, as text. */
	public static String getDeepStackTraceString(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/** The Deluge script bean of the user's account. */
	public static DelugeScriptLocal getScriptBean(String sharedBy) {
		return new DelugeScriptLocal();
	}
}
