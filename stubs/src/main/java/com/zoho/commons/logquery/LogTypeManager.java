// Stand-in for the log-query service's log-type manager: log types kept in LQ_Log_Type.
package com.zoho.commons.logquery;

import com.adventnet.persistence.Row;
import com.zoho.commons.logquery.exception.LQException;

public class LogTypeManager {

	/** The log type of that name, or null. */
	public LogType getLogType(String logTypeName) throws LQException {
		Row row = LQStore.first("LQ_Log_Type", LQStore.is("LQ_Log_Type", "NAME", logTypeName));
		return row == null ? null : new LogType((String) row.get("NAME"));
	}
}
