// Stand-in for the platform's FormPopulation: flags a form with a status or clears it (Form_Status rows).
package com.zoho.creator.edit.form;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class FormPopulation {

	/** Adds (enable) or removes the form's Form_Status row of that status. */
	public static void updateFormStatus(Long formId, FormEnums.FormStatus formStatus, boolean enable) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("Form_Status", "FORM_ID"), formId, 0)
				.and(new Criteria(new Column("Form_Status", "STATUS"), formStatus.getValue(), 0));
		boolean present = !DataAccess.get("Form_Status", criteria).isEmpty();
		if (enable && !present) {
			Row row = new Row("Form_Status");
			row.set("FORM_ID", formId);
			row.set("STATUS", formStatus.getValue());
			row.set("MODIFIED_TIME", System.currentTimeMillis());
			DataObject dataObject = DataAccess.constructDataObject();
			dataObject.addRow(row);
			DataAccess.update(dataObject);
		} else if (!enable && present) {
			DataAccess.delete(criteria);
		}
	}
}
