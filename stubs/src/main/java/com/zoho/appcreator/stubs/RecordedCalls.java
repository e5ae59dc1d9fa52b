// Not a stand-in: reads back the outward calls that CallRecorder wrote to Stub_Calls, for stand-ins that answer from them.
package com.zoho.appcreator.stubs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class RecordedCalls {

	private RecordedCalls() {
	}

	/**
	 * The Stub_Calls rows of the service and method, oldest first. With leading arguments given, only the calls
	 * whose recorded arguments start with them (as CallRecorder writes them: "[a, b, ...").
	 */
	public static List<Row> find(String service, String method, Object... leadingArgs) {
		SelectQuery query = new SelectQueryImpl(new Table("Stub_Calls"));
		query.addSelectColumn(new Column("Stub_Calls", "*"));
		Criteria criteria = new Criteria(new Column("Stub_Calls", "SERVICE"), service, Criteria.EQUAL, true)
				.and(new Criteria(new Column("Stub_Calls", "METHOD"), method, Criteria.EQUAL, true));
		String prefix = null;
		if (leadingArgs.length > 0) {
			String all = Arrays.deepToString(leadingArgs);
			prefix = all.substring(0, all.length() - 1);
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("Stub_Calls", "CALL_ID", true));
		List<Row> rows = new ArrayList<>();
		try {
			DataObject dataObject = DataAccess.get(query);
			Iterator<Row> iterator = dataObject.getRows("Stub_Calls");
			while (iterator.hasNext()) {
				Row row = iterator.next();
				String args = String.valueOf(row.get("ARGS"));
				if (prefix == null || args.equals(prefix + "]") || args.startsWith(prefix + ", ")) {
					rows.add(row);
				}
			}
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return rows;
	}

	/** The latest matching call (see find), or null. */
	public static Row latest(String service, String method, Object... leadingArgs) {
		List<Row> rows = find(service, method, leadingArgs);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/** The recorded arguments of a call, split back at CallRecorder's ", " separators. */
	public static List<String> args(Row call) {
		String args = String.valueOf(call.get("ARGS"));
		String inner = args.length() >= 2 ? args.substring(1, args.length() - 1) : "";
		return inner.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(inner.split(", ", -1)));
	}
}
