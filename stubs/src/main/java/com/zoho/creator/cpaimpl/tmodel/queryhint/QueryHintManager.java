// Stand-in for the platform's QueryHintManager: a form's query index hints, kept in Form_Query_Hint.
package com.zoho.creator.cpaimpl.tmodel.queryhint;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.cpa.queryhint.FormQueryHint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryHintManager {

	/** Adds the hint; its generated id is set on it. */
	public static void insertQueryHints(FormQueryHint hint) throws DataAccessException {
		Row row = new Row("Form_Query_Hint");
		row.set("FORM_ID", hint.getFormId());
		row.set("QUERY_HINT_HASH", hint.getQueryHintHash());
		row.set("HINT_TYPE", hint.getHintType());
		row.set("INDEX_NAMES", hint.getIndexNames());
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.update(dataObject);
		hint.setQueryHintId(row.getLong("QUERY_HINT_ID"));
	}

	/** The hints of the forms of the application (a form's Page_Component row names its application). */
	public static List<FormQueryHint> getFormQueryHints(Long appId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Form_Query_Hint"));
		query.addSelectColumn(new Column("Form_Query_Hint", "*"));
		query.addJoin(new Join("Form_Query_Hint", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Page_Component", "APPLICATION_ID"), appId, 0));
		query.addSortColumn(new SortColumn("Form_Query_Hint", "QUERY_HINT_ID", true));
		List<FormQueryHint> hints = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("Form_Query_Hint");
		while (rows.hasNext()) {
			hints.add(toHint(rows.next()));
		}
		return hints;
	}

	/** The hint with that id; throws when there is none. */
	public static FormQueryHint getQueryIndexHints(Long queryHintId) throws DataAccessException {
		return toHint(DataAccess.get("Form_Query_Hint", new Criteria(new Column("Form_Query_Hint", "QUERY_HINT_ID"), queryHintId, 0)).getFirstRow("Form_Query_Hint"));
	}

	/** The form's hint for that query hash; throws when there is none. */
	public static FormQueryHint getQueryIndexHints(Long formId, String queryHintHash) throws DataAccessException {
		return toHint(DataAccess.get("Form_Query_Hint", new Criteria(new Column("Form_Query_Hint", "FORM_ID"), formId, 0)
				.and(new Criteria(new Column("Form_Query_Hint", "QUERY_HINT_HASH"), queryHintHash, 0))).getFirstRow("Form_Query_Hint"));
	}

	public static void deleteHintsForQueryHint(Long queryHintId) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("Form_Query_Hint", "QUERY_HINT_ID"), queryHintId, 0));
	}

	private static FormQueryHint toHint(Row row) {
		FormQueryHint hint = new FormQueryHint();
		hint.setQueryHintId(row.getLong("QUERY_HINT_ID"));
		hint.setFormId(row.getLong("FORM_ID"));
		hint.setQueryHintHash(row.getString("QUERY_HINT_HASH"));
		hint.setHintType(row.getString("HINT_TYPE"));
		hint.setIndexNames(row.getString("INDEX_NAMES"));
		return hint;
	}
}
