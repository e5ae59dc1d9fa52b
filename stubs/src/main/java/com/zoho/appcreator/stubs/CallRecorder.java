// Not a stand-in: records the outward calls (mail, push, scheduling, outside services) that stand-ins were asked to make.
package com.zoho.appcreator.stubs;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Arrays;

public final class CallRecorder {

	private CallRecorder() {
	}

	/** Adds a row to Stub_Calls (SERVICE, METHOD, ARGS as text, CREATED_TIME) and returns its CALL_ID. */
	public static long record(String service, String method, Object... args) {
		Row row = new Row("Stub_Calls");
		row.set("SERVICE", service);
		row.set("METHOD", method);
		row.set("ARGS", Arrays.deepToString(args));
		row.set("CREATED_TIME", System.currentTimeMillis());
		DataObject dataObject = DataAccess.constructDataObject();
		try {
			dataObject.addRow(row);
			DataAccess.update(dataObject);
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return (Long) row.get("CALL_ID");
	}
}
