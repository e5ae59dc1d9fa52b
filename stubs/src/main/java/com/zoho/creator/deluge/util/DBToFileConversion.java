// Stand-in for the platform's DBToFileConversion: moves functions' Deluge scripts between the database (Custom_Workflow.SCRIPT) and the file store.
package com.zoho.creator.deluge.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.creator.file.CreatorFileAPI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBToFileConversion {

	private static final Logger LOGGER = Logger.getLogger(DBToFileConversion.class.getName());

	private final Long sharedBy;
	private final Long applicationId;

	/** The conversion for the account; applicationId null for all its applications. */
	public DBToFileConversion(Long sharedBy, Long applicationId) {
		this.sharedBy = sharedBy;
		this.applicationId = applicationId;
	}

	/**
	 * Writes the script of each function still kept in the database (SCRIPT set, no FILE_ID) to a file of the file
	 * store and points its Custom_Workflow row at the file; functions are taken by id, descending when asked.
	 */
	public boolean migrateDBScriptstoFile(Long sharedBy, Long ownerZuid, String screenName, boolean isDescendingInOrder) throws DataAccessException, IOException {
		DataObject functions = DataAccess.get(functionQuery(applicationId, !isDescendingInOrder, false));
		Iterator<Row> rows = functions.getRows("Custom_Workflow");
		int count = 0;
		while (rows.hasNext()) {
			Row function = rows.next();
			String path = "/" + ownerZuid + "/" + screenName + "/functions/" + function.get("WORKFLOW_ID") + ".ds";
			CreatorFileAPI.getInstance().addFile(path, new ByteArrayInputStream(String.valueOf(function.get("SCRIPT")).getBytes(StandardCharsets.UTF_8)));
			function.set("FILE_ID", latestFileId(path));
			functions.updateRow(function);
			count++;
		}
		DataAccess.update(functions);
		LOGGER.log(Level.INFO, "{0} function scripts of {1} moved to files", new Object[] { count, sharedBy });
		return true;
	}

	/** migrateDBScriptstoFile for one application's functions, in ascending order. */
	public boolean migrateDBScriptstoFileForApp(Long appId, long ownerZuid) throws DataAccessException, IOException {
		return new DBToFileConversion(sharedBy, appId).migrateDBScriptstoFile(sharedBy, ownerZuid, String.valueOf(sharedBy), false);
	}

	/**
	 * Moves each function script kept in a file of the account's file store (ZFS_Files.OWNER the account) back into the
	 * database (Custom_Workflow.SCRIPT) and removes the file.
	 */
	public static boolean revertMigrationDBScriptstoFile(Long sharedBy) throws DataAccessException, IOException {
		DataObject functions = DataAccess.get(functionQuery(null, true, true));
		Iterator<Row> rows = functions.getRows("Custom_Workflow");
		while (rows.hasNext()) {
			Row function = rows.next();
			Row file = DataAccess.get("ZFS_Files", new Criteria(new Column("ZFS_Files", "FILE_ID"), function.get("FILE_ID"), 0)).getRow("ZFS_Files");
			if (file == null || !String.valueOf(sharedBy).equals(file.get("OWNER"))) {
				continue;
			}
			String path = (String) file.get("FILE_PATH");
			try (InputStream in = CreatorFileAPI.getInstance().getFile(path)) {
				function.set("SCRIPT", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			function.set("FILE_ID", null);
			functions.updateRow(function);
			CreatorFileAPI.getInstance().deleteFile(path);
		}
		DataAccess.update(functions);
		LOGGER.log(Level.INFO, "Function scripts of {0} moved back from files", sharedBy);
		return true;
	}

	/** Custom_Workflow rows of the functions (of one application, or all) kept in files (inFiles) or in the database. */
	private static SelectQuery functionQuery(Long appId, boolean ascending, boolean inFiles) {
		SelectQuery query = new SelectQueryImpl(new Table("Custom_Workflow"));
		query.addSelectColumn(new Column("Custom_Workflow", "*"));
		query.addJoin(new Join("Custom_Workflow", "Application_Functions", new String[] { "WORKFLOW_ID" }, new String[] { "FUNCTION_ID" }, Join.INNER_JOIN));
		Criteria criteria = inFiles ? new Criteria(new Column("Custom_Workflow", "FILE_ID"), null, 1)
				: new Criteria(new Column("Custom_Workflow", "FILE_ID"), null, 0).and(new Criteria(new Column("Custom_Workflow", "SCRIPT"), null, 1));
		if (appId != null) {
			criteria = criteria.and(new Criteria(new Column("Application_Functions", "APPLICATION_ID"), appId, 0));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn("Custom_Workflow", "WORKFLOW_ID", ascending));
		return query;
	}

	private static Long latestFileId(String path) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("ZFS_Files"));
		query.addSelectColumn(new Column("ZFS_Files", "FILE_ID"));
		query.setCriteria(new Criteria(new Column("ZFS_Files", "FILE_PATH"), path, 0, true));
		query.addSortColumn(new SortColumn("ZFS_Files", "FILE_ID", false));
		query.setRange(new Range(0, 1));
		return (Long) DataAccess.get(query).getRow("ZFS_Files").get("FILE_ID");
	}
}
