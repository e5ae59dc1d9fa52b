// Stand-in for the platform's GenerateView: builds the Deluge definition of a report from its meta rows; fails on broken meta.
package com.adventnet.appcreator.gensrc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.instance.ZCForm;

public class GenerateView {

	private final ZCView view;
	private final Row viewRow;

	/** Loads the report's meta; throws when the report does not exist. */
	public GenerateView(Long viewId) throws DataAccessException {
		this.view = ZCView.getView(viewId);
		this.viewRow = DataAccess.get("AppCreator_Views", new Criteria(new Column("AppCreator_Views", "VIEW_ID"), viewId, 0)).getRow("AppCreator_Views");
		if (viewRow == null) {
			throw new DataAccessException("No report " + viewId);
		}
	}

	/** The report as Deluge text; throws when the form it shows does not exist. */
	public String getViewString() {
		ZCForm form = ZCForm.getForm((Long) viewRow.get("FORM_ID"));
		return "list " + view.getLinkName() + "\n{\n\tdisplayName = \"" + view.getDisplayName() + "\"\n\tshow all rows from " + form.getLinkName() + "\n}\n";
	}
}
