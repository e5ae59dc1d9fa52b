// Stand-in for the platform's AppVersionUtil: the content of an app version's file.
package com.zoho.creator.packages.v2.util;

import com.zoho.creator.file.CreatorFileAPI;

import java.io.InputStream;

public class AppVersionUtil {

	/** The bytes of the version file at the path, as stored. */
	public static byte[] getVersionFileContentForAdminTool(String filePath) throws Exception {
		try (InputStream file = CreatorFileAPI.getInstance().getFile(filePath)) {
			return file.readAllBytes();
		}
	}
}
