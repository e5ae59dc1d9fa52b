// Stand-in for the platform's ZCAccount meta object: the current account (its ZC_Account row), its apps and connections.
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.appcreator.Application_Connection;
import com.zoho.creator.entitymodel.appcreator.WebApplication;
import com.zoho.creator.metaobject.integration.DatasourceMeta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZCAccount {

	private final Long zohoSpaceId;

	/** The account of that space (ZC_Account.ZOHO_ACCOUNT_ID). */
	public ZCAccount(Long zohoSpaceId) {
		this.zohoSpaceId = zohoSpaceId;
	}

	public Long getZohoSpaceId() {
		return zohoSpaceId;
	}

	private Row accountRow() {
		Row row = ZCApplication.first("ZC_Account", new Criteria(new Column("ZC_Account", "ZOHO_ACCOUNT_ID"), zohoSpaceId, 0));
		if (row == null) {
			throw new MissingMetaObjectException("No ZC_Account row for space " + zohoSpaceId);
		}
		return row;
	}

	/** The account's ZC_ACCOUNT_ID. */
	public Long getAccountId() {
		return (Long) accountRow().get("ZC_ACCOUNT_ID");
	}

	/** The subdomain of the account's customer portals. */
	public String getClientSubDomain() {
		return (String) accountRow().get("CLIENT_SUBDOMAIN");
	}

	/**
	 * The production apps (not deleted): apps in no environment, and the production app of each environment set
	 * (its App_Environment row has itself as BASE_APPLICATION_ID).
	 */
	public List<WebApplication> getProductionApps() {
		SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
		query.addSelectColumn(new Column("WebApplication", "*"));
		query.addJoin(new Join("WebApplication", "App_Environment", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, Join.LEFT_JOIN));
		Criteria notInEnvironment = new Criteria(new Column("App_Environment", "APPLICATION_ID"), null, 0);
		Criteria productionApp = new Criteria(new Column("App_Environment", "BASE_APPLICATION_ID"), new Column("WebApplication", "APPLICATION_ID"), 0);
		query.setCriteria(new Criteria(new Column("WebApplication", "STATUS"), 3, 1).and(notInEnvironment.or(productionApp)));
		query.addSortColumn(new SortColumn("WebApplication", "APPLICATION_ID", true));
		List<WebApplication> apps = new ArrayList<>();
		for (Row row : ZCApplication.rows(query, "WebApplication")) {
			apps.add(new WebApplication(row));
		}
		return apps;
	}

	/** The account's app-connection rows that meet the predicate. */
	public Iterator<Application_Connection> getAppConnectionEntities(BeanPredicate predicate) {
		SelectQuery query = new SelectQueryImpl(new Table("Application_Connection"));
		query.addSelectColumn(new Column("Application_Connection", "*"));
		query.setCriteria(predicate == null ? null : predicate.getCriteria());
		query.addSortColumn(new SortColumn("Application_Connection", "APPLICATION_ID", true));
		List<Application_Connection> connections = new ArrayList<>();
		for (Row row : ZCApplication.rows(query, "Application_Connection")) {
			connections.add(new Application_Connection(row));
		}
		return connections.iterator();
	}

	/** The account's data sources (integration service modules). */
	public DatasourceMeta getDatasourceMeta() {
		return new DatasourceMeta();
	}
}
