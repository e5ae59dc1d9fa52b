// Stand-in for the platform's ADLMPublishUtil: publishes development apps' changes as a deployment package and installs packages.
package com.zoho.creator.packages.v2.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.appcreator.stubs.StubSettings;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.packages.v2.action.SandboxAction;
import com.zoho.creator.packages.v2.patchObjects.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADLMPublishUtil {

	/** The task class of the environment-creation and data-migration jobs. */
	public static final String ADLM_TASK_CLASS = "com.zoho.creator.packages.v2.installation.schedule.ADLMScheduleTask";

	/** The job that creates the stage app of the development app. */
	public static ScheduleData getStageCreationScheduleData(String devAppLinkName, int txnTimeoutSecs) throws DataAccessException {
		Row devApp = DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "LINK_NAME"), devAppLinkName, 0)).getFirstRow("WebApplication");
		Long prodAppId = EnvironmentUtil.getBaseAppID(devApp.getLong("APPLICATION_ID"));
		EnvironmentsMeta environments = new EnvironmentsMeta();
		Environment stage = environments.getDeployableEnvironment();
		List<Long> stageAppIds = EnvironmentUtil.getEnvironmentAppIDsForEnvironment(List.of(prodAppId), stage);
		if (stageAppIds.isEmpty()) {
			throw new DataAccessException("Application " + devAppLinkName + " has no app in environment " + stage.getLinkName());
		}
		return new ScheduleData("StageCreation_" + devAppLinkName, ADLM_TASK_CLASS, stageAppIds.get(0), txnTimeoutSecs, EnvironmentUtil.ProgressInfo.SCHEDULED.getValue())
				.addInput("SOURCE_APPID", devApp.getLong("APPLICATION_ID")).addInput("ENVIRONMENT", stage.getLinkName());
	}

	/**
	 * Whether scheduled publishes may run on the server: the servers of the setting admintools.adlm.schedule.servers
	 * (comma separated), or any server when it is not set.
	 */
	public static boolean validateForSchedule(String serverName) {
		String servers = StubSettings.get("admintools.adlm.schedule.servers", "");
		return servers.trim().isEmpty() || Arrays.asList(servers.split("\\s*,\\s*")).contains(serverName);
	}

	/**
	 * Publishes the selected changes of each app of packageDetails {"title", "description", "appversions":
	 * [{"applinkname", "patchlist": [keys]}]} as a new deployment package: each development app gets its next version
	 * (a version file and a Deployment_App_Version row), its changes are published (Published_Component) and no longer
	 * pending; the package is installed in the environment development deploys to, whose lock and the apps' edit mode
	 * are released, and the mail list is told.
	 */
	public static boolean sandboxPublish(JSONObject packageDetails, String scopeId, Long zuid, HttpServletRequest request, Set<String> mailList) throws Exception {
		Environment environment = new EnvironmentsMeta().getDeployableEnvironment();
		long now = System.currentTimeMillis();
		Row deploymentPackage = new Row("Deployment_Package");
		deploymentPackage.set("NAME", packageDetails.getString("title"));
		deploymentPackage.set("DESCRIPTION", packageDetails.optString("description", null));
		deploymentPackage.set("CREATED_BY", zuid);
		deploymentPackage.set("CREATED_DATETIME", now);
		DataObject packageObject = DataAccess.constructDataObject();
		packageObject.addRow(deploymentPackage);
		DataAccess.update(packageObject);
		Long packageId = deploymentPackage.getLong("DEPLOYMENT_PACKAGE_ID");
		List<Long> devAppIds = new ArrayList<>();
		JSONArray appVersions = packageDetails.getJSONArray("appversions");
		for (int i = 0; i < appVersions.length(); i++) {
			JSONObject appVersion = appVersions.getJSONObject(i);
			Long devAppId = EnvironmentUtil.getDevAppIdFromProdAppLinkName(appVersion.getString("applinkname"));
			devAppIds.add(devAppId);
			Map<String, Patch> patches = SandboxAction.selectedPatches(devAppId, appVersion.optJSONArray("patchlist"));
			publishAppVersion(packageId, devAppId, patches, now);
		}
		installPackage(packageId, environment, zuid);
		EnvironmentLockAPI.blindlyUnlockEnvironment(Long.valueOf(scopeId), environment.getEnvironmnetID());
		EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), devAppIds, false, null);
		CallRecorder.record("Mail", "sendPublishMail", new TreeSet<>(mailList), packageDetails.getString("title"), packageId, environment.getLinkName());
		return true;
	}

	/**
	 * Installs the deployment packages, oldest first, in the environment if PackageUtil.validation passes them (else
	 * nothing is installed and false comes back); the environment's lock is released and the mail list told either way.
	 */
	public static boolean sandboxInstall(List<Long> deploymentPackageIds, Environment environment, Long scopeId, Long zuid, HttpServletRequest request, Set<String> mailList) throws Exception {
		JSONObject validation = PackageUtil.validation(deploymentPackageIds, environment.getEnvironmnetID());
		boolean valid = "success".equals(validation.getString("status"));
		if (valid) {
			SelectQuery query = new SelectQueryImpl(new Table("Deployment_Package"));
			query.addSelectColumn(new Column("Deployment_Package", "*"));
			query.setCriteria(new Criteria(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"), new ArrayList<>(deploymentPackageIds), 8));
			query.addSortColumn(new SortColumn(new Column("Deployment_Package", "CREATED_DATETIME"), true));
			query.addSortColumn(new SortColumn(new Column("Deployment_Package", "DEPLOYMENT_PACKAGE_ID"), true));
			Iterator<Row> packages = DataAccess.get(query).getRows("Deployment_Package");
			while (packages.hasNext()) {
				installPackage(packages.next().getLong("DEPLOYMENT_PACKAGE_ID"), environment, zuid);
			}
		}
		EnvironmentLockAPI.blindlyUnlockEnvironment(scopeId, environment.getEnvironmnetID());
		CallRecorder.record("Mail", "sendInstallMail", new TreeSet<>(mailList), deploymentPackageIds, environment.getLinkName(), valid ? "success" : "failure");
		return valid;
	}

	/** Records the package as installed in the environment, and its apps' apps there as set up (App_Environment ACTIVE). */
	public static void installPackage(Long deploymentPackageId, Environment environment, Long zuid) throws DataAccessException {
		Row installed = new Row("Installed_Package");
		installed.set("DEPLOYMENT_PACKAGE_ID", deploymentPackageId);
		installed.set("ENVIRONMENT_ID", environment.getEnvironmnetID());
		installed.set("CREATED_BY", zuid);
		installed.set("CREATED_DATETIME", System.currentTimeMillis());
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(installed);
		DataAccess.update(dataObject);
		List<Long> prodAppIds = new ArrayList<>();
		Iterator<Row> versions = DataAccess.get("Deployment_App_Version", new Criteria(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"), deploymentPackageId, 0))
				.getRows("Deployment_App_Version");
		while (versions.hasNext()) {
			prodAppIds.add(EnvironmentUtil.getBaseAppID(versions.next().getLong("APPLICATION_ID")));
		}
		List<Long> envAppIds = EnvironmentUtil.getEnvironmentAppIDsForEnvironment(prodAppIds, environment);
		if (!envAppIds.isEmpty()) {
			UpdateQuery status = new UpdateQueryImpl("App_Environment");
			status.setUpdateColumn("STATUS", EnvironmentUtil.AppEnvStatus.ACTIVE.getIntValue());
			status.setCriteria(new Criteria(new Column("App_Environment", "APPLICATION_ID"), envAppIds, 8));
			DataAccess.update(status);
		}
	}

	/** The development app's next version in the package: its version file and row; its patches are published. */
	private static void publishAppVersion(Long packageId, Long devAppId, Map<String, Patch> patches, long now) throws Exception {
		int versionNo = 1;
		Iterator<Row> versions = DataAccess.get("Deployment_App_Version", new Criteria(new Column("Deployment_App_Version", "APPLICATION_ID"), devAppId, 0)).getRows("Deployment_App_Version");
		while (versions.hasNext()) {
			versionNo = Math.max(versionNo, Integer.parseInt(versions.next().getString("VERSION_NO")) + 1);
		}
		JSONObject patchData = new JSONObject();
		Map<String, JSONObject> files = new LinkedHashMap<>();
		for (Patch patch : patches.values()) {
			JSONObject patchJson = SandboxAction.patchJson(patch);
			patchData.put(patch.getKey(), patchJson);
			if (patch.getCreatorComponentType().isHeavy()) {
				files.put(String.format("Diff_File_%d_%d", patch.getCreatorComponentType().getValue(), patch.getComponentId()), patchJson);
			} else {
				files.computeIfAbsent(String.format("Diff_File_Group_%d", patch.getCreatorComponentType().getValue()), name -> new JSONObject())
						.put(String.valueOf(patch.getComponentId()), patchJson);
			}
		}
		files.put("Summary_File_Changeset", new JSONObject().put("version", String.valueOf(versionNo)).put("patchData", patchData));
		String filePath = ADLMFileStorageUtil.VersionFileNames.PKG_MASTER_FILE.getFileName(new Object[] { devAppId, versionNo });
		ADLMFileStorageUtil.storeVersionFile(filePath, files);
		DataObject dataObject = DataAccess.constructDataObject();
		Row version = new Row("Deployment_App_Version");
		version.set("DEPLOYMENT_PACKAGE_ID", packageId);
		version.set("APPLICATION_ID", devAppId);
		version.set("VERSION_NO", String.valueOf(versionNo));
		version.set("ZFS_FILE_PATH", filePath);
		dataObject.addRow(version);
		for (Patch patch : patches.values()) {
			if (patch.getStatus() != PackageConstants.PatchStatus.DELETED) {
				JSONObject patchJson = patchData.getJSONObject(patch.getKey());
				Row published = new Row("Published_Component");
				published.set("APPLICATION_ID", devAppId);
				published.set("COMPONENT_ID", patch.getComponentId());
				published.set("COMPONENT_TYPE", patch.getCreatorComponentType().getValue());
				published.set("SUB_TYPE", patch.getCreatorComponentType() == PackageConstants.CreatorComponentType.REPORT ? reportSubType(patch.getComponentId()) : 0);
				published.set("DISPLAY_NAME", patchJson.optString("dispname", null));
				published.set("LINK_NAME", patchJson.optString("linkname", null));
				published.set("PUBLISHED_TIME", now);
				dataObject.addRow(published);
			}
		}
		for (Patch patch : patches.values()) {
			Criteria component = new Criteria(new Column("Published_Component", "APPLICATION_ID"), devAppId, 0)
					.and(new Criteria(new Column("Published_Component", "COMPONENT_TYPE"), patch.getCreatorComponentType().getValue(), 0))
					.and(new Criteria(new Column("Published_Component", "COMPONENT_ID"), patch.getComponentId(), 0));
			DataAccess.delete(component);
			DataAccess.delete(new Criteria(new Column("Component_Change", "APPLICATION_ID"), devAppId, 0)
					.and(new Criteria(new Column("Component_Change", "COMPONENT_TYPE"), patch.getCreatorComponentType().getValue(), 0))
					.and(new Criteria(new Column("Component_Change", "COMPONENT_ID"), patch.getComponentId(), 0)));
		}
		DataAccess.update(dataObject);
	}

	/** The report's sub type (PackageConstants.ReportSubTypes) named by its view's REPORT_TYPE; a view of another or no type counts as a list. */
	private static int reportSubType(Long viewId) throws DataAccessException {
		Row view = DataAccess.get("AppCreator_Views", new Criteria(new Column("AppCreator_Views", "VIEW_ID"), viewId, 0)).getRow("AppCreator_Views");
		for (PackageConstants.ReportSubTypes subType : PackageConstants.ReportSubTypes.values()) {
			if (view != null && subType.getStringValue().equalsIgnoreCase(view.getString("REPORT_TYPE"))) {
				return subType.getValue();
			}
		}
		return PackageConstants.ReportSubTypes.LIST.getValue();
	}
}
