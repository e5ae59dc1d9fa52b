// Stand-in for the platform's integration ZeptoMailProcessor: the account's ZeptoMail link (ZeptoMail_Integration rows); the delink call is recorded.
package com.zoho.creator.ipaas.processor.zeptomail;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;

import java.util.Iterator;

public class ZeptoMailProcessor {

	private static final ZeptoMailProcessor INSTANCE = new ZeptoMailProcessor();

	public static ZeptoMailProcessor getInstance() {
		return INSTANCE;
	}

	/** Removes the ZeptoMail link, first at ZeptoMail itself when triggerAPIDelink; true when there was a link to remove. */
	public boolean deLinkZemIntegration(boolean triggerAPIDelink) throws DataAccessException {
		DataObject dataObject = DataAccess.get("ZeptoMail_Integration", null);
		Iterator<Row> rows = dataObject.getRows("ZeptoMail_Integration");
		if (!rows.hasNext()) {
			return false;
		}
		while (rows.hasNext()) {
			Row row = rows.next();
			if (triggerAPIDelink) {
				CallRecorder.record("ZeptoMail", "delink", row.get("MAIL_AGENT_KEY"));
			}
			dataObject.deleteRow(row);
		}
		DataAccess.update(dataObject);
		return true;
	}

	/** Sets the status of the links now in fromStatus (-1: of every link); returns how many links changed. */
	public int updateZemIntegrationStatus(int fromStatus, int toStatus) throws DataAccessException {
		UpdateQuery update = new UpdateQueryImpl("ZeptoMail_Integration");
		update.setUpdateColumn("STATUS", toStatus);
		update.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
		if (fromStatus != -1) {
			update.setCriteria(new Criteria(new Column("ZeptoMail_Integration", "STATUS"), fromStatus, Criteria.EQUAL));
		}
		return DataAccess.update(update);
	}
}
