// Stand-in for the platform's App_Environment entity bean: one App_Environment row, an app in an environment.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.EntityBean;

public class App_Environment extends EntityBean {

	public App_Environment(Row row) {
		super(row);
	}

	/** Rows whose STATUS is not that status. */
	public static BeanPredicate statusNotEqual(int value) {
		return new BeanPredicate(new Criteria(new Column("App_Environment", "STATUS"), value, 1));
	}
}
