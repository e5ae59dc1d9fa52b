// Stand-in for the platform's LiveUtil: switches a space's users between old and new live mode (Live_Mode_Switch row).
package com.zoho.creator.live.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class LiveUtil {

	/** Records that the space's users, switched by the named admin, now use new live (true) or old live (false). */
	public static void switchLiveModeForUsers(boolean newLive, String scopeId, String switchedBy) throws DataAccessException {
		DataObject switches = DataAccess.get("Live_Mode_Switch", new Criteria(new Column("Live_Mode_Switch", "SCOPE_ID"), Long.valueOf(scopeId), 0));
		Row row = switches.getRow("Live_Mode_Switch");
		boolean added = row == null;
		if (added) {
			row = new Row("Live_Mode_Switch");
			row.set("SCOPE_ID", Long.valueOf(scopeId));
		}
		row.set("NEW_LIVE", newLive);
		row.set("SWITCHED_BY", switchedBy);
		row.set("MODIFIED_TIME", System.currentTimeMillis());
		if (added) {
			switches.addRow(row);
		} else {
			switches.updateRow(row);
		}
		DataAccess.update(switches);
	}
}
