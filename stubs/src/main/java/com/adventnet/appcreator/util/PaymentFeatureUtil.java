// Stand-in for the platform's PaymentFeatureUtil (old payment feature): payment configs of forms (Pmt_Config rows) and record counts.
package com.adventnet.appcreator.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaymentFeatureUtil {

	/** The form's Pmt_Config rows. */
	public static DataObject getPaymentConfigDOByFormId(Long formId) throws DataAccessException {
		return DataAccess.get("Pmt_Config", new Criteria(new Column("Pmt_Config", "FORM_ID"), formId, 0));
	}

	/** The number of records in the hidden payment form's table. */
	public static Long getC4PaymentHiddenAppRecordCount(String tableName) throws ZCLSQLException {
		return AppCreatorUtil.tableRowCount(tableName, null, null, null);
	}

	/**
	 * The views the payment form's config rows name (other than its own view), in id order; with viewIds given,
	 * only those among them.
	 */
	public static List<Long> getC4PaymentConfiguredViewIds(Long paymentFormId, Long paymentViewId, List<Long> viewIds) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Pmt_Config"));
		query.addSelectColumn(new Column("Pmt_Config", "*"));
		query.setCriteria(new Criteria(new Column("Pmt_Config", "FORM_ID"), paymentFormId, 0));
		query.addSortColumn(new SortColumn("Pmt_Config", "VIEW_ID", true));
		List<Long> configured = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("Pmt_Config");
		while (rows.hasNext()) {
			Long viewId = (Long) rows.next().get("VIEW_ID");
			if (viewId != null && !viewId.equals(paymentViewId) && (viewIds == null || viewIds.contains(viewId)) && !configured.contains(viewId)) {
				configured.add(viewId);
			}
		}
		return configured;
	}
}
