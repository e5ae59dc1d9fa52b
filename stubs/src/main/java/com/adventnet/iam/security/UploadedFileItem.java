// Stand-in for the platform's UploadedFileItem: a file uploaded with a request, saved to disk, with its form field name.
package com.adventnet.iam.security;

import java.io.File;

public class UploadedFileItem {

	private final String fieldName;
	private final File uploadedFile;

	public UploadedFileItem(String fieldName, File uploadedFile) {
		this.fieldName = fieldName;
		this.uploadedFile = uploadedFile;
	}

	public String getFieldName() {
		return fieldName;
	}

	public File getUploadedFile() {
		return uploadedFile;
	}
}
