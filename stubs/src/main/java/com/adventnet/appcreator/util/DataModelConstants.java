// Stand-in for the platform's DataModelConstants: domains and addresses of this setup (from settings) and fixed model values.
package com.adventnet.appcreator.util;

import com.zoho.appcreator.stubs.StubSettings;

public class DataModelConstants {

	/** Domain of published (public) apps, admintools.domain.public. */
	public static final String CREATOR_NEW_PUBLIC_DOMAIN = StubSettings.get("admintools.domain.public", "localhost");

	/** Domain of live apps, admintools.domain.live. */
	public static final String CREATOR_APP_LIVEDOMAIN = StubSettings.get("admintools.domain.live", "localhost");

	/** Name of this data-centre setup, admintools.setup.name. */
	public static final String ZC_SETUPNAME = StubSettings.get("admintools.setup.name", "local");

	/** Support address, admintools.mail.support. */
	public static final String SUPPORT_EMAILID = StubSettings.get("admintools.mail.support", "support@localhost");

	/** Sender key of mails sent through the mail API, admintools.mail.api.sender. */
	public static final String mailApiEmailKey = StubSettings.get("admintools.mail.api.sender", "noreply@localhost");

	/** Label name of the payment field the platform adds to payment forms. */
	public static final String LABEL_ZC_PAYMENT = "ZC_Payment";

	/** MyUsers.ROLE values of the account's own users (1 owner ... 5); portal users (6) are not among them. */
	public static final int[] ELIGIBLE_USER_ROLES = { 1, 2, 3, 4, 5 };

	/** WebApplication.STATUS of an enabled and a disabled application. */
	public enum WebApplicationStatus {
		ENABLE(0), DISABLE(1);

		private final int intValue;

		WebApplicationStatus(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}
}
