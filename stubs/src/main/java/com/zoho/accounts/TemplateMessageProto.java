// Stand-in for the sign-in service's TemplateMessageProto: the mail template message sent with an invitation.
package com.zoho.accounts;

public class TemplateMessageProto {

	/** A mail template: its subject and message text. */
	public static class TemplateMessage {

		private final String subject;
		private final String message;

		public TemplateMessage(String subject, String message) {
			this.subject = subject;
			this.message = message;
		}

		public String getSubject() {
			return subject;
		}
	}
}
