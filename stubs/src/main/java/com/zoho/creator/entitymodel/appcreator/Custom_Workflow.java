// Stand-in for the platform's Custom_Workflow entity bean: one Custom_Workflow row, a function's script details.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Custom_Workflow extends EntityBean {

	public Custom_Workflow(Row row) {
		super(row);
	}

	public Long getFileId() {
		return getLong("FILE_ID");
	}
}
