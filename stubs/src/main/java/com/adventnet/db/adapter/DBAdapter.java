// Stand-in for the platform's database adapter: hands out the SQL generator for MariaDB.
package com.adventnet.db.adapter;

public class DBAdapter {

	private final SQLGenerator sqlGenerator = new SQLGenerator();

	public SQLGenerator getSQLGenerator() {
		return sqlGenerator;
	}
}
