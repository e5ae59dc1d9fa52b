// Stand-in for the platform's Account entity bean: one Account row, a client account.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Account extends EntityBean {

	public Account(Row row) {
		super(row);
	}

	public Long getScopeZaid() {
		return getLong("SCOPE_ZAID");
	}
}
