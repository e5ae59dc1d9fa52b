// Stand-in for the platform's ZCFormFieldWrapper: field properties kept beside the field's meta (Form_Component.SORT_TYPE).
package com.zoho.creator.form.metawrapper;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.instance.ZCFormField;

public class ZCFormFieldWrapper {

	/** How the rows of a subform field are sorted (FormConstants.CUSTOM_SORTING when the user orders them). */
	public static Integer getSortType(ZCFormField formField) throws DataAccessException {
		Row row = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"), formField.getFormComponentId(), 0))
				.getRow("Form_Component");
		if (row == null) {
			throw new DataAccessException("No field " + formField.getFormComponentId());
		}
		return ((Number) row.get("SORT_TYPE")).intValue();
	}
}
