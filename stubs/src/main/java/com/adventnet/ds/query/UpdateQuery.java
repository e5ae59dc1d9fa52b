// Stand-in for the platform's UpdateQuery.
package com.adventnet.ds.query;

public interface UpdateQuery extends Query {

	void setUpdateColumn(String columnName, Object value);

	void setCriteria(Criteria criteria);

	void addJoin(Join join);
}
