// Stand-in for the platform's file viewer: drops the generated preview of a file (File_Preview rows).
package com.zoho.creator.fileviewer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class FileViewerEvents {

	private static final FileViewerEvents INSTANCE = new FileViewerEvents();

	public static FileViewerEvents getInstance() {
		return INSTANCE;
	}

	/** Removes the previews generated for the file at the path. */
	public void deletePreview(String filePath) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("File_Preview", "FILE_PATH"), filePath, 0, true));
	}
}
