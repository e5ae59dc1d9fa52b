// Stand-in for the platform's BlueprintFieldMigration: moves blueprints to V2, whose stages no longer live in a picklist field of the form.
package com.zoho.creator.migration.blueprint.runner;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlueprintFieldMigration {

	private static final Logger LOGGER = Logger.getLogger(BlueprintFieldMigration.class.getName());

	/** What one migration run did: the blueprints it moved to V2 and the stage picklist fields they no longer use. */
	public static class MigrationContext {

		private final List<Long> migratedBlueprintIds = new ArrayList<>();
		private final Set<Long> obsoleteFieldIds = new LinkedHashSet<>();

		/** The FORM_COMPONENT_IDs of the stage picklist fields the migrated blueprints no longer use. */
		public Set<Long> getObsoleteFieldIds() {
			return obsoleteFieldIds;
		}
	}

	private final Long scopeId;
	private final MigrationContext context;
	private boolean useExistingTransaction;

	public BlueprintFieldMigration(Long scopeId, MigrationContext context) {
		this.scopeId = scopeId;
		this.context = context;
	}

	/** Whether the migration joins the caller's transaction instead of opening its own. */
	public void setUseExistingTransaction(boolean useExistingTransaction) {
		this.useExistingTransaction = useExistingTransaction;
	}

	/** Migrates the blueprints of the application's forms. */
	public void migrateAppThroughAdminTool(Long appId) throws DataAccessException {
		migrate(new Criteria(new Column("Page_Component", "APPLICATION_ID"), appId, 0));
	}

	/** Migrates the blueprints of every application of the account. */
	public void migrateAccount() throws DataAccessException {
		migrate(null);
	}

	/**
	 * Each blueprint not yet migrated (no Blueprint_Migration row) gets a Blueprint_Migration row; its stages stop
	 * pointing at their picklist field (Blueprint_Stage.PICKLIST_ID), and those fields go into the context.
	 */
	private void migrate(Criteria appCriteria) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("Blueprint"));
		query.addSelectColumn(new Column("Blueprint", "BLUEPRINT_ID"));
		query.addSelectColumn(new Column("Blueprint", "FORM_ID"));
		query.addSelectColumn(new Column("Page_Component", "PAGE_COMPONENT_ID"));
		query.addSelectColumn(new Column("Page_Component", "APPLICATION_ID"));
		query.addSelectColumn(new Column("Blueprint_Stage", "STAGE_ID"));
		query.addSelectColumn(new Column("Blueprint_Stage", "PICKLIST_ID"));
		query.addSelectColumn(new Column("Blueprint_Migration", "BLUEPRINT_ID"));
		query.addJoin(new Join("Blueprint", "Page_Component", new String[] { "FORM_ID" }, new String[] { "PAGE_COMPONENT_ID" }, Join.INNER_JOIN));
		query.addJoin(new Join("Blueprint", "Blueprint_Stage", new String[] { "BLUEPRINT_ID" }, new String[] { "BLUEPRINT_ID" }, Join.LEFT_JOIN));
		query.addJoin(new Join("Blueprint", "Blueprint_Migration", new String[] { "BLUEPRINT_ID" }, new String[] { "BLUEPRINT_ID" }, Join.LEFT_JOIN));
		query.setCriteria(appCriteria);
		query.addSortColumn(new SortColumn("Blueprint", "BLUEPRINT_ID", true));
		DataObject blueprints = DataAccess.get(query);
		DataObject migrations = DataAccess.constructDataObject();
		Iterator<Row> rows = blueprints.getRows("Blueprint");
		while (rows.hasNext()) {
			Row blueprint = rows.next();
			Long blueprintId = (Long) blueprint.get("BLUEPRINT_ID");
			if (blueprints.getRow("Blueprint_Migration", blueprint) != null) {
				continue;
			}
			Iterator<Row> stages = blueprints.getRows("Blueprint_Stage", blueprint);
			while (stages.hasNext()) {
				Object picklistId = stages.next().get("PICKLIST_ID");
				if (picklistId != null) {
					context.obsoleteFieldIds.add(((Number) picklistId).longValue());
				}
			}
			UpdateQuery stageUpdate = new UpdateQueryImpl("Blueprint_Stage");
			stageUpdate.setUpdateColumn("PICKLIST_ID", null);
			stageUpdate.setCriteria(new Criteria(new Column("Blueprint_Stage", "BLUEPRINT_ID"), blueprintId, 0));
			DataAccess.update(stageUpdate);
			Row migration = new Row("Blueprint_Migration");
			migration.set("BLUEPRINT_ID", blueprintId);
			migration.set("APPLICATION_ID", blueprints.getRow("Page_Component", blueprint).get("APPLICATION_ID"));
			migration.set("SCOPE_ID", scopeId);
			migration.set("MIGRATED_TIME", System.currentTimeMillis());
			migrations.addRow(migration);
			context.migratedBlueprintIds.add(blueprintId);
		}
		DataAccess.update(migrations);
		LOGGER.log(Level.INFO, "Blueprints {0} of scope {1} migrated to V2 (existing transaction: {2})",
				new Object[] { context.migratedBlueprintIds, scopeId, useExistingTransaction });
	}
}
