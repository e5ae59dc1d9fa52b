// Stand-in for the platform's ADLMFileStorageUtil: an app version's file, a ZIP of JSON files kept in the file store.
package com.zoho.creator.packages.v2.util;

import com.zoho.creator.file.CreatorFileAPI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class ADLMFileStorageUtil {

	/** The files of an app's versions, by their path pattern. */
	public enum VersionFileNames {
		/** A version of a development app: arguments development app id, version number. */
		PKG_MASTER_FILE("adlm/%s/versions/%s/package.zip");

		private final String pattern;

		VersionFileNames(String pattern) {
			this.pattern = pattern;
		}

		public String getFileName(Object[] args) {
			return String.format(pattern, args);
		}
	}

	/** The JSON files of those names in the version file at the path; names the ZIP does not hold are left out. */
	public static HashMap<String, Object> fetchVersionFileContentFromZFS(String filePath, String[] fileNames) throws Exception {
		List<String> wanted = Arrays.asList(fileNames);
		HashMap<String, Object> contents = new HashMap<>();
		try (InputStream file = CreatorFileAPI.getInstance().getFile(filePath); ZipInputStream zip = new ZipInputStream(file)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (wanted.contains(entry.getName())) {
					contents.put(entry.getName(), new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8)));
				}
			}
		}
		return contents;
	}

	/** Stores the JSON files, by name, as the version file at the path. */
	public static void storeVersionFile(String filePath, Map<String, JSONObject> files) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, JSONObject> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getValue().toString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		CreatorFileAPI.getInstance().addFile(filePath, new ByteArrayInputStream(bytes.toByteArray()));
	}
}
