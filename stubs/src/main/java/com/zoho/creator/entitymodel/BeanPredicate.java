// Stand-in for the platform's entity BeanPredicate: a condition on a table's columns that entity beans are read or filtered by.
package com.zoho.creator.entitymodel;

import com.adventnet.ds.query.Criteria;

public class BeanPredicate {

	private final Criteria criteria;

	public BeanPredicate(Criteria criteria) {
		this.criteria = criteria;
	}

	/** The condition as a query criteria. */
	public Criteria getCriteria() {
		return criteria;
	}
}
