// Stand-in for the platform's BusinessUtil: application status, the account's config row and flags, rebranded values and mail templates.
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;

import java.util.Properties;
import java.util.regex.Matcher;

public class BusinessUtil {

	/** Sets the STATUS of the (not deleted) application with that link name; throws when there is none. */
	public static void changeAppStatus(int status, String appLinkName) throws DataAccessException {
		UpdateQuery query = new UpdateQueryImpl("WebApplication");
		query.setUpdateColumn("STATUS", status);
		query.setCriteria(new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName, 0)
				.and(new Criteria(new Column("WebApplication", "STATUS"), 3, 1)));
		if (DataAccess.update(query) == 0) {
			throw new DataAccessException("No application " + appLinkName);
		}
	}

	/** The rebranded value of the key (setting admintools.rebrand.&lt;key&gt;), empty when it is not set. */
	public static String getRebrandValForKey(String key) {
		return StubSettings.get("admintools.rebrand." + key, "");
	}

	/** The current account's ZC_Account rows (empty when it has none). */
	public static DataObject getZCAccountConfigDO(boolean fromMaster) throws DataAccessException {
		return DataAccess.get("ZC_Account", new Criteria(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"), StubSettings.currentScopeId(), 0));
	}

	/** Adds the ZC_Account row of the owner's account. */
	public static void addZCAccountConfigDO(long ownerZuid) throws DataAccessException {
		Row row = new Row("ZC_Account");
		row.set("ZOHO_ACCOUNT_ID", ownerZuid);
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.update(dataObject);
	}

	/** Whether the current account is on the new population (ZC_Account.IS_NEW_POPULATION). */
	public static boolean isNewPopulation() throws DataAccessException {
		Row row = getZCAccountConfigDO(true).getRow("ZC_Account");
		return row != null && Boolean.TRUE.equals(row.get("IS_NEW_POPULATION"));
	}

	/** The template with every match of each property's key (a regular expression) replaced by its value. */
	public static String replacePropsInHtml(String html, Properties properties) {
		String replaced = html;
		for (String key : properties.stringPropertyNames()) {
			replaced = replaced.replaceAll(key, Matcher.quoteReplacement(properties.getProperty(key)));
		}
		return replaced;
	}
}
