// Stand-in for the platform's IAM UserEmail: one e-mail address of a user.
package com.adventnet.iam;

public class UserEmail {

	private final String emailId;

	public UserEmail(String emailId) {
		this.emailId = emailId;
	}

	public String getEmailId() {
		return emailId;
	}
}
