// Stand-in for the platform's ZCApproval meta object: an approval workflow of a form (an App_Workflows row).
package com.zoho.creator.metaobject.approval;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.metaobject.MissingMetaObjectException;

public class ZCApproval {

	private final Row row;

	public ZCApproval(Row workflowRow) {
		this.row = workflowRow;
	}

	public Long getApprovalId() {
		return (Long) row.get("WORKFLOW_ID");
	}

	public String getApprovalLinkName() {
		return (String) row.get("LINK_NAME");
	}

	/** The link name of the form the approval runs on (its App_Workflow_Events form). */
	public String getFormLinkName() {
		try {
			Row event = DataAccess.get("App_Workflow_Events", new Criteria(new Column("App_Workflow_Events", "WORKFLOW_ID"), getApprovalId(), 0)).getRow("App_Workflow_Events");
			Row form = event == null || event.get("FORM_ID") == null ? null
					: DataAccess.get("Page_Component", new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), event.get("FORM_ID"), 0)).getRow("Page_Component");
			if (form == null) {
				throw new MissingMetaObjectException("Approval " + getApprovalLinkName() + " runs on no form");
			}
			return (String) form.get("COMPONENT_NAME");
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}
}
