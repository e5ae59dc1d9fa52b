// Stand-in for the platform's ZCServiceClients meta object: a service's client accounts (Service_Account and Account rows).
package com.zoho.creator.platform.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;
import com.zoho.creator.entitymodel.appcreator.Account;
import com.zoho.creator.entitymodel.appcreator.Service_Account;

import java.util.Iterator;

public class ZCServiceClients {

	private final Long serviceId;

	public ZCServiceClients(Long serviceId) {
		this.serviceId = serviceId;
	}

	/** The service's client accounts, those meeting the criteria when one is given. */
	public Iterator<Service_Account> getAllServiceAccountEntities(Criteria criteria) {
		return EntityBean.getEntities("Service_Account", Service_Account.class, new Criteria(new Column("Service_Account", "SERVICE_ID"), serviceId, 0).and(criteria))
				.iterator();
	}

	/** The client account of the service whose admin has that e-mail address, or null when there is none. */
	public Account getAccountEntityByAdminEmail(String adminEmail) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Account"));
		query.addSelectColumn(new Column("Account", "*"));
		query.addJoin(new Join("Account", "Service_Account", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Service_Account", "SERVICE_ID"), serviceId, 0)
				.and(new Criteria(new Column("Account", "ADMIN_EMAIL"), adminEmail, 0)));
		Row row = DataAccess.get(query).getRow("Account");
		return row == null ? null : new Account(row);
	}
}
