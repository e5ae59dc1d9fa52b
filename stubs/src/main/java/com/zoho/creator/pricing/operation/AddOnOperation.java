// Stand-in for the platform's AddOnOperation: the add-ons the account has bought, read from ZCAddOn_Details (none unless paid).
package com.zoho.creator.pricing.operation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.zcpi.pricing.constants.PricingConstants;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddOnOperation {

	private static final AddOnOperation INSTANCE = new AddOnOperation();

	public static AddOnOperation getInstance() {
		return INSTANCE;
	}

	/** Add-on id to bought quantity, for the add-ons of the given type; empty when the account bought none. */
	public Map<Integer, Long> getAddOnMap(PricingConstants.AddOnType addOnType) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("ZCAddOn_Details"));
		query.addSelectColumn(new Column("ZCAddOn_Details", "*"));
		query.setCriteria(new Criteria(new Column("ZCAddOn_Details", "ADDON_TYPE"), addOnType.name(), 0));
		query.addSortColumn(new SortColumn("ZCAddOn_Details", "ADDON_ID", true));
		Map<Integer, Long> addOns = new LinkedHashMap<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("ZCAddOn_Details");
		while (rows.hasNext()) {
			Row row = rows.next();
			addOns.merge(((Number) row.get("ADDON_ID")).intValue(), ((Number) row.get("ADDON_VALUE")).longValue(), Long::sum);
		}
		return addOns;
	}
}
