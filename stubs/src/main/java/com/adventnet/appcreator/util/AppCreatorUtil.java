// Stand-in for the platform's AppCreatorUtil: the account's persistence, app ids and link names, owner, files and small helpers.
package com.adventnet.appcreator.util;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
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
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.commons.db.rdbms.ZCDataSet;
import com.zoho.commons.exception.sql.ZCLSQLException;
import com.zoho.creator.cda.CreatorDataAccess;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class AppCreatorUtil {

	/** WebApplication.STATUS of a deleted application. */
	private static final int DELETED_APP_STATUS = 3;

	/** The persistence of the current account (the stand-in keeps every account in one database). */
	public static Persistence getPersistence() {
		return new Persistence();
	}

	/** The persistence of the named user's or scope's account (a scope limits its installed packages). */
	public static Persistence getPersistence(String userNameOrScope) {
		return new Persistence(userNameOrScope);
	}

	/** The persistence for reads that need no full meta (same database). */
	public static Persistence getPersistenceLite() {
		return new Persistence();
	}

	/** The persistence for reads of cached meta tables (same database, read each time). */
	public static Persistence getCachedPer() {
		return new Persistence();
	}

	/** The current account's scope (admintools.scope.id). */
	public static Long getZohoSpaceId() {
		return StubSettings.currentScopeId();
	}

	public static ZohoCreatorBean getZohoCreatorBean() {
		return new ZohoCreatorBean(String.valueOf(getZohoSpaceId()));
	}

	public static ZohoCreatorBean getZohoCreatorBean(String scope) {
		return new ZohoCreatorBean(scope);
	}

	/** The bean of the scope for single-threaded (scheduled) work: the same bean in the stand-in. */
	public static ZohoCreatorBean getZohoCreatorBeanST(String scope) {
		return new ZohoCreatorBean(scope);
	}

	/** The ZUID of the account owner (the MyUsers row of ROLE 1). */
	public static Long getOwnerZuid() throws DataAccessException {
		Row row = DataAccess.get("MyUsers", new Criteria(new Column("MyUsers", "ROLE"), 1, 0)).getRow("MyUsers");
		if (row == null) {
			throw new DataAccessException("The account has no owner (MyUsers row of ROLE 1)");
		}
		return (Long) row.get("ZUID");
	}

	/** The MyUsers USER_ID of the user with that ZUID. */
	public static Long getCurrentUserId(Long zuid) throws DataAccessException {
		Row row = DataAccess.get("MyUsers", new Criteria(new Column("MyUsers", "ZUID"), zuid, 0)).getRow("MyUsers");
		if (row == null) {
			throw new DataAccessException("No user with zuid " + zuid);
		}
		return (Long) row.get("USER_ID");
	}

	/** The signed-in user's e-mail address. */
	public static String getLoginUserEmail() {
		return StubSettings.currentUserEmail();
	}

	/** The screen name of the space or user with that zuid. */
	public static String getScreenNameFromZuid(Long zuid) throws DataAccessException {
		return SpaceUtil.getScreenNameFromZid(zuid);
	}

	/**
	 * The zuid (as text) of the IAM user with that e-mail address, or the address itself when no user has it
	 * (an unregistered user).
	 */
	public static String getZuidFromEmail(String emailId) throws DataAccessException {
		Row row = DataAccess.get("IAM_User", new Criteria(new Column("IAM_User", "PRIMARY_EMAIL"), emailId, 0)).getRow("IAM_User");
		return row == null ? emailId : String.valueOf(row.get("ZUID"));
	}

	private static Criteria notDeleted() {
		return new Criteria(new Column("WebApplication", "STATUS"), DELETED_APP_STATUS, 1);
	}

	/** The id of the application with that link name; with throwIfMissing false, null when there is none. */
	public static Long getAppId(String appLinkName, boolean throwIfMissing) throws DataAccessException {
		Row row = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkName, 0).and(notDeleted())).getRow("WebApplication");
		if (row == null) {
			if (throwIfMissing) {
				throw new DataAccessException("No application " + appLinkName);
			}
			return null;
		}
		return (Long) row.get("APPLICATION_ID");
	}

	/** The id of the scope's application with that link name; throws when there is none. */
	public static Long getAppId(String appLinkName, String scope) throws DataAccessException {
		return getAppId(appLinkName, true);
	}

	/** Application id <-> link name for the link names, in their order; throws when one of them is no application. */
	public static BidiMap<Long, String> getAppIds(Collection<String> appLinkNames) throws DataAccessException {
		BidiMap<Long, String> appIds = new DualLinkedHashBidiMap<>();
		if (appLinkNames.isEmpty()) {
			return appIds;
		}
		DataObject dataObject = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), appLinkNames, 8).and(notDeleted()));
		Map<String, Long> byLinkName = new HashMap<>();
		Iterator<Row> rows = dataObject.getRows("WebApplication");
		while (rows.hasNext()) {
			Row row = rows.next();
			byLinkName.put(((String) row.get("LINK_NAME")).toLowerCase(), (Long) row.get("APPLICATION_ID"));
		}
		List<String> missing = new ArrayList<>();
		for (String linkName : appLinkNames) {
			Long appId = byLinkName.get(linkName.toLowerCase());
			if (appId == null) {
				missing.add(linkName);
			} else {
				appIds.put(appId, linkName);
			}
		}
		if (!missing.isEmpty()) {
			throw new DataAccessException("No applications " + missing);
		}
		return appIds;
	}

	/** The link name of the application with that id; throws when there is none. */
	public static String getAppLinkName(Long appId) throws DataAccessException {
		Row row = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0)).getRow("WebApplication");
		if (row == null) {
			throw new DataAccessException("No application with id " + appId);
		}
		return (String) row.get("LINK_NAME");
	}

	/** Application id -> link name of those of the ids that are applications. */
	public static Map<Long, String> getAppLinkNames(Set<Long> appIds) throws DataAccessException {
		Map<Long, String> linkNames = new HashMap<>();
		if (appIds.isEmpty()) {
			return linkNames;
		}
		Iterator<Row> rows = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "APPLICATION_ID"), appIds, 8)).getRows("WebApplication");
		while (rows.hasNext()) {
			Row row = rows.next();
			linkNames.put((Long) row.get("APPLICATION_ID"), (String) row.get("LINK_NAME"));
		}
		return linkNames;
	}

	/** The PAGE_IDs on the application's layout (Tab_Layout of its LAYOUT_ID), in id order. */
	public static List<Long> getPageIdsForApp(Long appId, boolean includeSystemPages) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("WebApplication"));
		query.addSelectColumn(new Column("WebApplication", "APPLICATION_ID"));
		query.addSelectColumn(new Column("Tab_Layout", "*"));
		query.addJoin(new Join("WebApplication", "Tab_Layout", new String[] { "LAYOUT_ID" }, new String[] { "LAYOUT_ID" }, 1));
		query.setCriteria(new Criteria(new Column("WebApplication", "APPLICATION_ID"), appId, 0));
		query.addSortColumn(new SortColumn("Tab_Layout", "PAGE_ID", true));
		List<Long> pageIds = new ArrayList<>();
		Iterator<Row> rows = DataAccess.get(query).getRows("Tab_Layout");
		while (rows.hasNext()) {
			pageIds.add((Long) rows.next().get("PAGE_ID"));
		}
		return pageIds;
	}

	/** Criteria on WebApplication leaving out the applications no migration touches (deleted ones). */
	public static Criteria filterAllExcludableAppsCriteria() {
		return notDeleted();
	}

	/** The number of rows of the table that meet the criteria (joins optional; countColumn null counts rows). */
	public static Long tableRowCount(String tableName, Criteria criteria, List<Join> joins, Column countColumn) throws ZCLSQLException {
		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		query.addSelectColumn(countColumn == null ? new Column(tableName, "*").count() : countColumn.count());
		if (joins != null) {
			joins.forEach(query::addJoin);
		}
		query.setCriteria(criteria);
		try (ZCDataSet dataSet = CreatorDataAccess.getDBAccess().getDataSet(query)) {
			dataSet.next();
			return ((Number) dataSet.getValue(1)).longValue();
		}
	}

	/** Whether the text holds one of the words listed in Abuse_Content_Words (case-insensitive). */
	public static boolean isAbuseContent(String text) throws DataAccessException {
		if (text == null || text.isEmpty()) {
			return false;
		}
		String lower = text.toLowerCase();
		Iterator<Row> rows = DataAccess.get("Abuse_Content_Words", null).getRows("Abuse_Content_Words");
		while (rows.hasNext()) {
			String word = ((String) rows.next().get("WORD")).toLowerCase();
			if (!word.isEmpty() && lower.contains(word)) {
				return true;
			}
		}
		return false;
	}

	/** The owner's stored file at that path; throws when there is none. */
	public static InputStream getFileAsStream(String ownerZuid, String ownerDisplayName, String filePath) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("ZFS_Files", "OWNER"), ownerZuid, 0)
				.and(new Criteria(new Column("ZFS_Files", "FILE_PATH"), filePath, 0))
				.and(new Criteria(new Column("ZFS_Files", "IS_DELETED"), false, 0));
		Row row = DataAccess.get("ZFS_Files", criteria).getRow("ZFS_Files");
		if (row == null) {
			throw new DataAccessException("No file " + filePath + " of " + ownerZuid);
		}
		return new ByteArrayInputStream((byte[]) row.get("CONTENT"));
	}

	/** Stores the stream as the owner's file at that path (replacing one there) and returns its file id. */
	public static String addEncryptedFile(String owner, InputStream inputStream, String filePath) throws IOException, DataAccessException {
		byte[] content = readStream(inputStream);
		Criteria criteria = new Criteria(new Column("ZFS_Files", "OWNER"), owner, 0)
				.and(new Criteria(new Column("ZFS_Files", "FILE_PATH"), filePath, 0));
		DataObject dataObject = DataAccess.get("ZFS_Files", criteria);
		Row row = dataObject.getRow("ZFS_Files");
		if (row == null) {
			row = new Row("ZFS_Files");
			row.set("OWNER", owner);
			row.set("FILE_PATH", filePath);
			row.set("CONTENT", content);
			row.set("IS_DELETED", false);
			dataObject.addRow(row);
		} else {
			row.set("CONTENT", content);
			row.set("IS_DELETED", false);
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
		return String.valueOf(row.get("FILE_ID"));
	}

	/** The whole stream. */
	public static byte[] readStream(InputStream inputStream) throws IOException {
		return inputStream.readAllBytes();
	}

	/** The MIME type of a file by its name, application/octet-stream when unknown. */
	public static String getMimeContenType(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type == null ? "application/octet-stream" : type;
	}

	/** The exception's message, or its class name when it has none. */
	public static String getErrorMsg(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	/** The exception's stack trace as text. */
	public static String getPrintStackTrace(Exception e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
