// Stand-in for the platform's SendMailUtil: sends notification mails; each one is recorded (Stub_Calls) instead of sent.
package com.adventnet.appcreator.util;

import com.zoho.appcreator.stubs.CallRecorder;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SendMailUtil {

	public static void sendUserNotificationMails(String fromAddress, String toAddress, String subject, String message, String ccAddress,
			String replyTo, String contentType, String mailCategory, String senderName, String zuid, String serviceName, boolean isAsync) {
		CallRecorder.record("Mail", "sendUserNotificationMails", fromAddress, toAddress, subject, message, ccAddress, replyTo, contentType,
				mailCategory, senderName, zuid, serviceName, isAsync);
	}

	public static void sendUserNotificationMails(String fromAddress, String toAddress, String subject, String message, String ccAddress,
			String replyTo, String contentType, String mailCategory, HttpServletRequest request, String zuid, String serviceName, boolean isAsync) {
		CallRecorder.record("Mail", "sendUserNotificationMails", fromAddress, toAddress, subject, message, ccAddress, replyTo, contentType,
				mailCategory, request == null ? null : request.getRequestURI(), zuid, serviceName, isAsync);
	}

	/**
	 * A mail to several addresses with attachments (each a map of "filename", "filetype", "filecontent"); each attachment
	 * is recorded as "name (type):" and its content (bytes as UTF-8 text).
	 */
	public static void sendUserNotificationMails(String fromAddress, List<String> toAddresses, String subject, String message, String ccAddress,
			String replyTo, String contentType, String mailCategory, HttpServletRequest request, String zuid, String serviceName, boolean isAsync,
			Vector<?> attachments) {
		List<Object> attachmentFiles = new Vector<>();
		for (Object attachment : attachments) {
			if (attachment instanceof java.util.Map) {
				java.util.Map<?, ?> file = (java.util.Map<?, ?>) attachment;
				Object content = file.get("filecontent");
				attachmentFiles.add(file.get("filename") + " (" + file.get("filetype") + "):\n"
						+ (content instanceof byte[] ? new String((byte[]) content, java.nio.charset.StandardCharsets.UTF_8) : content));
			} else {
				attachmentFiles.add(attachment);
			}
		}
		CallRecorder.record("Mail", "sendUserNotificationMails", fromAddress, toAddresses, subject, message, ccAddress, replyTo, contentType,
				mailCategory, request == null ? null : request.getRequestURI(), zuid, serviceName, isAsync, attachmentFiles);
	}
}
