// Stand-in for the platform's Service_Account entity bean: one Service_Account row, a client account of a service.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Service_Account extends EntityBean {

	public Service_Account(Row row) {
		super(row);
	}

	public Long getAccountId() {
		return getLong("ACCOUNT_ID");
	}

	public Long getClientApplicationId() {
		return getLong("CLIENT_APPLICATION_ID");
	}

	/** The client's Account row (ACCOUNT_ID). */
	public Account getAccountIdBean() {
		return getReferencedEntity("ACCOUNT_ID", "Account", "ACCOUNT_ID", Account.class);
	}
}
