// Stand-in for the platform's ZCWorkflows meta object: one workflow of an application (an App_Workflows row).
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.appcreator.ZC_Custom_Event;
import com.zoho.creator.entitymodel.appcreator.ZC_Form_Event;

public class ZCWorkflows {

	/** App_Workflows.TYPE of a form workflow (run on record events), a form schedule and a custom schedule. */
	public static final int FORM_WORKFLOW = 1;
	public static final int FORM_SCHEDULE = 3;
	public static final int CUSTOM_SCHEDULE = 4;

	private final Row row;

	public ZCWorkflows(Row workflowRow) {
		this.row = workflowRow;
	}

	/** The workflow with that id; MissingMetaObjectException when there is none. */
	public static ZCWorkflows getWorkflow(Long workflowId) {
		Row row = ZCApplication.first("App_Workflows", new Criteria(new Column("App_Workflows", "WORKFLOW_ID"), workflowId, 0));
		if (row == null) {
			throw new MissingMetaObjectException("No workflow " + workflowId);
		}
		return new ZCWorkflows(row);
	}

	public Long getWorkflowId() {
		return (Long) row.get("WORKFLOW_ID");
	}

	public String getLinkName() {
		return (String) row.get("LINK_NAME");
	}

	public String getDisplayName() {
		return (String) row.get("NAME");
	}

	public int getStatus() {
		return ((Number) row.get("STATUS")).intValue();
	}

	public int getType() {
		return ((Number) row.get("TYPE")).intValue();
	}

	public ZCApplication getApplication() {
		return ZCApplication.getApplication((Long) row.get("APPLICATION_ID"));
	}

	/** Whether the workflow runs on record events of a form (no scheduler job of its own). */
	public boolean isRecordEvent() {
		return getType() == FORM_WORKFLOW;
	}

	/** Whether the workflow is a custom schedule (not tied to a form). */
	public boolean isCustomEvent() {
		return getType() == CUSTOM_SCHEDULE;
	}

	/** The custom schedule's event (ZC_Custom_Event row); MissingMetaObjectException when it has none. */
	public ZC_Custom_Event getCustomEventEntity() {
		Row event = ZCApplication.first("ZC_Custom_Event", new Criteria(new Column("ZC_Custom_Event", "WORKFLOW_ID"), getWorkflowId(), 0));
		if (event == null) {
			throw new MissingMetaObjectException("Workflow " + getLinkName() + " has no custom schedule event");
		}
		return new ZC_Custom_Event(event);
	}

	/** The form schedule's event (ZC_Form_Event row); MissingMetaObjectException when it has none. */
	public ZC_Form_Event getFormEventEntity() {
		Row event = ZCApplication.first("ZC_Form_Event", new Criteria(new Column("ZC_Form_Event", "WORKFLOW_ID"), getWorkflowId(), 0));
		if (event == null) {
			throw new MissingMetaObjectException("Workflow " + getLinkName() + " has no form schedule event");
		}
		return new ZC_Form_Event(event);
	}

	private Row event() {
		return ZCApplication.first("App_Workflow_Events", new Criteria(new Column("App_Workflow_Events", "WORKFLOW_ID"), getWorkflowId(), 0));
	}

	/** Whether the workflow is a form workflow of the new model (its event is held in App_Workflow_Events). */
	public boolean isNewFormWorkflow() {
		return isRecordEvent() && event() != null;
	}

	/** The form sub-event the workflow runs on (App_Workflow_Events.FORM_EVENT). */
	public String getWorkflowExecuteforSubEvent() {
		Row event = event();
		if (event == null) {
			throw new MissingMetaObjectException("Workflow " + getLinkName() + " has no event");
		}
		return (String) event.get("FORM_EVENT");
	}

	/** The display name of the form the workflow runs on; MissingMetaObjectException when it has none. */
	public String getFormName() {
		Row event = event();
		Row form = event == null || event.get("FORM_ID") == null ? null
				: ZCApplication.first("Page_Component", new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), event.get("FORM_ID"), 0));
		if (form == null) {
			throw new MissingMetaObjectException("Workflow " + getLinkName() + " runs on no form");
		}
		return (String) form.get("DISPLAY_NAME");
	}
}
