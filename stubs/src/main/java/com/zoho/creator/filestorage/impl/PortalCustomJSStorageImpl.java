// Stand-in for the platform's PortalCustomJSStorageImpl: keeps an application's portal scripts in the file store (CreatorFileAPI).
package com.zoho.creator.filestorage.impl;

import com.zoho.commons.file.ex.FileAccessException;
import com.zoho.creator.edit.util.ClientPortalUtil;
import com.zoho.creator.file.CreatorFileAPI;
import com.zoho.creator.filestorage.PortalCustomJSStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PortalCustomJSStorageImpl implements PortalCustomJSStorage {

	private final Long applicationId;

	private PortalCustomJSStorageImpl(Long applicationId) {
		this.applicationId = applicationId;
	}

	public static PortalCustomJSStorage newInstance(Long applicationId) {
		return new PortalCustomJSStorageImpl(applicationId);
	}

	@Override
	public InputStream getPortalCustomJS(ClientPortalUtil.LIVE_PAGE_ACTION action) throws FileAccessException {
		try {
			return CreatorFileAPI.getInstance().getFile(path(action));
		} catch (Exception e) {
			throw new FileAccessException("Custom JS of " + action.getValue() + " could not be read: " + e.getMessage(), e);
		}
	}

	@Override
	public OutputStream storePortalCustomJS(ClientPortalUtil.LIVE_PAGE_ACTION action) throws FileAccessException {
		String path = path(action);
		return new ByteArrayOutputStream() {

			private boolean stored;

			@Override
			public void close() throws IOException {
				if (stored) {
					return;
				}
				stored = true;
				try {
					CreatorFileAPI.getInstance().addFile(path, new ByteArrayInputStream(toByteArray()));
				} catch (Exception e) {
					throw new IOException("Custom JS of " + action.getValue() + " could not be stored: " + e.getMessage(), e);
				}
			}
		};
	}

	@Override
	public void deletePortalCustomJS(ClientPortalUtil.LIVE_PAGE_ACTION action) throws FileAccessException {
		boolean deleted;
		try {
			deleted = CreatorFileAPI.getInstance().deleteFile(path(action));
		} catch (Exception e) {
			throw new FileAccessException("Custom JS of " + action.getValue() + " could not be deleted: " + e.getMessage(), e);
		}
		if (!deleted) {
			throw new FileAccessException("No custom JS stored for " + action.getValue());
		}
	}

	private String path(ClientPortalUtil.LIVE_PAGE_ACTION action) {
		return "/portal/" + applicationId + "/customjs/" + action.getValue() + ".js";
	}
}
