// Stand-in for the platform's authz User: the numeric statuses of a user, as stored in MyUsers.
package com.zoho.creator.authz.user;

public class User {

	/** MyUsers.USER_STATUS. */
	public enum ActivityStatus {
		DELETED(3);

		private final int intStatus;

		ActivityStatus(int intStatus) {
			this.intStatus = intStatus;
		}

		public int getIntStatus() {
			return intStatus;
		}
	}

	/** MyUsers.USER_CONFIRMATION_STATUS, beside the text of CONFIRMATION_STATUS. */
	public enum InvitationStatus {
		INVITED(0), ACCEPTED(1);

		private final int intStatus;

		InvitationStatus(int intStatus) {
			this.intStatus = intStatus;
		}

		public int getIntStatus() {
			return intStatus;
		}
	}
}
