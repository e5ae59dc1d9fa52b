// Stand-in for the platform's QueryManager: reads a form's records on MariaDB, batch by batch.
package com.zoho.creator.cpa.manager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.zoho.creator.cpa.field.Relation;
import com.zoho.creator.cpa.interfaces.Record;
import com.zoho.creator.cpa.interfaces.RecordSet;
import com.zoho.creator.cpa.query.RecordQuery;
import com.zoho.creator.cpa.query.criteria.FieldCriteria;
import com.zoho.creator.cpa.util.CPAEnums;
import com.zoho.creator.cpaimpl.tmodel.impl.FormRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class QueryManager {

	private static final QueryManager INSTANCE = new QueryManager();

	public static QueryManager getInstance() {
		return INSTANCE;
	}

	/** The query's records in ID order, the first batch read. */
	public RecordSet getRecordSet(RecordQuery recordQuery, CPAEnums.BatchSize batchSize) throws Exception {
		Row formRow = DataAccess.get("Form", new Criteria(new Column("Form", "FORM_ID"), recordQuery.getFormId(), 0)).getFirstRow("Form");
		String tableName = formRow.getString("TABLE_NAME");
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.addSelectColumn(new Column(tableName, "*"));
		FieldCriteria fieldCriteria = recordQuery.getCriteria();
		if (fieldCriteria != null) {
			Row field = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"),
					fieldCriteria.getField().getFormComponentId(), 0)).getFirstRow("Form_Component");
			query.setCriteria(new Criteria(new Column(tableName, field.getString("COLUMN_NAME")), fieldCriteria.getValue(), fieldCriteria.getOperator().getComparator()));
		}
		query.addSortColumn(new SortColumn(tableName, "ID", true));
		List<List<Relation>> paths = new ArrayList<>();
		List<Long> fieldIds = new ArrayList<>();
		FormRecord.collect(recordQuery.getSelectFields(), paths, fieldIds);
		BatchedRecordSet recordSet = new BatchedRecordSet(recordQuery.getFormId(), tableName, query, batchSize.getSize(), paths, fieldIds);
		recordSet.fillNextBatch();
		return recordSet;
	}

	private static final class BatchedRecordSet implements RecordSet {

		private final Long formId;
		private final String tableName;
		private final SelectQuery query;
		private final int batchSize;
		private final List<List<Relation>> paths;
		private final List<Long> fieldIds;
		private List<Optional<Record>> batch = new ArrayList<>();
		private int read;
		private boolean exhausted;

		BatchedRecordSet(Long formId, String tableName, SelectQuery query, int batchSize, List<List<Relation>> paths, List<Long> fieldIds) {
			this.formId = formId;
			this.tableName = tableName;
			this.query = query;
			this.batchSize = batchSize;
			this.paths = paths;
			this.fieldIds = fieldIds;
		}

		@Override
		public Iterator<Optional<Record>> getRecords() {
			return batch.iterator();
		}

		@Override
		public boolean fillNextBatch() throws Exception {
			if (exhausted) {
				return false;
			}
			query.setRange(new Range(read + 1, batchSize));
			Iterator<Row> rows = DataAccess.get(query).getRows(tableName);
			batch = new ArrayList<>();
			while (rows.hasNext()) {
				batch.add(Optional.of(new FormRecord(formId, rows.next(), paths, fieldIds)));
			}
			read += batch.size();
			exhausted = batch.size() < batchSize;
			return !batch.isEmpty();
		}
	}
}
