// Stand-in for the platform's query contract: a query that renders itself as SQL with bound parameters.
package com.adventnet.ds.query;

import java.util.List;

public interface Query {

	/** The SQL text of this query; its values are appended to params in order. */
	String toSQL(List<Object> params);
}
