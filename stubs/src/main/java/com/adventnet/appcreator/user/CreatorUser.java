// Stand-in for the platform's CreatorUser: a user as the sign-in service knows them (IAM_User row).
package com.adventnet.appcreator.user;

import com.adventnet.iam.User;
import com.adventnet.persistence.DataAccessException;

public class CreatorUser {

	private final long zuid;
	private final String loginName;
	private final String primaryEmail;
	private final String firstName;
	private final String lastName;

	public CreatorUser(long zuid, String loginName, String primaryEmail, String firstName, String lastName) {
		this.zuid = zuid;
		this.loginName = loginName;
		this.primaryEmail = primaryEmail;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	private static CreatorUser of(User user) {
		return user == null ? null : new CreatorUser(user.getZuid(), user.getLoginName(), user.getPrimaryEmail(), user.getFirstName(), user.getLastName());
	}

	/** The user with that zuid; one the sign-in service doesn't know has no login name or e-mail address. */
	public static CreatorUser getUserByZuid(long zuid) throws DataAccessException {
		User user = User.getUserByZuid(zuid);
		return user == null ? new CreatorUser(zuid, null, null, null, null) : of(user);
	}

	/** The user with that e-mail address, or null when the sign-in service has none. */
	public static CreatorUser getUserByEmail(String emailId) throws DataAccessException {
		return of(User.getUserByEmail(emailId));
	}

	public long getZUID() {
		return zuid;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
