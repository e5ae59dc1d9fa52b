// Stand-in for the platform's PublishStatusResponseUtil: where a production app's app in an environment stands.
package com.zoho.creator.packages.v2.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PublishStatusResponseUtil {

	/**
	 * {"applinkname", "environment", "appId", "appStatus" (App_Environment STATUS name), "progress" (its
	 * Installation_App_Progress STATUS name, when there is one), "lockStatus" (of the environment), "lastPackage"
	 * {"pkgId", "name", "installedTime"} (the last package with a version of the app installed there, when there is one)}.
	 */
	public static JSONObject getPublishStatusResponse(String prodAppLinkName, String environmentLinkName) throws Exception {
		Environment environment = new EnvironmentsMeta().getEnvironmentwithEnvironmentLinkName(environmentLinkName);
		Row prodApp = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), prodAppLinkName, 0)).getFirstRow("WebApplication");
		List<Long> appIds = EnvironmentUtil.getEnvironmentAppIDsForEnvironment(List.of(prodApp.getLong("APPLICATION_ID")), environment);
		if (appIds.isEmpty()) {
			throw new IllegalArgumentException("Application " + prodAppLinkName + " has no app in environment " + environmentLinkName);
		}
		Long appId = appIds.get(0);
		JSONObject status = new JSONObject().put("applinkname", prodAppLinkName).put("environment", environmentLinkName).put("appId", appId);
		Row appEnvironment = EnvironmentUtil.getAppEnvironmentDataObject(List.of(appId)).getFirstRow("App_Environment");
		for (EnvironmentUtil.AppEnvStatus appEnvStatus : EnvironmentUtil.AppEnvStatus.values()) {
			if (appEnvStatus.getIntValue() == appEnvironment.getInt("STATUS")) {
				status.put("appStatus", appEnvStatus.name());
			}
		}
		Row progress = EnvironmentUtil.getInstallationAppProgressDataObject(List.of(appId)).getRow("Installation_App_Progress");
		if (progress != null) {
			status.put("progress", environment.isDevelopmentEnvironment() ? EnvironmentUtil.DevAppStatus.getDevAppStatus(progress.getInt("STATUS")).name()
					: EnvironmentUtil.ProgressInfo.getProgressInfo(progress.getInt("STATUS")).name());
		}
		status.put("lockStatus", EnvironmentLockAPI.getInstance(null, null, environment).getLockStatus().name());
		Row last = null;
		Long lastInstalled = null;
		Iterator<Row> installed = DataAccess.get("Installed_Package", new Criteria(new Column("Installed_Package", "ENVIRONMENT_ID"), environment.getEnvironmnetID(), 0)).getRows("Installed_Package");
		while (installed.hasNext()) {
			Row row = installed.next();
			Long prodAppId = prodApp.getLong("APPLICATION_ID");
			Iterator<Row> versions = DataAccess.get("Deployment_App_Version", new Criteria(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"), row.get("DEPLOYMENT_PACKAGE_ID"), 0))
					.getRows("Deployment_App_Version");
			while (versions.hasNext()) {
				Long versionAppId = versions.next().getLong("APPLICATION_ID");
				if (EnvironmentUtil.isEnvironmentEnabledForApp(versionAppId) && prodAppId.equals(EnvironmentUtil.getBaseAppID(versionAppId))
						&& (lastInstalled == null || row.getLong("CREATED_DATETIME") >= lastInstalled)) {
					last = row;
					lastInstalled = row.getLong("CREATED_DATETIME");
				}
			}
		}
		if (last != null) {
			Row deploymentPackage = DataAccess.get("Deployment_Package", new Criteria(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"), last.get("DEPLOYMENT_PACKAGE_ID"), 0))
					.getFirstRow("Deployment_Package");
			status.put("lastPackage", new JSONObject().put("pkgId", deploymentPackage.getLong("DEPLOYMENT_PACKAGE_ID")).put("name", deploymentPackage.getString("NAME"))
					.put("installedTime", lastInstalled));
		}
		return status;
	}
}
