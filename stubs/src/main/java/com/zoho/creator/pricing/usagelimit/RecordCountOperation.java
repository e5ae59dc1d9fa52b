// Stand-in for the platform's RecordCountOperation: overwrites the stored production record usage (ZCCurrent_Usage).
package com.zoho.creator.pricing.usagelimit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.pricing.Limit;

public class RecordCountOperation {

	private static final RecordCountOperation INSTANCE = new RecordCountOperation();

	public static RecordCountOperation getInstance() {
		return INSTANCE;
	}

	/**
	 * Stores count as the current RECORDS usage of the production bucket (1). The ZCUsage_Limit and
	 * ZCCurrent_Usage rows are added when the account has none yet.
	 */
	public void updateCurrentCount(Long count) throws DataAccessException {
		Criteria limitCriteria = new Criteria(new Column("ZCUsage_Limit", "LIMIT_KEY"), Limit.RECORDS.getLimitId(), 0)
				.and(new Criteria(new Column("ZCUsage_Limit", "USAGE_BUCKET"), 1, 0));
		DataObject limitObject = DataAccess.get("ZCUsage_Limit", limitCriteria);
		Row limitRow = limitObject.getRow("ZCUsage_Limit");
		if (limitRow == null) {
			limitRow = new Row("ZCUsage_Limit");
			limitRow.set("LIMIT_KEY", Limit.RECORDS.getLimitId());
			limitRow.set("USAGE_BUCKET", 1);
			limitObject.addRow(limitRow);
			DataAccess.update(limitObject);
		}
		Object usageId = limitRow.get("USAGE_ID");
		DataObject currentObject = DataAccess.get("ZCCurrent_Usage", new Criteria(new Column("ZCCurrent_Usage", "USAGE_ID"), usageId, 0));
		Row currentRow = currentObject.getRow("ZCCurrent_Usage");
		if (currentRow == null) {
			currentRow = new Row("ZCCurrent_Usage");
			currentRow.set("USAGE_ID", usageId);
			currentRow.set("CURRENT_USAGE", count);
			currentObject.addRow(currentRow);
		} else {
			currentRow.set("CURRENT_USAGE", count);
			currentObject.updateRow(currentRow);
		}
		DataAccess.update(currentObject);
	}
}
