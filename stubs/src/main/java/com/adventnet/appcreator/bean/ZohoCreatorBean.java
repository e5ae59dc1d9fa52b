// Stand-in for the platform's ZohoCreatorBean: one account's applications, users, packages and app scripts, read from its rows.
package com.adventnet.appcreator.bean;

import com.adventnet.appcreator.gensrc.GenerateForm;
import com.adventnet.appcreator.gensrc.GenerateView;
import com.adventnet.appcreator.util.GenerateApplicationException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.entitymodel.appcreator.Installed_Packages;
import com.zoho.creator.entitymodel.appcreator.MyUsers;
import com.zoho.creator.metaobject.ZCAccount;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.metaobject.zcaccount.ZCAccountUsers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZohoCreatorBean {

	private final Long scopeId;

	/** The bean of the signed-in scope (as the bean registry makes it). */
	public ZohoCreatorBean() {
		this(String.valueOf(StubSettings.currentScopeId()));
	}

	/** The bean of that scope (a user name or a scope id; the stand-in keeps every account in one database). */
	public ZohoCreatorBean(String scope) {
		this.scopeId = scope != null && scope.matches("\\d+") ? Long.valueOf(scope) : StubSettings.currentScopeId();
	}

	public ZCAccount getAccount() {
		return new ZCAccount(scopeId);
	}

	public ZCApplication getApplication(Long appId) {
		return ZCApplication.getApplication(appId);
	}

	public ZCApplication getApplication(String appLinkName) {
		return ZCApplication.getApplication(appLinkName);
	}

	public Long getApplicationId(String appLinkName) {
		return ZCApplication.getApplication(appLinkName).getApplicationId();
	}

	public ZCPackage getPackage(Long packageId) {
		return ZCPackage.getPackage(packageId);
	}

	public String getSuperAdminEmail() {
		return ZCAccountUsers.getInstance().getSuperAdminEmail();
	}

	public Long getSuperAdminZuid() {
		return ZCAccountUsers.getInstance().getSuperAdminZuid();
	}

	/** The USER_ID of the account's user with that e-mail address, or null when there is none. */
	public Long getUserIdForEmailId(String emailId) throws DataAccessException {
		Row row = DataAccess.get("MyUsers", new Criteria(new Column("MyUsers", "EMAIL_ID"), emailId, 0)).getRow("MyUsers");
		return row == null ? null : (Long) row.get("USER_ID");
	}

	/** The account's user with that USER_ID, or null when there is none (or the id is null). */
	public MyUsers getMyUserEntity(Long userId) throws DataAccessException {
		if (userId == null) {
			return null;
		}
		Row row = DataAccess.get("MyUsers", new Criteria(new Column("MyUsers", "USER_ID"), userId, 0)).getRow("MyUsers");
		return row == null ? null : new MyUsers(row);
	}

	/**
	 * The package versions installed in the account's apps, by INSTALLED_PACKAGE_ID. In the one database the
	 * account's apps are the client apps of its service accounts (Service_Account.CLIENT_APPLICATION_ID of the
	 * Account rows of this scope).
	 */
	public Map<Long, Installed_Packages> getInstalledPackages() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Installed_Packages"));
		query.addSelectColumn(new Column("Installed_Packages", "*"));
		query.addSortColumn(new SortColumn("Installed_Packages", "INSTALLED_PACKAGE_ID", true));
		Map<Long, Installed_Packages> installed = new LinkedHashMap<>();
		// The scope's persistence reads only the scope's installed packages.
		Iterator<Row> rows = new Persistence(String.valueOf(scopeId)).get(query).getRows("Installed_Packages");
		while (rows.hasNext()) {
			Row row = rows.next();
			installed.put((Long) row.get("INSTALLED_PACKAGE_ID"), new Installed_Packages(row));
		}
		return installed;
	}

	/**
	 * The application as Deluge text under "genAppScript": its forms (each as GenerateForm writes it) and reports;
	 * a form or report whose meta is broken fails the whole generation.
	 */
	public HashMap<String, Object> getApplicationString(Long appId, boolean withData, String scope, boolean forExport) throws GenerateApplicationException {
		StringBuilder script = new StringBuilder();
		try {
			ZCApplication app = ZCApplication.getApplication(appId);
			script.append("application \"").append(app.getApplicationName()).append("\"\n{\n");
			for (Long formId : app.getFormIds()) {
				script.append(new GenerateForm(formId).getFormString());
			}
			SelectQuery query = new SelectQueryImpl(new Table("Page_Component"));
			query.addSelectColumn(new Column("Page_Component", "*"));
			query.setCriteria(new Criteria(new Column("Page_Component", "APPLICATION_ID"), appId, 0)
					.and(new Criteria(new Column("Page_Component", "COMPONENT_TYPE"), ZCApplication.REPORT_COMPONENT, 0)));
			query.addSortColumn(new SortColumn("Page_Component", "PAGE_COMPONENT_ID", true));
			Iterator<Row> reports = DataAccess.get(query).getRows("Page_Component");
			while (reports.hasNext()) {
				script.append(new GenerateView((Long) reports.next().get("PAGE_COMPONENT_ID")).getViewString());
			}
			script.append("}\n");
		} catch (Exception e) {
			throw new GenerateApplicationException("The script of application " + appId + " could not be generated", e);
		}
		HashMap<String, Object> result = new HashMap<>();
		result.put("genAppScript", script.toString());
		return result;
	}
}
