// Stand-in for the platform's UsageLimit: the stored current usage of a limit per usage bucket (ZCUsage_Limit, ZCCurrent_Usage).
package com.zoho.creator.pricing.usagelimit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.pricing.Limit;

public class UsageLimit {

	/** The stored CURRENT_USAGE of the limit in the bucket (1 production, 2 stage); 0 when nothing is stored. */
	public static Long getCurrentCount(Limit limit, int usageBucket) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("ZCUsage_Limit"));
		query.addSelectColumn(new Column("ZCUsage_Limit", "USAGE_ID"));
		query.addSelectColumn(new Column("ZCCurrent_Usage", "USAGE_ID"));
		query.addSelectColumn(new Column("ZCCurrent_Usage", "CURRENT_USAGE"));
		query.addJoin(new Join("ZCUsage_Limit", "ZCCurrent_Usage", new String[] { "USAGE_ID" }, new String[] { "USAGE_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("ZCUsage_Limit", "LIMIT_KEY"), limit.getLimitId(), 0)
				.and(new Criteria(new Column("ZCUsage_Limit", "USAGE_BUCKET"), usageBucket, 0)));
		DataObject dataObject = DataAccess.get(query);
		Row current = dataObject.getRow("ZCCurrent_Usage");
		if (current == null || current.get("CURRENT_USAGE") == null) {
			return 0L;
		}
		return ((Number) current.get("CURRENT_USAGE")).longValue();
	}
}
