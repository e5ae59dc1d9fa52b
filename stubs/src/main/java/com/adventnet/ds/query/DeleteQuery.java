// Stand-in for the platform's DeleteQuery.
package com.adventnet.ds.query;

public interface DeleteQuery extends Query {

	void setCriteria(Criteria criteria);

	void addJoin(Join join);
}
