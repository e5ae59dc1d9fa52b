// Stand-in for the platform's Application_Functions entity bean: one Application_Functions row, a function of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Application_Functions extends EntityBean {

	public Application_Functions(Row row) {
		super(row);
	}

	public Long getFunctionId() {
		return getLong("FUNCTION_ID");
	}

	/** The Custom_Workflow row of the function (FUNCTION_ID is its WORKFLOW_ID). */
	public Custom_Workflow getFunctionIdBean() {
		return getReferencedEntity("FUNCTION_ID", "Custom_Workflow", "WORKFLOW_ID", Custom_Workflow.class);
	}
}
