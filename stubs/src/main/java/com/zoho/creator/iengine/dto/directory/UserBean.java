// Stand-in for the platform's integration-engine directory UserBean: a user of a bundle org as Zoho Directory lists it.
package com.zoho.creator.iengine.dto.directory;

public class UserBean {

	private final String emailId;
	private final String firstName;
	private final String lastName;
	private final String status;

	public UserBean(String emailId, String firstName, String lastName, String status) {
		this.emailId = emailId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.status = status;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getStatus() {
		return status;
	}
}
