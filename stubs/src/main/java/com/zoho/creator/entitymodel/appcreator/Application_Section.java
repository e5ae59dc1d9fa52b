// Stand-in for the platform's Application_Section entity bean: one Application_Section row, a section of an app.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Application_Section extends EntityBean {

	public Application_Section(Row row) {
		super(row);
	}

	public Long getSectionId() {
		return getLong("SECTION_ID");
	}

	public String getSectionName() {
		return getString("SECTION_NAME");
	}

	public Long getCreatedDatetime() {
		return getLong("CREATED_DATETIME");
	}

	public Long getModifiedDatetime() {
		return getLong("MODIFIED_DATETIME");
	}
}
