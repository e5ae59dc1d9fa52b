// Stand-in for the platform's PreValidatorAction: checks deployment packages against production before they are installed.
package com.zoho.creator.packages.v2.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.packages.v2.util.ADLMFileStorageUtil;
import com.zoho.creator.packages.v2.util.PackageConstants;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreValidatorAction {

	public static PreValidatorAction getInstance() {
		return new PreValidatorAction();
	}

	/**
	 * Looks for components the packages add (status added in their version files) whose link name a different component
	 * of the same type already has in the production app. With such duplicates: {"noduplicates": [{"pkgId",
	 * "applinkname", "key", "linkname"}]}, and the packages must not be installed; else {"status": "success",
	 * "packages": [ids]}.
	 */
	public JSONObject installPreValidationAction(List<Long> deploymentPackageIds) throws Exception {
		Environment production = new EnvironmentsMeta().getProductionEnvironment();
		JSONArray duplicates = new JSONArray();
		for (Long packageId : deploymentPackageIds) {
			Iterator<Row> versions = DataAccess.get("Deployment_App_Version", new Criteria(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"), packageId, 0))
					.getRows("Deployment_App_Version");
			while (versions.hasNext()) {
				Row version = versions.next();
				Long prodAppId = EnvironmentUtil.getBaseAppID(version.getLong("APPLICATION_ID"));
				List<Long> productionAppIds = EnvironmentUtil.getEnvironmentAppIDsForEnvironment(List.of(prodAppId), production);
				Long productionAppId = productionAppIds.isEmpty() ? prodAppId : productionAppIds.get(0);
				JSONObject summary = (JSONObject) ADLMFileStorageUtil.fetchVersionFileContentFromZFS(version.getString("ZFS_FILE_PATH"), new String[] { "Summary_File_Changeset" })
						.get("Summary_File_Changeset");
				JSONObject patchData = summary == null ? null : summary.optJSONObject("patchData");
				if (patchData == null) {
					continue;
				}
				for (String key : patchData.keySet()) {
					JSONObject patch = patchData.getJSONObject(key);
					PackageConstants.CreatorComponentType type = PackageConstants.CreatorComponentType.fromValue(patch.getInt("type"));
					if (!PackageConstants.PatchStatus.ADDED.getStringValue().equals(patch.optString("status")) || !patch.has("linkname") || type.getFormIdColumn() != null) {
						continue;
					}
					Criteria sameName = new Criteria(new Column(type.getTableName(), "APPLICATION_ID"), productionAppId, 0)
							.and(new Criteria(new Column(type.getTableName(), type.getLinkNameColumn()), patch.getString("linkname"), 0))
							.and(new Criteria(new Column(type.getTableName(), type.getIdColumn()), patch.getLong("id"), 1));
					if (!DataAccess.get(type.getTableName(), sameName).isEmpty()) {
						duplicates.put(new JSONObject().put("pkgId", packageId).put("applinkname", SandboxAction.prodLinkName(prodAppId)).put("key", key)
								.put("linkname", patch.getString("linkname")));
					}
				}
			}
		}
		if (duplicates.length() > 0) {
			return new JSONObject().put("noduplicates", duplicates);
		}
		return new JSONObject().put("status", "success").put("packages", new JSONArray(deploymentPackageIds));
	}
}
