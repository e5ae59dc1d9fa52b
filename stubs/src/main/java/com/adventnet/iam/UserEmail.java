// Stand-in for the platform's IAM UserEmail: one e-mail address of a user.
package com.adventnet.iam;

public class UserEmail {

	private final long zuid;
	private final String emailId;

	public UserEmail(long zuid, String emailId) {
		this.zuid = zuid;
		this.emailId = emailId;
	}

	public long getZuid() {
		return zuid;
	}

	public String getEmailId() {
		return emailId;
	}
}
