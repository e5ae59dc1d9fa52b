// Stand-in for the platform's v2 PackageUtil: deployment packages (what can be installed where, their history) and component dependency trees.
package com.zoho.creator.packages.v2.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.environment.metaobject.Environment;
import com.zoho.creator.environment.metaobject.EnvironmentsMeta;
import com.zoho.creator.packages.v2.action.SandboxAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageUtil {

	/** A component in a dependency tree: its key ("type#id") and the components it uses. */
	public static class componentNode {

		private final String key;
		private final List<componentNode> children = new ArrayList<>();

		public componentNode(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		public List<componentNode> getChildren() {
			return children;
		}

		/**
		 * The tree as text, one component a line, indented by depth: "link name (key)" with " [app]" for a component of
		 * another app.
		 */
		public String toString(org.json.simple.JSONObject allComponentDetails, org.json.simple.JSONObject patchList, org.json.simple.JSONObject appNameMap) {
			StringBuilder text = new StringBuilder();
			append(text, 0, patchList, appNameMap);
			return text.toString();
		}

		private void append(StringBuilder text, int depth, org.json.simple.JSONObject patchList, org.json.simple.JSONObject appNameMap) {
			text.append("  ".repeat(depth)).append(patchList.containsKey(key) ? patchList.get(key) : key).append(" (").append(key).append(')');
			if (appNameMap.containsKey(key)) {
				text.append(" [").append(appNameMap.get(key)).append(']');
			}
			text.append('\n');
			for (componentNode child : children) {
				child.append(text, depth + 1, patchList, appNameMap);
			}
		}

		@Override
		public String toString() {
			return key + children;
		}
	}

	/**
	 * Adds to the node the components it uses (from the dependency map), and theirs below them. A component already
	 * visited, the root, and (below the first level) a first-level dependency are added without their own children.
	 */
	public static void getDependencies(componentNode node, HashMap<String, List<String>> dependencyMap, ArrayList<String> visitedList, List<String> firstLevelDependencies,
			componentNode root) {
		visitedList.add(node.getKey());
		for (String dependency : dependencyMap.getOrDefault(node.getKey(), List.of())) {
			componentNode child = new componentNode(dependency);
			node.getChildren().add(child);
			boolean expandedElsewhere = node != root && firstLevelDependencies != null && firstLevelDependencies.contains(dependency);
			if (!visitedList.contains(dependency) && !dependency.equals(root.getKey()) && !expandedElsewhere) {
				getDependencies(child, dependencyMap, visitedList, firstLevelDependencies, root);
			}
		}
	}

	/** The tree as JSON: {"id", "linkname", "firstLevel", "children": [...]}; names from the components' details. */
	public static String convertNodeToJson(componentNode node, org.json.simple.JSONObject allComponentDetails, List<String> firstLevelDependencies) {
		return nodeJson(node, allComponentDetails, firstLevelDependencies).toString();
	}

	private static JSONObject nodeJson(componentNode node, org.json.simple.JSONObject allComponentDetails, List<String> firstLevelDependencies) {
		JSONObject json = new JSONObject();
		json.put("id", node.getKey());
		Object details = allComponentDetails.get(node.getKey());
		if (details instanceof Map) {
			json.put("linkname", ((Map<?, ?>) details).get("linkname"));
		}
		json.put("firstLevel", firstLevelDependencies != null && firstLevelDependencies.contains(node.getKey()));
		JSONArray children = new JSONArray();
		for (componentNode child : node.getChildren()) {
			children.put(nodeJson(child, allComponentDetails, firstLevelDependencies));
		}
		json.put("children", children);
		return json;
	}

	/**
	 * The deployment packages that can be installed in the environment, oldest first: {"packages": [package], "count"}.
	 * A package can be when it is not installed there and, unless the environment before it is development, is installed
	 * in that one. A package is {"pkgId", "name", "description", "createdTime", "apps": [{"appId", "applinkname",
	 * "version"}]}, with each app's "patchData" when asked.
	 */
	public static JSONObject getPackageDeployableResources(Long environmentId, boolean withPatchData) throws Exception {
		Packages packages = new Packages();
		JSONArray result = new JSONArray();
		for (Long packageId : packages.deployableTo(environmentId)) {
			result.put(packages.toJson(packageId, withPatchData));
		}
		return new JSONObject().put("packages", result).put("count", result.length());
	}

	/**
	 * Checks that the packages can be installed in the environment, together: each exists and can be installed there (see
	 * getPackageDeployableResources), and no older installable package with one of its apps is left out. Returns
	 * {"status": "success" | "failure", "result": {package id: {"status", "message"}}}.
	 */
	public static JSONObject validation(List<Long> deploymentPackageIds, Long environmentId) throws Exception {
		Packages packages = new Packages();
		List<Long> deployable = packages.deployableTo(environmentId);
		JSONObject result = new JSONObject();
		boolean success = true;
		for (Long packageId : deploymentPackageIds) {
			String message = null;
			if (!packages.rows.containsKey(packageId)) {
				message = "No deployment package " + packageId;
			} else if (packages.installedIn(packageId).contains(environmentId)) {
				message = "Already installed";
			} else if (!deployable.contains(packageId)) {
				message = "Not installed in the previous environment";
			} else {
				for (Long older : deployable.subList(0, deployable.indexOf(packageId))) {
					if (!deploymentPackageIds.contains(older) && intersects(packages.appIds(older), packages.appIds(packageId))) {
						message = "Package " + older + " with the same apps must be installed first";
						break;
					}
				}
			}
			success = success && message == null;
			result.put(String.valueOf(packageId), new JSONObject().put("status", message == null ? "success" : "failure").put("message", message == null ? "" : message));
		}
		return new JSONObject().put("status", success ? "success" : "failure").put("result", result);
	}

	/**
	 * The deployment packages with a version of one of the production apps' environment apps that are not installed in
	 * production: {package id: [production app ids]}, or null when there is none.
	 */
	public static JSONObject getStackedPackageDependencies(Set<Long> prodAppIds) throws Exception {
		Long productionId = new EnvironmentsMeta().getProductionEnvironment().getEnvironmnetID();
		Map<Long, Long> prodAppIdByAppId = new HashMap<>();
		Iterator<Row> appEnvironments = DataAccess.get("App_Environment", new Criteria(new Column("App_Environment", "BASE_APPLICATION_ID"), new ArrayList<>(prodAppIds), 8))
				.getRows("App_Environment");
		while (appEnvironments.hasNext()) {
			Row row = appEnvironments.next();
			prodAppIdByAppId.put(row.getLong("APPLICATION_ID"), row.getLong("BASE_APPLICATION_ID"));
		}
		Packages packages = new Packages();
		JSONObject stacked = new JSONObject();
		for (Long packageId : packages.rows.keySet()) {
			if (packages.installedIn(packageId).contains(productionId)) {
				continue;
			}
			Set<Long> apps = new TreeSet<>();
			for (Long appId : packages.appIds(packageId)) {
				if (prodAppIdByAppId.containsKey(appId)) {
					apps.add(prodAppIdByAppId.get(appId));
				}
			}
			if (!apps.isEmpty()) {
				stacked.put(String.valueOf(packageId), new JSONArray(apps));
			}
		}
		return stacked.isEmpty() ? null : stacked;
	}

	/**
	 * One page (1-based) of the deployment packages, newest first: those with a version of one of the apps (production
	 * link names; all when none are given), installed in the environment of link name filterType (all for "all" or
	 * none) and whose name contains the search text (ignoring case). Each is as in getPackageDeployableResources, with
	 * "installedIn": [environment link names].
	 */
	public static JSONArray getVersionHistory(int pageNo, int perPage, List<String> filterApps, String filterType, String searchPackName, Long loginUserId) throws Exception {
		Packages packages = new Packages();
		Map<Long, String> envLinkNames = new HashMap<>();
		Iterator<Environment> environments = new EnvironmentsMeta().getEnvironments();
		while (environments.hasNext()) {
			Environment environment = environments.next();
			envLinkNames.put(environment.getEnvironmnetID(), environment.getLinkName());
		}
		List<Long> packageIds = new ArrayList<>(packages.rows.keySet());
		packageIds.sort(Comparator.comparing((Long id) -> packages.rows.get(id).getLong("CREATED_DATETIME")).thenComparing(id -> id).reversed());
		List<JSONObject> matching = new ArrayList<>();
		for (Long packageId : packageIds) {
			JSONObject json = packages.toJson(packageId, false);
			Set<String> installedIn = new TreeSet<>();
			for (Long environmentId : packages.installedIn(packageId)) {
				installedIn.add(envLinkNames.get(environmentId));
			}
			json.put("installedIn", new JSONArray(installedIn));
			boolean appMatches = filterApps == null || filterApps.isEmpty();
			JSONArray apps = json.getJSONArray("apps");
			for (int i = 0; !appMatches && i < apps.length(); i++) {
				appMatches = filterApps.contains(apps.getJSONObject(i).getString("applinkname"));
			}
			boolean typeMatches = filterType == null || filterType.isEmpty() || "all".equals(filterType) || installedIn.contains(filterType);
			boolean nameMatches = searchPackName == null || searchPackName.isEmpty() || json.getString("name").toLowerCase().contains(searchPackName.toLowerCase());
			if (appMatches && typeMatches && nameMatches) {
				matching.add(json);
			}
		}
		JSONArray page = new JSONArray();
		for (int i = Math.max(pageNo - 1, 0) * perPage; i < matching.size() && i < pageNo * perPage; i++) {
			page.put(matching.get(i));
		}
		return page;
	}

	private static boolean intersects(Collection<Long> a, Collection<Long> b) {
		Set<Long> common = new HashSet<>(a);
		common.retainAll(b);
		return !common.isEmpty();
	}

	/** The deployment packages, their app versions and where they are installed, as read now. */
	private static final class Packages {

		private final Map<Long, Row> rows = new LinkedHashMap<>();
		private final Map<Long, List<Row>> versions = new HashMap<>();
		private final Map<Long, Set<Long>> installed = new HashMap<>();

		Packages() throws DataAccessException {
			List<Row> packageRows = new ArrayList<>();
			DataAccess.get("Deployment_Package", null).getRows("Deployment_Package").forEachRemaining(packageRows::add);
			packageRows.sort(Comparator.comparing((Row row) -> row.getLong("CREATED_DATETIME")).thenComparing(row -> row.getLong("DEPLOYMENT_PACKAGE_ID")));
			for (Row row : packageRows) {
				rows.put(row.getLong("DEPLOYMENT_PACKAGE_ID"), row);
			}
			Iterator<Row> versionRows = DataAccess.get("Deployment_App_Version", null).getRows("Deployment_App_Version");
			while (versionRows.hasNext()) {
				Row row = versionRows.next();
				versions.computeIfAbsent(row.getLong("DEPLOYMENT_PACKAGE_ID"), id -> new ArrayList<>()).add(row);
			}
			versions.values().forEach(list -> list.sort(Comparator.comparing(row -> row.getLong("DEPLOYMENT_APP_VERSION_ID"))));
			Iterator<Row> installedRows = DataAccess.get("Installed_Package", null).getRows("Installed_Package");
			while (installedRows.hasNext()) {
				Row row = installedRows.next();
				installed.computeIfAbsent(row.getLong("DEPLOYMENT_PACKAGE_ID"), id -> new HashSet<>()).add(row.getLong("ENVIRONMENT_ID"));
			}
		}

		Set<Long> installedIn(Long packageId) {
			return installed.getOrDefault(packageId, Set.of());
		}

		List<Long> appIds(Long packageId) {
			List<Long> appIds = new ArrayList<>();
			for (Row version : versions.getOrDefault(packageId, List.of())) {
				appIds.add(version.getLong("APPLICATION_ID"));
			}
			return appIds;
		}

		/** The packages, oldest first, that can be installed in the environment. */
		List<Long> deployableTo(Long environmentId) throws DataAccessException {
			EnvironmentsMeta environments = new EnvironmentsMeta();
			Environment previous = null;
			Iterator<Environment> iterator = environments.getEnvironments();
			while (iterator.hasNext()) {
				Environment environment = iterator.next();
				if (environment.getEnvironmnetID().equals(environmentId)) {
					break;
				}
				previous = environment;
			}
			List<Long> deployable = new ArrayList<>();
			for (Long packageId : rows.keySet()) {
				boolean installedBefore = previous == null || previous.isDevelopmentEnvironment() || installedIn(packageId).contains(previous.getEnvironmnetID());
				if (!installedIn(packageId).contains(environmentId) && installedBefore) {
					deployable.add(packageId);
				}
			}
			return deployable;
		}

		JSONObject toJson(Long packageId, boolean withPatchData) throws Exception {
			Row row = rows.get(packageId);
			JSONArray apps = new JSONArray();
			for (Row version : versions.getOrDefault(packageId, List.of())) {
				JSONObject app = new JSONObject();
				app.put("appId", version.getLong("APPLICATION_ID"));
				app.put("applinkname", SandboxAction.prodLinkName(version.getLong("APPLICATION_ID")));
				app.put("version", version.getString("VERSION_NO"));
				if (withPatchData) {
					JSONObject summary = (JSONObject) ADLMFileStorageUtil.fetchVersionFileContentFromZFS(version.getString("ZFS_FILE_PATH"), new String[] { "Summary_File_Changeset" })
							.get("Summary_File_Changeset");
					app.put("patchData", summary == null ? new JSONObject() : summary.optJSONObject("patchData"));
				}
				apps.put(app);
			}
			return new JSONObject().put("pkgId", packageId).put("name", row.getString("NAME")).put("description", row.getString("DESCRIPTION"))
					.put("createdTime", row.getLong("CREATED_DATETIME")).put("apps", apps);
		}
	}
}
