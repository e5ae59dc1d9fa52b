// Stand-in for the platform's AI assistant utility: resumes an assistant execution that waited for the user to apply the agent's changes.
package com.zoho.creator.ai.assistant.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;

import org.json.JSONObject;

public class AIAssistantUtil {

	private static final String TABLE = "AI_Assistant_Execution";

	/**
	 * Marks the conversation's execution, which must be WAITING_FOR_APPLY, as APPLIED (confirmed) or DISCARDED with
	 * the changes' result, and asks the assistant to go on with it.
	 */
	public static JSONObject resumeAfterApply(long conversationId, long executionId, String applyChangesJSON, boolean confirmed) throws Exception {
		Criteria criteria = new Criteria(new Column(TABLE, "EXECUTION_ID"), executionId, Criteria.EQUAL)
				.and(new Column(TABLE, "CONVERSATION_ID"), conversationId, Criteria.EQUAL);
		DataObject dataObject = DataAccess.get(TABLE, criteria);
		Row row = dataObject.getRow(TABLE);
		if (row == null) {
			throw new IllegalArgumentException("No execution " + executionId + " in conversation " + conversationId);
		}
		if (!"WAITING_FOR_APPLY".equals(row.get("STATUS"))) {
			throw new IllegalStateException("Execution " + executionId + " is not waiting for changes to be applied: " + row.get("STATUS"));
		}
		String status = confirmed ? "APPLIED" : "DISCARDED";
		row.set("STATUS", status);
		row.set("APPLY_CHANGES", applyChangesJSON);
		row.set("CONFIRMED", confirmed);
		row.set("MODIFIED_TIME", System.currentTimeMillis());
		dataObject.updateRow(row);
		DataAccess.update(dataObject);
		CallRecorder.record("AIAssistant", "resumeExecution", conversationId, executionId, status);

		JSONObject response = new JSONObject();
		response.put("conversationId", conversationId);
		response.put("executionId", executionId);
		response.put("executionStatus", status);
		response.put("status", "success");
		return response;
	}
}
