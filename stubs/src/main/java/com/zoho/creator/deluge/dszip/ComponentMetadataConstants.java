// Stand-in for the platform's ComponentMetadataConstants: the change status of a component in a script's metadata.
package com.zoho.creator.deluge.dszip;

public class ComponentMetadataConstants {

	public enum ComponentStatus {

		ADDED,
		MODIFIED;

		public String getStringValue() {
			return name();
		}
	}
}
