// Stand-in for the platform's UpdatePlanImpl: writes feature usage modes (ZC_Feature_UsageMode) and named limits (ZCUsage_Pro_Limit).
package com.zoho.creator.pricing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdatePlanImpl implements UpdatePlanBean {

	private static final Logger LOGGER = Logger.getLogger(UpdatePlanImpl.class.getName());

	private final String userName;

	private UpdatePlanImpl(String userName) {
		this.userName = userName;
	}

	/** The plan of the signed-in account. */
	public static UpdatePlanBean getInstance() {
		return new UpdatePlanImpl(null);
	}

	/** The plan of the named user's account. */
	public static UpdatePlanBean getInstance(String userName) {
		return new UpdatePlanImpl(userName);
	}

	@Override
	public void updateFeature(Map<Integer, Integer> featureMap) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("ZC_Feature_UsageMode"));
		query.addSelectColumn(new Column("ZC_Feature_UsageMode", "*"));
		query.setCriteria(new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), featureMap.keySet().toArray(), 8));
		DataObject features = DataAccess.get(query);
		Object zcAccountId = null;
		for (Map.Entry<Integer, Integer> feature : featureMap.entrySet()) {
			Row row = features.getRow("ZC_Feature_UsageMode", new Criteria(new Column("ZC_Feature_UsageMode", "FEATURE_ID"), feature.getKey(), 0));
			if (row == null) {
				if (zcAccountId == null) {
					Row account = DataAccess.get("ZC_Account", null).getRow("ZC_Account");
					zcAccountId = account == null ? null : account.get("ZC_ACCOUNT_ID");
				}
				row = new Row("ZC_Feature_UsageMode");
				row.set("ZC_ACCOUNT_ID", zcAccountId);
				row.set("FEATURE_ID", feature.getKey());
				row.set("USAGE_MODE", feature.getValue());
				row.set("VERSION", 1);
				features.addRow(row);
			} else {
				row.set("USAGE_MODE", feature.getValue());
				features.updateRow(row);
			}
		}
		DataAccess.update(features);
		LOGGER.log(Level.INFO, "Features {0} updated for {1}", new Object[] { featureMap, userName });
	}

	@Override
	public void updateZCUsageProMaxlimit(String limitName, long maxLimit) throws DataAccessException {
		DataObject limits = DataAccess.get("ZCUsage_Pro_Limit", new Criteria(new Column("ZCUsage_Pro_Limit", "LIMIT_NAME"), limitName, 0));
		Row row = limits.getRow("ZCUsage_Pro_Limit");
		if (row == null) {
			row = new Row("ZCUsage_Pro_Limit");
			row.set("LIMIT_NAME", limitName);
			row.set("MAX_LIMIT", maxLimit);
			limits.addRow(row);
		} else {
			row.set("MAX_LIMIT", maxLimit);
			limits.updateRow(row);
		}
		DataAccess.update(limits);
	}
}
