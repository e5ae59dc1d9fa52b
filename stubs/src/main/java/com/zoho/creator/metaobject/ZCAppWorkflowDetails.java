// Stand-in for the platform's app workflow details meta: the workflows and functions of one application (App_Workflows / Application_Functions rows).
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.appcreator.App_Workflows;
import com.zoho.creator.entitymodel.appcreator.Application_Functions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZCAppWorkflowDetails {

	private final Long applicationId;

	public ZCAppWorkflowDetails(Long applicationId) {
		this.applicationId = applicationId;
	}

	/** The application's functions, in id order. */
	public Iterator<Application_Functions> getFunctions() {
		SelectQuery query = new SelectQueryImpl(new Table("Application_Functions"));
		query.addSelectColumn(new Column("Application_Functions", "*"));
		query.setCriteria(new Criteria(new Column("Application_Functions", "APPLICATION_ID"), applicationId, 0));
		query.addSortColumn(new SortColumn("Application_Functions", "FUNCTION_ID", true));
		List<Application_Functions> functions = new ArrayList<>();
		for (Row row : ZCApplication.rows(query, "Application_Functions")) {
			functions.add(new Application_Functions(row));
		}
		return functions.iterator();
	}

	/** The application's workflow with that link name; MissingMetaObjectException when there is none. */
	public App_Workflows getWorkflowEntity(String workflowLinkName) {
		Row row = ZCApplication.first("App_Workflows", new Criteria(new Column("App_Workflows", "APPLICATION_ID"), applicationId, 0)
				.and(new Criteria(new Column("App_Workflows", "LINK_NAME"), workflowLinkName, 0)));
		if (row == null) {
			throw new MissingMetaObjectException("No workflow " + workflowLinkName + " in application " + applicationId);
		}
		return new App_Workflows(row);
	}
}
