// Stand-in for the platform's data source choice: the master or a replica (both are the one MariaDB here).
package com.zoho.commons.db.rdbms;

public enum DataSource {
	_MASTER, _SLAVE
}
