// Stand-in for the platform's deleted-records store (Cassandra): when a form's record was deleted, read from Form_Deleted_Records.
package com.zoho.creator.cassandra.deletedRecords;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class FormDeletedRecordsApiImpl {

	private static final FormDeletedRecordsApiImpl INSTANCE = new FormDeletedRecordsApiImpl();

	public static FormDeletedRecordsApiImpl getInstance() {
		return INSTANCE;
	}

	/** The DELETED_TIME (epoch millis) of the record in the scope's form; null when no deletion of it is stored. */
	public Long getRecordDeletedTime(long scopeId, long formId, long recordLinkId) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("Form_Deleted_Records", "SCOPE_ID"), scopeId, 0)
				.and(new Criteria(new Column("Form_Deleted_Records", "FORM_ID"), formId, 0))
				.and(new Criteria(new Column("Form_Deleted_Records", "RECORD_LINK_ID"), recordLinkId, 0));
		Row row = DataAccess.get("Form_Deleted_Records", criteria).getRow("Form_Deleted_Records");
		return row == null ? null : ((Number) row.get("DELETED_TIME")).longValue();
	}
}
