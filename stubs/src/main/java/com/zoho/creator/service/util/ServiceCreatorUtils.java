// Stand-in for the platform's ServiceCreatorUtils: a platform service's apps, approvals and published versions, read from their tables.
package com.zoho.creator.service.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

import java.util.Iterator;
import java.util.List;

public class ServiceCreatorUtils {

	/** Service_Approval.STATUS of a service version. */
	public enum ServiceStatus {

		STAGE_UPGRADE(1),
		PRODUCTION_UPGRADE(2),
		PUBLISHED(3),
		REVIEWSUCCESS(4),
		REVIEWFAILED(5),
		REQUIRE_CHANGES(6),
		CLIENT_UPGRADE(7);

		private final int intValue;

		ServiceStatus(int intValue) {
			this.intValue = intValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}

	/** The app of a service in each environment: its link name is the production app's plus this suffix. */
	public enum ServiceType {

		DEVELOPMENT("-ide"),
		STAGE("-stage"),
		PRODUCTION("");

		private final String linkNameSuffix;

		ServiceType(String linkNameSuffix) {
			this.linkNameSuffix = linkNameSuffix;
		}
	}

	/** The highest VERSION among the approvals (Service_Approval beans); "0.0" for none. */
	public static String getLatestVersionStr(Iterator<? extends EntityBean> serviceApprovals) {
		String latest = "0.0";
		while (serviceApprovals.hasNext()) {
			Object version = serviceApprovals.next().get("VERSION");
			if (version != null && compareVersions(String.valueOf(version), latest) > 0) {
				latest = String.valueOf(version);
			}
		}
		return latest;
	}

	/** Records the scope as active now (Scope_Activity). */
	public static void markActiveinCassandra(String scopeId) throws DataAccessException {
		DataObject activity = DataAccess.get("Scope_Activity", new Criteria(new Column("Scope_Activity", "SCOPE_ID"), Long.valueOf(scopeId), 0));
		Row row = activity.getRow("Scope_Activity");
		if (row == null) {
			row = new Row("Scope_Activity");
			row.set("SCOPE_ID", Long.valueOf(scopeId));
			row.set("LAST_ACTIVE_TIME", System.currentTimeMillis());
			activity.addRow(row);
		} else {
			row.set("LAST_ACTIVE_TIME", System.currentTimeMillis());
			activity.updateRow(row);
		}
		DataAccess.update(activity);
	}

	/** Marks the scope's client account of the service active (Service_Account.IS_ACTIVE); throws when it is no client of it. */
	public static void markServiceClientAsActive(String scopeId, Long serviceId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Service_Account"));
		query.addSelectColumn(new Column("Service_Account", "*"));
		query.addJoin(new Join("Service_Account", "Account", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Service_Account", "SERVICE_ID"), serviceId, 0)
				.and(new Criteria(new Column("Account", "SCOPE_ZAID"), Long.valueOf(scopeId), 0)));
		DataObject accounts = DataAccess.get(query);
		Row account = accounts.getRow("Service_Account");
		if (account == null) {
			throw new IllegalArgumentException("Scope " + scopeId + " is no client of service " + serviceId);
		}
		account.set("IS_ACTIVE", true);
		accounts.updateRow(account);
		DataAccess.update(accounts);
	}

	/** The id of the developer's application with this link name; throws when there is none. */
	public static Long getDevAppIdBySubdomain(String developerScopeId, String appLinkName) throws DataAccessException {
		Row app = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName, 0)).getRow("WebApplication");
		if (app == null) {
			throw new IllegalArgumentException("No application " + appLinkName + " in scope " + developerScopeId);
		}
		return (Long) app.get("APPLICATION_ID");
	}

	/** The service's application for the type, found from any of its applications by link name; throws when there is none. */
	public static Long getAppId(ServiceType type, Long applicationId) throws DataAccessException {
		String linkName = baseLinkName(linkName(applicationId)) + type.linkNameSuffix;
		return getDevAppIdBySubdomain(null, linkName);
	}

	/** The type of the service application (by its link name suffix); null when the application is no service. */
	public static ServiceType getServiceType(Long appId, String scopeId) throws DataAccessException {
		if (DataAccess.get("Platform_Service", new Criteria(new Column("Platform_Service", "APPLICATION_ID"), appId, 0)).getRow("Platform_Service") == null) {
			return null;
		}
		String linkName = linkName(appId);
		if (linkName.endsWith(ServiceType.DEVELOPMENT.linkNameSuffix)) {
			return ServiceType.DEVELOPMENT;
		}
		return linkName.endsWith(ServiceType.STAGE.linkNameSuffix) ? ServiceType.STAGE : ServiceType.PRODUCTION;
	}

	/** The latest major (x.0) version of the package that the application's service has published; 0 when none. */
	public static Long getLatestPublishedMajorVersion(Long packageId, Long appId) throws DataAccessException {
		return getLatestMajorVersionByServiceApprovalStatus(packageId, appId, List.of(ServiceStatus.PUBLISHED.getIntValue()));
	}

	/**
	 * The PACKAGE_VERSION_ID of the latest major (x.0) version of the package whose version has, for the
	 * application's service, a Service_Approval row in one of the statuses; 0 when none.
	 */
	public static Long getLatestMajorVersionByServiceApprovalStatus(Long packageId, Long appId, List<Integer> statuses) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Package_Versions"));
		query.addSelectColumn(new Column("Package_Versions", "PACKAGE_VERSION_ID"));
		query.addSelectColumn(new Column("Package_Versions", "VERSION"));
		query.addJoin(new Join("Package_Versions", "Service_Approval", new String[] { "VERSION" }, new String[] { "VERSION" }, Join.INNER_JOIN));
		query.addJoin(new Join("Service_Approval", "Platform_Service", new String[] { "SERVICE_ID" }, new String[] { "SERVICE_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Package_Versions", "PACKAGE_ID"), packageId, 0)
				.and(new Criteria(new Column("Platform_Service", "APPLICATION_ID"), appId, 0))
				.and(new Criteria(new Column("Service_Approval", "STATUS"), statuses.toArray(), 8)));
		query.addSortColumn(new SortColumn("Package_Versions", "PACKAGE_VERSION_ID", false));
		Iterator<Row> versions = DataAccess.get(query).getRows("Package_Versions");
		while (versions.hasNext()) {
			Row version = versions.next();
			if (String.valueOf(version.get("VERSION")).endsWith(".0")) {
				return (Long) version.get("PACKAGE_VERSION_ID");
			}
		}
		return 0L;
	}

	private static String linkName(Long appId) throws DataAccessException {
		Row app = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0)).getRow("WebApplication");
		if (app == null) {
			throw new IllegalArgumentException("No application " + appId);
		}
		return (String) app.get("LINK_NAME");
	}

	private static String baseLinkName(String linkName) {
		for (ServiceType type : ServiceType.values()) {
			if (!type.linkNameSuffix.isEmpty() && linkName.endsWith(type.linkNameSuffix)) {
				return linkName.substring(0, linkName.length() - type.linkNameSuffix.length());
			}
		}
		return linkName;
	}

	private static int compareVersions(String first, String second) {
		String[] a = first.split("\\.");
		String[] b = second.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return Integer.compare(x, y);
			}
		}
		return 0;
	}
}
