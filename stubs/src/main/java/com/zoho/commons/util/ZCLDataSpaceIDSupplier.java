// Stand-in for the platform's dataspace id supplier: the current dataspace comes from the setting admintools.zcl.dataspace.id.
package com.zoho.commons.util;

import com.zoho.appcreator.stubs.StubSettings;

public class ZCLDataSpaceIDSupplier {

	private static final ZCLDataSpaceIDSupplier INSTANCE = new ZCLDataSpaceIDSupplier();

	public static ZCLDataSpaceIDSupplier getInstance() {
		return INSTANCE;
	}

	public long getZCLDataspaceID() {
		return StubSettings.getLong("admintools.zcl.dataspace.id", 1L);
	}
}
