// Stand-in for the platform's Form_Component entity bean: one Form_Component row, a field of a form.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Form_Component extends EntityBean {

	public Form_Component(Row row) {
		super(row);
	}

	public Long getFormComponentId() {
		return getLong("FORM_COMPONENT_ID");
	}

	public Integer getComponentType() {
		return getInt("COMPONENT_TYPE");
	}

	public String getColumnName() {
		return getString("COLUMN_NAME");
	}
}
