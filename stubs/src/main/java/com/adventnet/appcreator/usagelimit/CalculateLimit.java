// Stand-in for the platform's CalculateLimit: recounts an account's file usage from its fields and stored files.
package com.adventnet.appcreator.usagelimit;

import com.adventnet.appcreator.util.AppCreatorUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.zoho.commons.exception.sql.ZCLSQLException;

import java.util.HashMap;
import java.util.Map;

public class CalculateLimit {

	/** Form_Component.COMPONENT_TYPE of file upload and image fields. */
	private static final int FILE_UPLOAD_FIELD = 18;
	private static final int IMAGE_FIELD = 20;

	private static final CalculateLimit INSTANCE = new CalculateLimit();

	public static CalculateLimit getInstance() {
		return INSTANCE;
	}

	/**
	 * "file_upload_field" and "image_field": the numbers of such fields; "calculated_count": the files the scope has
	 * stored and not deleted.
	 */
	public Map<String, Long> getFileCount(String scopeId) throws ZCLSQLException {
		Map<String, Long> counts = new HashMap<>();
		counts.put("file_upload_field", AppCreatorUtil.tableRowCount("Form_Component", new Criteria(new Column("Form_Component", "COMPONENT_TYPE"), FILE_UPLOAD_FIELD, 0), null, null));
		counts.put("image_field", AppCreatorUtil.tableRowCount("Form_Component", new Criteria(new Column("Form_Component", "COMPONENT_TYPE"), IMAGE_FIELD, 0), null, null));
		counts.put("calculated_count", AppCreatorUtil.tableRowCount("ZFS_Files", new Criteria(new Column("ZFS_Files", "OWNER"), scopeId, 0)
				.and(new Criteria(new Column("ZFS_Files", "IS_DELETED"), false, 0)), null, null));
		return counts;
	}
}
