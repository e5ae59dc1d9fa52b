// Stand-in for the platform's data source meta: the account's integration service modules (Integration_Service_Module rows).
package com.zoho.creator.metaobject.integration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.BeanPredicate;
import com.zoho.creator.entitymodel.appcreator.Integration_Service_Module;
import com.zoho.creator.metaobject.MetaException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatasourceMeta {

	/** The service modules that meet the predicate, in id order. */
	public Iterator<Integration_Service_Module> getServiceModuleIterator(BeanPredicate predicate) {
		SelectQuery query = new SelectQueryImpl(new Table("Integration_Service_Module"));
		query.addSelectColumn(new Column("Integration_Service_Module", "*"));
		query.setCriteria(predicate == null ? null : predicate.getCriteria());
		query.addSortColumn(new SortColumn("Integration_Service_Module", "SERVICE_MODULE_ID", true));
		List<Integration_Service_Module> modules = new ArrayList<>();
		try {
			Iterator<Row> rows = DataAccess.get(query).getRows("Integration_Service_Module");
			while (rows.hasNext()) {
				modules.add(new Integration_Service_Module(rows.next()));
			}
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
		return modules.iterator();
	}
}
