// Stand-in for the platform's WorkEngineUtil: the invoke-URL integration functions, read from Invoke_Url_Functions rows.
package com.adventnet.workengine.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WorkEngineUtil {

	/**
	 * Invoke-URL operator -> { service name, function name }. A live view: every read goes to the
	 * Invoke_Url_Functions rows (URL_OPERATOR, SERVICE_NAME, FUNCTION_NAME).
	 */
	public static final Map<Integer, Object[]> INVOKEURLFUNCTIONS = new AbstractMap<Integer, Object[]>() {
		@Override
		public Set<Map.Entry<Integer, Object[]>> entrySet() {
			Map<Integer, Object[]> functions = new LinkedHashMap<>();
			try {
				DataObject dataObject = DataAccess.get("Invoke_Url_Functions", null);
				Iterator<Row> rows = dataObject.getRows("Invoke_Url_Functions");
				while (rows.hasNext()) {
					Row row = rows.next();
					functions.put(((Number) row.get("URL_OPERATOR")).intValue(), new Object[] { row.get("SERVICE_NAME"), row.get("FUNCTION_NAME") });
				}
			} catch (DataAccessException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			return functions.entrySet();
		}
	};
}
