// Stand-in for the platform's FormDBQueryUtil: queries on form tables and on the persistence layer's table meta (TableDetails, ColumnDetails).
package com.zoho.creator.form.query;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FormDBQueryUtil {

	/** How many of the columns have a ColumnDetails row under that table's TableDetails row. */
	public static int getMatchingRowsCount(String tableName, String[] columnNames) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("ColumnDetails"));
		query.addSelectColumn(new Column("ColumnDetails", "COLUMN_ID"));
		query.addJoin(new Join("ColumnDetails", "TableDetails", new String[] { "TABLE_ID" }, new String[] { "TABLE_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("TableDetails", "TABLE_NAME"), tableName, 0)
				.and(new Criteria(new Column("ColumnDetails", "COLUMN_NAME"), columnNames, 8)));
		return Math.max(DataAccess.get(query).size("ColumnDetails"), 0);
	}

	/** The first row of the table (its columns can be looked up even when it has no row); the caller closes it. */
	public static DataSet getFirstRow(String tableName) throws SQLException {
		DataSet dataSet = new DataSet(RelationalAPI.getInstance().getConnection(), true, "SELECT * FROM `" + tableName.replace("`", "``") + "` LIMIT 1", List.of());
		dataSet.next();
		return dataSet;
	}

	/** The first of the columns that a field of a form stored in that table still uses (Form_Component.COLUMN_NAME), or null. */
	public static String getColumnNamePresentInFormComponent(String tableName, String[] columnNames) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "COLUMN_NAME"));
		query.addJoin(new Join("Form_Component", "Form", new String[] { "FORM_ID" }, new String[] { "FORM_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Form", "TABLE_NAME"), tableName, 0)
				.and(new Criteria(new Column("Form_Component", "COLUMN_NAME"), columnNames, 8)));
		query.addSortColumn(new SortColumn(new Column("Form_Component", "FORM_COMPONENT_ID"), true));
		Row row = DataAccess.get(query).getRow("Form_Component");
		if (row == null) {
			return null;
		}
		List<String> given = new ArrayList<>(List.of(columnNames));
		String columnName = (String) row.get("COLUMN_NAME");
		return given.stream().filter(columnName::equalsIgnoreCase).findFirst().orElse(columnName);
	}
}
