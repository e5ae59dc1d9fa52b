// Stand-in for the platform's PortalCustomJSStorage: the custom JavaScript a portal runs on each live page action.
package com.zoho.creator.filestorage;

import com.zoho.commons.file.ex.FileAccessException;
import com.zoho.creator.edit.util.ClientPortalUtil;

import java.io.InputStream;
import java.io.OutputStream;

public interface PortalCustomJSStorage {

	/** The stored script of the action; FileAccessException when none is stored. */
	InputStream getPortalCustomJS(ClientPortalUtil.LIVE_PAGE_ACTION action) throws FileAccessException;

	/** A stream for the action's new script; the script is stored when the stream is closed. */
	OutputStream storePortalCustomJS(ClientPortalUtil.LIVE_PAGE_ACTION action) throws FileAccessException;

	/** Removes the action's script; FileAccessException when none is stored. */
	void deletePortalCustomJS(ClientPortalUtil.LIVE_PAGE_ACTION action) throws FileAccessException;
}
