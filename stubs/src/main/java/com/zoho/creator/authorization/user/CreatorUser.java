// Stand-in for the platform's CreatorUser: a Zoho account as the sign-in service (IAM_User rows) knows it.
package com.zoho.creator.authorization.user;

public class CreatorUser {

	private final Long zuid;
	private final String primaryEmail;
	private final String loginName;
	private final String firstName;
	private final String lastName;

	public CreatorUser(Long zuid, String primaryEmail, String loginName, String firstName, String lastName) {
		this.zuid = zuid;
		this.primaryEmail = primaryEmail;
		this.loginName = loginName;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public Long getZuid() {
		return zuid;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
