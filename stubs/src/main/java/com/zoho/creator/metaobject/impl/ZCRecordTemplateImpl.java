// Stand-in for the platform's ZCRecordTemplateImpl: a record template of an application, read from its Record_Template row.
package com.zoho.creator.metaobject.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.metaobject.MetaException;
import com.zoho.creator.metaobject.MissingMetaObjectException;
import com.zoho.creator.metaobject.ZCRecordTemplate;

public class ZCRecordTemplateImpl implements ZCRecordTemplate {

	private final Row row;

	private ZCRecordTemplateImpl(Row row) {
		this.row = row;
	}

	/** The record template with that id; MissingMetaObjectException when there is none. */
	public static ZCRecordTemplate getInstance(Long recordTemplateId) {
		try {
			Row row = DataAccess.get("Record_Template", new Criteria(new Column("Record_Template", "RECORD_TEMPLATE_ID"), recordTemplateId, 0)).getRow("Record_Template");
			if (row == null) {
				throw new MissingMetaObjectException("No record template " + recordTemplateId);
			}
			return new ZCRecordTemplateImpl(row);
		} catch (DataAccessException e) {
			throw new MetaException(e.getMessage(), e);
		}
	}

	@Override
	public String getDisplayName() {
		return (String) row.get("DISPLAY_NAME");
	}
}
