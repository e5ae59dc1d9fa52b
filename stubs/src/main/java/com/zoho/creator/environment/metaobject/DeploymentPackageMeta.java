// Stand-in for the platform's DeploymentPackageMeta: a deployment package and its app versions.
package com.zoho.creator.environment.metaobject;

import java.util.LinkedHashMap;

public interface DeploymentPackageMeta {

	String getName();

	/** Each app of the package with its version in it. */
	LinkedHashMap<Long, DeploymentAppVersion> getVersionsMap();
}
