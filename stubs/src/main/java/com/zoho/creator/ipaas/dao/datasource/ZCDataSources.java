// Stand-in for the platform's integration ZCDataSources: lists the account's data sources (Integration_Service_Module rows).
package com.zoho.creator.ipaas.dao.datasource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.iengine.dao.connection.ConnectionStore;
import com.zoho.creator.iengine.dao.datasource.ZCDataSource;

import java.util.ArrayList;
import java.util.List;

public class ZCDataSources {

	private static final ZCDataSources INSTANCE = new ZCDataSources();

	public static ZCDataSources getInstance() {
		return INSTANCE;
	}

	/** All data sources, by id. */
	public List<ZCDataSource> fetchAll() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Integration_Service_Module"));
		query.addSelectColumn(new Column("Integration_Service_Module", "*"));
		query.addSortColumn(new SortColumn("Integration_Service_Module", "SERVICE_MODULE_ID", true));
		List<ZCDataSource> dataSources = new ArrayList<>();
		for (Row row : ConnectionStore.rows(DataAccess.get(query), "Integration_Service_Module")) {
			dataSources.add(new ZCDataSource(row));
		}
		return dataSources;
	}
}
