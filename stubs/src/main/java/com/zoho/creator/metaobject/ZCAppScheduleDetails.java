// Stand-in for the platform's app schedule details meta: the schedules of one application (ZC_Event rows).
package com.zoho.creator.metaobject;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.appcreator.ZC_Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZCAppScheduleDetails {

	private final Long applicationId;

	public ZCAppScheduleDetails(Long applicationId) {
		this.applicationId = applicationId;
	}

	/** The application's schedules, in id order. */
	public Iterator<ZC_Event> getSchedules() {
		SelectQuery query = new SelectQueryImpl(new Table("ZC_Event"));
		query.addSelectColumn(new Column("ZC_Event", "*"));
		query.setCriteria(new Criteria(new Column("ZC_Event", "APPLICATION_ID"), applicationId, 0));
		query.addSortColumn(new SortColumn("ZC_Event", "EVENT_ID", true));
		List<ZC_Event> schedules = new ArrayList<>();
		for (Row row : ZCApplication.rows(query, "ZC_Event")) {
			schedules.add(new ZC_Event(row));
		}
		return schedules.iterator();
	}
}
