// Stand-in for the platform's SelectQueryOptions: how a select is run (its data source).
package com.zoho.commons.db.rdbms.options;

import com.zoho.commons.db.rdbms.DataSource;

public class SelectQueryOptions {

	private DataSource dataSource = DataSource._MASTER;

	public SelectQueryOptions setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		return this;
	}
}
