// Stand-in for the platform's Integration_Service_Module entity bean: one Integration_Service_Module row, a data source module of a connection.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.EntityBean;

public class Integration_Service_Module extends EntityBean {

	public Integration_Service_Module(Row row) {
		super(row);
	}

	public Long getServiceModuleId() {
		return getLong("SERVICE_MODULE_ID");
	}

	/** Rows of that connection. */
	public static BeanPredicate connectionIdEqual(Long value) {
		return new BeanPredicate(new Criteria(new Column("Integration_Service_Module", "CONNECTION_ID"), value, 0));
	}
}
