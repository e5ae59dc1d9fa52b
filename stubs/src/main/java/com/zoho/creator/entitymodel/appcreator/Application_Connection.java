// Stand-in for the platform's Application_Connection entity bean: one Application_Connection row, a connection used by an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.EntityBean;

public class Application_Connection extends EntityBean {

	public Application_Connection(Row row) {
		super(row);
	}

	public Long getApplicationId() {
		return getLong("APPLICATION_ID");
	}

	public Boolean getIsReferenced() {
		return getBoolean("IS_REFERENCED");
	}

	/** Rows of that connection. */
	public static BeanPredicate connenctionIdEqual(Long value) {
		return new BeanPredicate(new Criteria(new Column("Application_Connection", "CONNECTION_ID"), value, 0));
	}
}
