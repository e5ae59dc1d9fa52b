// Stand-in for the platform's file store (ZFS) API: restores deleted files, kept as ZFS_Files rows.
package com.zoho.zfs;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;

public class ZFileAPI {

	private static final ZFileAPI INSTANCE = new ZFileAPI();

	public static ZFileAPI getInstance() {
		return INSTANCE;
	}

	public boolean restoreFile(String owner, long fileId, boolean restoreVersions) throws Exception {
		return restoreFile(owner, String.valueOf(fileId), restoreVersions);
	}

	/** Marks the owner's deleted file as present again; throws when the owner has no such file. */
	public boolean restoreFile(String owner, String fileId, boolean restoreVersions) throws Exception {
		UpdateQuery query = new UpdateQueryImpl("ZFS_Files");
		query.setUpdateColumn("IS_DELETED", false);
		query.setCriteria(new Criteria(new Column("ZFS_Files", "OWNER"), owner, 0)
				.and(new Criteria(new Column("ZFS_Files", "FILE_ID"), fileId, 0)));
		if (DataAccess.update(query) == 0) {
			throw new Exception("No file " + fileId + " of owner " + owner);
		}
		return true;
	}
}
