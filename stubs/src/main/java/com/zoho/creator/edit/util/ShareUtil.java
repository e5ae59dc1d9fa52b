// Stand-in for the platform's ShareUtil: e-mail address helpers of sharing.
package com.zoho.creator.edit.util;

public class ShareUtil {

	/** The domain of an e-mail address, lower case ("a@Example.com" gives "example.com"); "" without an "@". */
	public static String getDomainName(String emailId) {
		int at = emailId == null ? -1 : emailId.lastIndexOf('@');
		return at < 0 ? "" : emailId.substring(at + 1).trim().toLowerCase();
	}
}
