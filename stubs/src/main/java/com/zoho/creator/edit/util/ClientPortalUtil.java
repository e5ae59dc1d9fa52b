// Stand-in for the platform's ClientPortalUtil: the account's client portal settings, portal users and portal mail templates.
package com.zoho.creator.edit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.recordsummary.util.ContentGenerationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ClientPortalUtil {

	/** The pages of a client portal that can carry custom JavaScript. */
	public enum LIVE_PAGE_ACTION {
		LOGIN("login"), SIGNUP("signup"), FORGOT_PASSWORD("forgot_password");

		private final String value;

		LIVE_PAGE_ACTION(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/** Mail template: invitation of a portal user to the new e-mail address. */
	public static final String TEMPLATE_CHANGEEMAIL_INVITE = "changeemail_invite";
	/** Mail template: notice to the old e-mail address that the portal user's address changed. */
	public static final String TEMPLATE_CHANGEEMAIL_NOTIF = "changeemail_notification";

	/** Public mail domains: anyone may sign up with them, so they are never reserved for one user. */
	public static final Set<String> publicDomains = Set.of("gmail.com", "yahoo.com", "outlook.com", "hotmail.com", "live.com", "aol.com", "icloud.com", "zoho.com", "zohomail.com", "protonmail.com");

	/** ROLE of a MyUsers row that is a portal user. */
	private static final int PORTAL_USER_ROLE = 6;

	/**
	 * Sets the account's client portal subdomain to the request's "subdomain" parameter; "success", or why it was
	 * refused.
	 */
	public static String updateClientSettings(HttpServletRequest request) throws Exception {
		String subdomain = request.getParameter("subdomain");
		if (subdomain == null || subdomain.trim().isEmpty()) {
			return "Subdomain cannot be empty";
		}
		subdomain = subdomain.trim().toLowerCase();
		Long accountId = MetaManagerBeanImpl.getInstance().getAccount().getAccountId();
		Criteria taken = new Criteria(new Column("ZC_Account", "CLIENT_SUBDOMAIN"), subdomain, 0)
				.and(new Criteria(new Column("ZC_Account", "ZC_ACCOUNT_ID"), accountId, 1));
		if (!DataAccess.get("ZC_Account", taken).isEmpty()) {
			return "Subdomain " + subdomain + " is already in use";
		}
		DataObject dataObject = DataAccess.get("ZC_Account", new Criteria(new Column("ZC_Account", "ZC_ACCOUNT_ID"), accountId, 0));
		Row account = dataObject.getRow("ZC_Account");
		if (account == null) {
			return "Account " + accountId + " does not exist";
		}
		account.set("CLIENT_SUBDOMAIN", subdomain);
		dataObject.updateRow(account);
		DataAccess.update(dataObject);
		return "success";
	}

	/** Whether some user's e-mail address is of that domain. */
	public static boolean isUserDomainExists(String domain) throws DataAccessException {
		return !DataAccess.get("MyUsers", new Criteria(new Column("MyUsers", "EMAIL_ID"), "*@" + domain, 2)).isEmpty();
	}

	/** The ZUID of the app's portal user with that e-mail address, or null when there is none. */
	public static Long getPortalUserZuid(Long appId, String emailId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("MyUsers"));
		query.addSelectColumn(new Column("MyUsers", "USER_ID"));
		query.addSelectColumn(new Column("MyUsers", "ZUID"));
		query.addJoin(new Join("MyUsers", "MyAppUsers", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("MyUsers", "EMAIL_ID"), emailId, 0)
				.and(new Criteria(new Column("MyUsers", "ROLE"), PORTAL_USER_ROLE, 0))
				.and(new Criteria(new Column("MyAppUsers", "APPLICATION_ID"), appId, 0)));
		Row row = DataAccess.get(query).getRow("MyUsers");
		return row == null ? null : (Long) row.get("ZUID");
	}

	/** The subdomain the app's portal is served on: the account's client subdomain. */
	public static String getPortalSubdomain(String appLinkName, String zohoSpaceId) throws Exception {
		Long accountId = MetaManagerBeanImpl.getInstance().getAccount().getAccountId();
		Row account = DataAccess.get("ZC_Account", new Criteria(new Column("ZC_Account", "ZC_ACCOUNT_ID"), accountId, 0)).getRow("ZC_Account");
		if (account == null || account.get("CLIENT_SUBDOMAIN") == null) {
			throw new DataAccessException("The account has no client portal subdomain");
		}
		return (String) account.get("CLIENT_SUBDOMAIN");
	}

	/** The values the portal mail templates' ${...} placeholders take. */
	public static Map<String, Object> getFieldValueMap(Long iamPortalId, String subDomain, String appLinkName, String appName, String administrator, String emailId, String userName) {
		Map<String, Object> values = new HashMap<>();
		values.put("Portal.ID", iamPortalId);
		values.put("Portal.URL", "https://" + subDomain + "/portal/" + appLinkName);
		values.put("Portal.ADMINISTRATOR", administrator);
		values.put("Application.LINK_NAME", appLinkName);
		values.put("Application.NAME", appName);
		values.put("User.EMAIL", emailId);
		values.put("User.NAME", userName);
		return values;
	}

	/** The platform's default subject and message of a portal mail template, with ${...} placeholders. */
	public static JSONObject getDefaultEmailTemplateJson(String templateType, HttpServletRequest request) {
		JSONObject template = new JSONObject();
		if (TEMPLATE_CHANGEEMAIL_INVITE.equals(templateType)) {
			template.put("subject", "Invitation to access ${Application.NAME}");
			template.put("message", "Hello ${User.NAME},<br>${Portal.ADMINISTRATOR} has invited you (${User.EMAIL}) to access ${Application.NAME}.<br>"
					+ "Sign in at ${Portal.URL}");
		} else if (TEMPLATE_CHANGEEMAIL_NOTIF.equals(templateType)) {
			template.put("subject", "Your e-mail address for ${Application.NAME} was changed");
			template.put("message", "Hello ${User.NAME},<br>On ${DATETIME} your e-mail address for ${Application.NAME} was changed from ${User.OLD_EMAIL} to "
					+ "${User.NEW_EMAIL}.<br>If you did not ask for this, contact ${Portal.ADMIN_EMAIL_ID}.");
		} else {
			throw new IllegalArgumentException("Unknown portal mail template " + templateType);
		}
		return template;
	}

	/** The template's subject and message filled for the portal user at that address. */
	public static TemplateMessageProto.TemplateMessage getEmailTemplate(String subDomain, String appLinkName, String appName, String administrator, Long iamPortalId,
			String emailId, String userName, String templateType, HttpServletRequest request) {
		Map<String, Object> values = getFieldValueMap(iamPortalId, subDomain, appLinkName, appName, administrator, emailId, userName);
		JSONObject template = getDefaultEmailTemplateJson(templateType, request);
		ContentGenerationUtil generator = ContentGenerationUtil.getInstance();
		return new TemplateMessageProto.TemplateMessage(generator.getValueString(values, template.getString("subject")), generator.getValueString(values, template.getString("message")));
	}
}
