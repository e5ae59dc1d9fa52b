// Stand-in for the platform's Deployment_App_Version entity bean: one Deployment_App_Version row, an app version in a deployment package.
package com.zoho.creator.entitymodel.appcreator;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.Row;
import com.zoho.creator.entitymodel.EntityBean;

public class Deployment_App_Version extends EntityBean {

	public Deployment_App_Version(Row row) {
		super(row);
	}

	/** Joins the version's Deployment_Package row (DEPLOYMENT_PACKAGE_ID) to Deployment_App_Version. */
	public static Join getReversedDeploymentPackageIdJoin(int joinType) {
		return new Join("Deployment_App_Version", "Deployment_Package", new String[] { "DEPLOYMENT_PACKAGE_ID" }, new String[] { "DEPLOYMENT_PACKAGE_ID" }, joinType);
	}

	/** Joins the version's WebApplication row (APPLICATION_ID) to Deployment_App_Version. */
	public static Join getReversedApplicationIdJoin(int joinType) {
		return new Join("Deployment_App_Version", "WebApplication", new String[] { "APPLICATION_ID" }, new String[] { "APPLICATION_ID" }, joinType);
	}
}
