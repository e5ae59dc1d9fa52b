// Stand-in for the platform's FieldColumnDeletion: drops the stage picklist fields a blueprint V2 migration left unused, column and meta row.
package com.zoho.creator.migration.blueprint.command;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;

public class FieldColumnDeletion implements BlueprintMigChain.Command {

	/** For each field of the context: drops its column from its form's table (when there) and removes its Form_Component row. */
	@Override
	public void execute(BlueprintFieldMigration.MigrationContext context) throws Exception {
		if (context.getObsoleteFieldIds().isEmpty()) {
			return;
		}
		SelectQuery query = new SelectQueryImpl(new Table("Form_Component"));
		query.addSelectColumn(new Column("Form_Component", "FORM_COMPONENT_ID"));
		query.addSelectColumn(new Column("Form_Component", "COLUMN_NAME"));
		query.addSelectColumn(new Column("Form", "FORM_ID"));
		query.addSelectColumn(new Column("Form", "TABLE_NAME"));
		query.addJoin(new Join("Form_Component", "Form", new String[] { "FORM_ID" }, new String[] { "FORM_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"), context.getObsoleteFieldIds().toArray(), 8));
		DataObject fields = DataAccess.get(query);
		try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
			Iterator<Row> rows = fields.getRows("Form_Component");
			while (rows.hasNext()) {
				Row field = rows.next();
				String tableName = (String) fields.getRow("Form", field).get("TABLE_NAME");
				String columnName = (String) field.get("COLUMN_NAME");
				if (tableName != null && columnName != null) {
					statement.execute("ALTER TABLE " + quote(tableName) + " DROP COLUMN IF EXISTS " + quote(columnName));
				}
				DataAccess.delete(new Criteria(new Column("Form_Component", "FORM_COMPONENT_ID"), field.get("FORM_COMPONENT_ID"), 0));
			}
		}
	}

	private static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
}
