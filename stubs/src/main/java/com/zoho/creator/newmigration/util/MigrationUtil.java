// Stand-in for the platform's MigrationUtil: the account facts that block a migration to the new model, each read from its table.
package com.zoho.creator.newmigration.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MigrationUtil {

	/** Whether a user who is not deleted holds account set-up permissions (User_Permissions). */
	public static boolean hasUsersWithAccountSetupPermissions() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("User_Permissions"));
		query.addSelectColumn(new Column("User_Permissions", "USER_ID"));
		query.addJoin(new Join("User_Permissions", "MyUsers", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("MyUsers", "STATUS"), "Deleted", 1).or(new Criteria(new Column("MyUsers", "STATUS"), null, 0)));
		return exists(query, "User_Permissions");
	}

	/** Whether an application is shared with a group (App_Sharing SHARE_TYPE GROUP). */
	public static boolean hasGroupSharedApplications() throws DataAccessException {
		return hasSharing("GROUP");
	}

	/** Whether an application is shared with a mail domain (App_Sharing SHARE_TYPE DOMAIN). */
	public static boolean hasDomainSharedApplications() throws DataAccessException {
		return hasSharing("DOMAIN");
	}

	/** Whether an application is still shared through the Creator 4 share (App_Sharing SHARE_TYPE C4). */
	public static boolean hasApplicationInC4Share() throws DataAccessException {
		return hasSharing("C4");
	}

	/** Whether a backup is scheduled to repeat yearly (Backup_Schedule FREQUENCY YEARLY). */
	public static boolean hasYearlyBackupSchedules() throws DataAccessException {
		return exists("Backup_Schedule", new Criteria(new Column("Backup_Schedule", "FREQUENCY"), "YEARLY", 0));
	}

	/** Whether an application has a user who is inactive (MyUsers STATUS Inactive, with a MyAppUsers row). */
	public static boolean hasInactiveUsersInApplication() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("MyUsers"));
		query.addSelectColumn(new Column("MyUsers", "USER_ID"));
		query.addJoin(new Join("MyUsers", "MyAppUsers", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("MyUsers", "STATUS"), "Inactive", 0));
		return exists(query, "MyUsers");
	}

	/** Whether an application of the account has a sandbox (Sandbox row). */
	public static boolean hasSandboxEnabledApplications() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Sandbox"));
		query.addSelectColumn(new Column("Sandbox", "APPLICATION_ID"));
		query.addJoin(new Join("Sandbox", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.INNER_JOIN));
		return exists(query, "Sandbox");
	}

	/** Whether the current account has its users synced from Zoho Directory (its Directory_Integration row IS_ENABLED). */
	public static boolean hasZohoDirectoryIntegrationAdminTool() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Directory_Integration"));
		query.addSelectColumn(new Column("Directory_Integration", "ZC_ACCOUNT_ID"));
		query.addJoin(new Join("Directory_Integration", "ZC_Account", new String[] { "ZC_ACCOUNT_ID" }, new String[] { "ZC_ACCOUNT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Directory_Integration", "IS_ENABLED"), true, 0)
				.and(new Criteria(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"), StubSettings.currentScopeId(), 0)));
		return exists(query, "Directory_Integration");
	}

	/**
	 * Whether the account is on a plan of an older pricing version than the latest one (ZC_Plan.PRICING_VERSION of
	 * the plan the latest ZCTransactionDetails row names). An unpaid account has no such plan.
	 */
	public static boolean isInIncompatiblePricingVersion() throws DataAccessException {
		SelectQuery transactionQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
		transactionQuery.addSelectColumn(new Column("ZCTransactionDetails", "*"));
		transactionQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails", "TRANSACTION_TIME"), false));
		transactionQuery.setRange(new Range(0, 1));
		Row transaction = DataAccess.get(transactionQuery).getRow("ZCTransactionDetails");
		if (transaction == null || transaction.get("PLANNAME") == null) {
			return false;
		}
		Row plan = DataAccess.get("ZC_Plan", new Criteria(new Column("ZC_Plan", "PLAN_NO"), Integer.valueOf(String.valueOf(transaction.get("PLANNAME")).trim()), 0)).getRow("ZC_Plan");
		if (plan == null || plan.get("PRICING_VERSION") == null) {
			return false;
		}
		SelectQuery latestQuery = new SelectQueryImpl(new Table("ZC_Plan"));
		latestQuery.addSelectColumn(new Column("ZC_Plan", "*"));
		latestQuery.addSortColumn(new SortColumn("ZC_Plan", "PRICING_VERSION", false));
		latestQuery.setRange(new Range(0, 1));
		Row latest = DataAccess.get(latestQuery).getRow("ZC_Plan");
		return ((Number) plan.get("PRICING_VERSION")).intValue() < ((Number) latest.get("PRICING_VERSION")).intValue();
	}

	/** Whether the account's applications have more than one owner (Application_Details.OWNER_NAME). */
	public static boolean hasOtherApplicationOwners() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Application_Details"));
		query.addSelectColumn(new Column("Application_Details", "*"));
		query.addJoin(new Join("Application_Details", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.INNER_JOIN));
		Set<Object> owners = new HashSet<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("Application_Details");
		while (rows.hasNext()) {
			Object owner = rows.next().get("OWNER_NAME");
			if (owner != null) {
				owners.add(owner);
			}
		}
		return owners.size() > 1;
	}

	private static boolean hasSharing(String shareType) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("App_Sharing"));
		query.addSelectColumn(new Column("App_Sharing", "APPLICATION_ID"));
		query.addJoin(new Join("App_Sharing", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("App_Sharing", "SHARE_TYPE"), shareType, 0));
		return exists(query, "App_Sharing");
	}

	private static boolean exists(String tableName, Criteria criteria) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.addSelectColumn(new Column(tableName, "*"));
		query.setCriteria(criteria);
		return exists(query, tableName);
	}

	private static boolean exists(SelectQuery query, String tableName) throws DataAccessException {
		query.setRange(new Range(0, 1));
		return DataAccess.get(query).getRow(tableName) != null;
	}
}
