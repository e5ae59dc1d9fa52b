// Stand-in for the platform's App_Workflows entity bean: one App_Workflows row, a workflow of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class App_Workflows extends EntityBean {

	public App_Workflows(Row row) {
		super(row);
	}

	public Long getWorkflowId() {
		return getLong("WORKFLOW_ID");
	}

	public Integer getType() {
		return getInt("TYPE");
	}
}
