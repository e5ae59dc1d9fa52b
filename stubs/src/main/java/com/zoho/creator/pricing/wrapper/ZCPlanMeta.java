// Stand-in for the platform's ZCPlanMeta: the account's plan limits (ZCUsage_Limit) and plan features; unpaid unless a transaction names a plan.
package com.zoho.creator.pricing.wrapper;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.pricing.Limit;
import com.zoho.creator.pricing.meta.Feature;

public class ZCPlanMeta {

	private static final ZCPlanMeta INSTANCE = new ZCPlanMeta();

	public static ZCPlanMeta getInstance() {
		return INSTANCE;
	}

	/** The MAX_LIMIT of the limit in the usage bucket; 0 when the account has no such limit row. */
	public Long getMaxLimit(Limit limit, int usageBucket) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("ZCUsage_Limit", "LIMIT_KEY"), limit.getLimitId(), 0)
				.and(new Criteria(new Column("ZCUsage_Limit", "USAGE_BUCKET"), usageBucket, 0));
		Row row = DataAccess.get("ZCUsage_Limit", criteria).getRow("ZCUsage_Limit");
		if (row == null || row.get("MAX_LIMIT") == null) {
			return 0L;
		}
		return ((Number) row.get("MAX_LIMIT")).longValue();
	}

	/**
	 * Whether the account's plan includes the feature. The plan is the one the latest ZCTransactionDetails row names
	 * (PLANNAME); an account without a transaction is on no paid plan and has no plan feature.
	 */
	public boolean isFeatureEnabled(Feature feature) throws DataAccessException {
		SelectQuery transactionQuery = new SelectQueryImpl(new Table("ZCTransactionDetails"));
		transactionQuery.addSelectColumn(new Column("ZCTransactionDetails", "*"));
		transactionQuery.addSortColumn(new SortColumn(new Column("ZCTransactionDetails", "TRANSACTION_TIME"), false));
		transactionQuery.setRange(new Range(0, 1));
		Row transaction = DataAccess.get(transactionQuery).getRow("ZCTransactionDetails");
		if (transaction == null || transaction.get("PLANNAME") == null) {
			return false;
		}
		Criteria criteria = new Criteria(new Column("ZC_Plan_Feature", "PLAN_NO"), Integer.valueOf(String.valueOf(transaction.get("PLANNAME")).trim()), 0)
				.and(new Criteria(new Column("ZC_Plan_Feature", "FEATURE_ID"), feature.getFeatureId(), 0));
		return DataAccess.get("ZC_Plan_Feature", criteria).getRow("ZC_Plan_Feature") != null;
	}
}
