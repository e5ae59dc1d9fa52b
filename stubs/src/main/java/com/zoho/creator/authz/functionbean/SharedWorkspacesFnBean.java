// Stand-in for the platform's SharedWorkspacesFnBean: the workspaces shared with a Zoho user, from Shared_Workspaces.
package com.zoho.creator.authz.functionbean;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SharedWorkspacesFnBean {

	private static final SharedWorkspacesFnBean INSTANCE = new SharedWorkspacesFnBean();

	public static SharedWorkspacesFnBean getInstance() {
		return INSTANCE;
	}

	/** The space ids of the workspaces shared with the user, in ascending order. */
	public Set<Long> getWorkspacesForUser(long zuid) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Shared_Workspaces"));
		query.addSelectColumn(new Column("Shared_Workspaces", "*"));
		query.setCriteria(new Criteria(new Column("Shared_Workspaces", "ZUID"), zuid, Criteria.EQUAL));
		query.addSortColumn(new SortColumn("Shared_Workspaces", "SPACE_ID", true));
		Set<Long> spaces = new LinkedHashSet<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("Shared_Workspaces");
		while (rows.hasNext()) {
			spaces.add(((Number) rows.next().get("SPACE_ID")).longValue());
		}
		return spaces;
	}
}
