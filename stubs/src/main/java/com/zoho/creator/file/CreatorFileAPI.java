// Stand-in for the platform's file store API: files by path with numbered versions, their contents kept as ZFS_Files rows.
package com.zoho.creator.file;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.StubSettings;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreatorFileAPI {

	private static final CreatorFileAPI INSTANCE = new CreatorFileAPI();

	public static CreatorFileAPI getInstance() {
		return INSTANCE;
	}

	/**
	 * Stores the stream's bytes as the next version of the file at the path (version 1.0 for a new file), owned by
	 * the current scope.
	 */
	public boolean addFile(String filePath, InputStream inputStream) throws DataAccessException, IOException {
		byte[] content;
		try (InputStream in = inputStream) {
			content = in.readAllBytes();
		}
		Row latest = latestVersion(filePath);
		Row version = new Row("ZFS_Files");
		version.set("OWNER", latest == null ? String.valueOf(StubSettings.currentScopeId()) : latest.get("OWNER"));
		version.set("FILE_PATH", filePath);
		version.set("CONTENT", content);
		version.set("IS_DELETED", false);
		version.set("VERSION", latest == null ? 1.0 : ((Number) latest.get("VERSION")).doubleValue() + 1);
		version.set("CREATED_TIME", System.currentTimeMillis());
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(version);
		DataAccess.update(dataObject);
		return true;
	}

	/** The content of the latest version of the file at the path; FileNotFoundException when there is none. */
	public InputStream getFile(String filePath) throws DataAccessException, IOException {
		Row latest = latestVersion(filePath);
		if (latest == null) {
			throw new FileNotFoundException("No file at " + filePath);
		}
		return new ByteArrayInputStream(bytes(latest.get("CONTENT")));
	}

	/** Removes every version of the file at the path; returns whether there was one. */
	public boolean deleteFile(String filePath) throws DataAccessException {
		return DataAccess.delete(pathCriteria(filePath)) > 0;
	}

	/** The versions of the file that this id (of any of its versions) names, latest first; empty when there is none. */
	public List<FileVersionInfo> getAllFileVersions(Long fileId) throws DataAccessException {
		List<FileVersionInfo> versions = new ArrayList<>();
		Row file = DataAccess.get("ZFS_Files", new Criteria(new Column("ZFS_Files", "FILE_ID"), fileId, 0)).getRow("ZFS_Files");
		if (file == null) {
			return versions;
		}
		SelectQuery query = new SelectQueryImpl(new Table("ZFS_Files"));
		query.addSelectColumn(new Column("ZFS_Files", "FILE_ID"));
		query.addSelectColumn(new Column("ZFS_Files", "VERSION"));
		query.setCriteria(pathCriteria((String) file.get("FILE_PATH")).and(new Criteria(new Column("ZFS_Files", "OWNER"), file.get("OWNER"), 0)));
		query.addSortColumn(new SortColumn("ZFS_Files", "VERSION", false));
		Iterator<Row> rows = DataAccess.get(query).getRows("ZFS_Files");
		while (rows.hasNext()) {
			versions.add(new FileVersionInfo(((Number) rows.next().get("VERSION")).doubleValue()));
		}
		return versions;
	}

	private static Row latestVersion(String filePath) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("ZFS_Files"));
		query.addSelectColumn(new Column("ZFS_Files", "*"));
		query.setCriteria(pathCriteria(filePath));
		query.addSortColumn(new SortColumn("ZFS_Files", "VERSION", false));
		query.addSortColumn(new SortColumn("ZFS_Files", "FILE_ID", false));
		query.setRange(new Range(0, 1));
		return DataAccess.get(query).getRow("ZFS_Files");
	}

	/** The stored bytes of a CONTENT value. */
	static byte[] bytes(Object content) throws DataAccessException {
		try {
			return content instanceof Blob ? ((Blob) content).getBytes(1, (int) ((Blob) content).length()) : (byte[]) content;
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** The present (not deleted) versions of the file at the path. */
	private static Criteria pathCriteria(String filePath) {
		return new Criteria(new Column("ZFS_Files", "FILE_PATH"), filePath, 0, true).and(new Criteria(new Column("ZFS_Files", "IS_DELETED"), false, 0));
	}
}
