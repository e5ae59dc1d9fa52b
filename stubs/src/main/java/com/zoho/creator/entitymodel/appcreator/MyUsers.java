// Stand-in for the platform's MyUsers entity bean: one MyUsers row, a user of the account.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class MyUsers extends EntityBean {

	public MyUsers(Row row) {
		super(row);
	}

	public String getStatus() {
		return getString("STATUS");
	}

	public String getConfirmationStatus() {
		return getString("CONFIRMATION_STATUS");
	}
}
