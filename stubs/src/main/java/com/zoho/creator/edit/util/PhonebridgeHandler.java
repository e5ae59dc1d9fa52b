// Stand-in for the platform's PhonebridgeHandler: states of SMS templates as the SMS bridge reports them.
package com.zoho.creator.edit.util;

public class PhonebridgeHandler {

	/** An SMS template's approval state; SMS_Template.STATUS holds its db status. */
	public enum SMSTemplateStatus {
		UNAPPROVED(0, "unapproved"), PENDING(1, "pending"), APPROVED(2, "approved"), REJECTED(3, "rejected");

		private final int dbStatus;
		private final String status;

		SMSTemplateStatus(int dbStatus, String status) {
			this.dbStatus = dbStatus;
			this.status = status;
		}

		public int getDbStatus() {
			return dbStatus;
		}

		public String getStatus() {
			return status;
		}

		public static SMSTemplateStatus getTemplateStatus(Integer dbStatus) {
			for (SMSTemplateStatus templateStatus : values()) {
				if (dbStatus != null && templateStatus.dbStatus == dbStatus) {
					return templateStatus;
				}
			}
			throw new IllegalArgumentException("Unknown SMS template status " + dbStatus);
		}
	}
}
