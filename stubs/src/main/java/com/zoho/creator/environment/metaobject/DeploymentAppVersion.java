// Stand-in for the platform's DeploymentAppVersion: one app version of a deployment package (a Deployment_App_Version row).
package com.zoho.creator.environment.metaobject;

import com.adventnet.persistence.Row;

public class DeploymentAppVersion {

	private final Row row;

	public DeploymentAppVersion(Row row) {
		this.row = row;
	}

	public Long getApplicationId() {
		return row.getLong("APPLICATION_ID");
	}

	/** The version number, e.g. "3". */
	public String getVersion() {
		return row.getString("VERSION_NO");
	}

	/** Where the version's file is stored. */
	public String getFilePath() {
		return row.getString("ZFS_FILE_PATH");
	}
}
