// Stand-in for the platform's PaymentWorkflowUtil: the workflows run on a successful payment (App_Workflow_Events.FORM_EVENT "payment").
package com.zoho.creator.edit.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.Iterator;

import org.json.JSONArray;

/**
 * Collects the WORKFLOW_ID of every App_Workflow_Events row whose FORM_EVENT is "payment", in
 * ascending order, into a JSON array.
 */
public class PaymentWorkflowUtil {

	public static final String PAYMENT_FORM_EVENT = "payment";

	/** The WORKFLOW_IDs of every payment workflow, in id order. */
	public static JSONArray getAllPaymentWorkflowIds() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("App_Workflow_Events"));
		query.addSelectColumn(new Column("App_Workflow_Events", "WORKFLOW_ID"));
		query.setCriteria(new Criteria(new Column("App_Workflow_Events", "FORM_EVENT"), PAYMENT_FORM_EVENT, 0));
		query.addSortColumn(new SortColumn(new Column("App_Workflow_Events", "WORKFLOW_ID"), true));
		JSONArray workflowIds = new JSONArray();
		Iterator<Row> rows = DataAccess.get(query).getRows("App_Workflow_Events");
		while (rows.hasNext()) {
			workflowIds.put(rows.next().get("WORKFLOW_ID"));
		}
		return workflowIds;
	}
}
