// Stand-in for the platform's ZCBlueprint meta wrapper: one blueprint of a form (a Blueprint row).
package com.zoho.creator.live.blueprint.metaWrapper;

import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.instance.ZCForm;

public class ZCBlueprint {

	private final Row row;

	public ZCBlueprint(Row blueprintRow) {
		this.row = blueprintRow;
	}

	public Long getBlueprintId() {
		return (Long) row.get("BLUEPRINT_ID");
	}

	public String getLinkName() {
		return (String) row.get("LINK_NAME");
	}

	/** The form the blueprint runs on. */
	public ZCForm getForm() {
		return ZCForm.getForm((Long) row.get("FORM_ID"));
	}
}
