// Stand-in for the platform's Deluge ErrorUtil: describes a component whose script could not be generated.
package com.zoho.creator.deluge.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorUtil {

	/** The component's name, id and type with the error and where it was raised. */
	public static JSONObject errorHandler(String componentName, Long componentId, String componentType, String error, StackTraceElement[] stackTrace) {
		JSONObject errorObject = new JSONObject();
		errorObject.put("componentName", componentName);
		errorObject.put("componentId", componentId == null ? JSONObject.NULL : String.valueOf(componentId));
		errorObject.put("componentType", componentType);
		errorObject.put("error", error);
		JSONArray trace = new JSONArray();
		for (int i = 0; stackTrace != null && i < Math.min(stackTrace.length, 5); i++) {
			trace.put(stackTrace[i].toString());
		}
		errorObject.put("stackTrace", trace);
		return errorObject;
	}
}
