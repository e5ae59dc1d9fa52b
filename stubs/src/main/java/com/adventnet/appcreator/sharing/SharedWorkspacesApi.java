// Stand-in for the platform's SharedWorkspacesApi: the workspaces shared with each user, held in Shared_Workspace rows.
package com.adventnet.appcreator.sharing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class SharedWorkspacesApi {

	private static final SharedWorkspacesApi INSTANCE = new SharedWorkspacesApi();

	public static SharedWorkspacesApi getInstance() {
		return INSTANCE;
	}

	/** The workspaces (their creator user ids) shared with the user of that zuid. */
	public Set<Long> getWorkspacesForZohoUser(Long zuid) throws DataAccessException {
		Set<Long> workspaces = new LinkedHashSet<>();
		Iterator<Row> rows = DataAccess.get("Shared_Workspace", new Criteria(new Column("Shared_Workspace", "ZUID"), zuid, 0)).getRows("Shared_Workspace");
		while (rows.hasNext()) {
			workspaces.add((Long) rows.next().get("USER_ID"));
		}
		return workspaces;
	}

	/** Shares the workspace with the user (nothing when it already is). */
	public void insertWorkspaceForZohoUser(Long zuid, Long userId) throws DataAccessException {
		DataObject dataObject = DataAccess.get("Shared_Workspace", criteria(zuid, userId));
		if (dataObject.getRow("Shared_Workspace") == null) {
			Row row = new Row("Shared_Workspace");
			row.set("ZUID", zuid);
			row.set("USER_ID", userId);
			dataObject.addRow(row);
			DataAccess.update(dataObject);
		}
	}

	public void removeWorkspaceForZohoUser(Long zuid, Long userId) throws DataAccessException {
		DeleteQuery query = new DeleteQueryImpl("Shared_Workspace");
		query.setCriteria(criteria(zuid, userId));
		DataAccess.delete(query);
	}

	private static Criteria criteria(Long zuid, Long userId) {
		return new Criteria(new Column("Shared_Workspace", "ZUID"), zuid, 0).and(new Criteria(new Column("Shared_Workspace", "USER_ID"), userId, 0));
	}
}
