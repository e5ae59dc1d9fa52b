// Stand-in for the platform's pricing AddOn: one add-on of the catalogue, read from the ZCAddOn table.
package com.zoho.creator.pricing.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class AddOn {

	private final int addOnId;
	private final String linkName;
	private final String displayName;

	private AddOn(int addOnId, String linkName, String displayName) {
		this.addOnId = addOnId;
		this.linkName = linkName;
		this.displayName = displayName;
	}

	/** The add-on with this id, or null when the catalogue has none. */
	public static AddOn getAddOn(int addOnId) throws DataAccessException {
		Row row = DataAccess.get("ZCAddOn", new Criteria(new Column("ZCAddOn", "ADDON_ID"), addOnId, 0)).getRow("ZCAddOn");
		if (row == null) {
			return null;
		}
		return new AddOn(addOnId, (String) row.get("LINK_NAME"), (String) row.get("DISPLAY_NAME"));
	}

	public String getLinkName() {
		return linkName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
