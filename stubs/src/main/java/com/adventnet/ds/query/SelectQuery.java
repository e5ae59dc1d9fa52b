// Stand-in for the platform's SelectQuery.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query {

	void addSelectColumn(Column column);

	void addSelectColumns(List<Column> columns);

	/** Takes the column out of the select list; out of a table's "*" it leaves all the table's other columns. */
	void removeSelectColumn(Column column);

	Table getBaseTable();

	void addJoin(Join join);

	void setCriteria(Criteria criteria);

	void addSortColumn(SortColumn sortColumn);

	void setRange(Range range);
}
