// Stand-in for the platform's Template_Data entity bean: one Template_Data row, an argument of a function.
package com.zoho.creator.entitymodel.workengine;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Template_Data extends EntityBean {

	public Template_Data(Row row) {
		super(row);
	}

	public String getVariableName() {
		return getString("VARIABLE_NAME");
	}

	public String getVariableType() {
		return getString("VARIABLE_TYPE");
	}
}
