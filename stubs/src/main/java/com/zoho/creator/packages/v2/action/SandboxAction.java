// Stand-in for the platform's SandboxAction: a development app's pending changes (Component_Change), their dependencies and checks.
package com.zoho.creator.packages.v2.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.util.EnvironmentUtil;
import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.ADLMFileStorageUtil;
import com.zoho.creator.packages.v2.util.PackageConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SandboxAction {

	/** A component a component uses: its development app and its key ("type#id"). */
	public static final class Dependency {

		private final Long appId;
		private final String key;

		Dependency(Long appId, String key) {
			this.appId = appId;
			this.key = key;
		}

		public Long getAppId() {
			return appId;
		}

		public String getKey() {
			return key;
		}
	}

	/** The development app's pending changes (Component_Change rows) as patches with their status, by key in key order. */
	public static Map<String, Patch> getPendingPatches(Long devAppId) throws DataAccessException {
		Map<String, Patch> patches = new TreeMap<>();
		Iterator<Row> rows = DataAccess.get("Component_Change", new Criteria(new Column("Component_Change", "APPLICATION_ID"), devAppId, 0)).getRows("Component_Change");
		while (rows.hasNext()) {
			Row row = rows.next();
			Patch patch = Patch.getInstance(row.getInt("COMPONENT_TYPE"), row.getLong("COMPONENT_ID"));
			patch.setStatus(PackageConstants.PatchStatus.fromValue(row.getInt("STATUS")));
			patches.put(patch.getKey(), patch);
		}
		return patches;
	}

	/** What each component of the development app uses (Component_Dependency rows), by the component's key. */
	public static Map<String, List<Dependency>> getDependencies(Long devAppId) throws DataAccessException {
		Map<String, List<Dependency>> dependencies = new TreeMap<>();
		Iterator<Row> rows = DataAccess.get("Component_Dependency", new Criteria(new Column("Component_Dependency", "APPLICATION_ID"), devAppId, 0)).getRows("Component_Dependency");
		while (rows.hasNext()) {
			Row row = rows.next();
			dependencies.computeIfAbsent(row.getInt("COMPONENT_TYPE") + "#" + row.getLong("COMPONENT_ID"), key -> new ArrayList<>())
					.add(new Dependency(row.getLong("DEPENDS_ON_APPLICATION_ID"), row.getInt("DEPENDS_ON_COMPONENT_TYPE") + "#" + row.getLong("DEPENDS_ON_COMPONENT_ID")));
		}
		return dependencies;
	}

	/** A code of a patch list (SHA-256 of its keys in order), by which a list shown earlier is checked against the current one. */
	public static String patchListCode(Collection<String> keys) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join(",", new TreeSet<>(keys)).getBytes(StandardCharsets.UTF_8));
		StringBuilder code = new StringBuilder();
		for (byte b : digest) {
			code.append(String.format("%02x", b));
		}
		return code.toString();
	}

	/**
	 * The pending changes of the development app of {"applinkname": production link name}: {"data": {key: {"type", "id",
	 * "status", "linkname", "dispname", "dependents": {production link name: [keys]}}}, "patchlist": [keys],
	 * "patchlistcode": code}. "dependents" lists the pending changes (of this app or of an app in "modifiedapps") that
	 * the change uses.
	 */
	public static JSONObject tracker(JSONObject input) throws Exception {
		String appLinkName = input.getString("applinkname");
		Set<String> modifiedApps = linkNames(input.optJSONArray("modifiedapps"));
		Long devAppId = EnvironmentUtil.getDevAppIdFromProdAppLinkName(appLinkName);
		Map<String, Patch> pending = getPendingPatches(devAppId);
		Map<String, List<Dependency>> dependencies = getDependencies(devAppId);
		Map<Long, Set<String>> pendingByApp = new HashMap<>();
		pendingByApp.put(devAppId, pending.keySet());
		Map<Long, String> linkNames = new HashMap<>();
		linkNames.put(devAppId, appLinkName);
		JSONObject data = new JSONObject();
		for (Patch patch : pending.values()) {
			JSONObject patchJson = patchJson(patch);
			JSONObject dependents = new JSONObject();
			for (Dependency dependency : dependencies.getOrDefault(patch.getKey(), List.of())) {
				String dependencyApp = linkNames.computeIfAbsent(dependency.getAppId(), SandboxAction::prodLinkName);
				if (!dependencyApp.equals(appLinkName) && !modifiedApps.contains(dependencyApp)) {
					continue;
				}
				Set<String> dependencyPending = pendingByApp.computeIfAbsent(dependency.getAppId(), SandboxAction::pendingKeys);
				if (dependencyPending.contains(dependency.getKey())) {
					if (!dependents.has(dependencyApp)) {
						dependents.put(dependencyApp, new JSONArray());
					}
					dependents.getJSONArray(dependencyApp).put(dependency.getKey());
				}
			}
			patchJson.put("dependents", dependents);
			data.put(patch.getKey(), patchJson);
		}
		return new JSONObject().put("data", data).put("patchlist", new JSONArray(pending.keySet())).put("patchlistcode", patchListCode(pending.keySet()));
	}

	/**
	 * Every tracked component of the development app of {"applinkname": production link name} (pending or using another):
	 * {"data": {key: {"type", "id", "linkname", "dispname", "dependents": {production link name: [keys]}}},
	 * "patchlist": {key: link name}}; "dependents" lists what the component uses in this app and the apps of "modifiedapps".
	 */
	public static JSONObject componentRelationshiptracker(JSONObject input) throws Exception {
		String appLinkName = input.getString("applinkname");
		Set<String> modifiedApps = linkNames(input.optJSONArray("modifiedapps"));
		Long devAppId = EnvironmentUtil.getDevAppIdFromProdAppLinkName(appLinkName);
		Map<String, Patch> components = new TreeMap<>(getPendingPatches(devAppId));
		Map<String, List<Dependency>> dependencies = getDependencies(devAppId);
		for (String key : dependencies.keySet()) {
			String[] parts = key.split("#");
			components.computeIfAbsent(key, k -> Patch.getInstance(Integer.valueOf(parts[0]), Long.valueOf(parts[1])));
		}
		Map<Long, String> linkNames = new HashMap<>();
		linkNames.put(devAppId, appLinkName);
		JSONObject data = new JSONObject();
		JSONObject patchList = new JSONObject();
		for (Patch patch : components.values()) {
			JSONObject componentJson = patchJson(patch);
			componentJson.remove("status");
			JSONObject dependents = new JSONObject();
			for (Dependency dependency : dependencies.getOrDefault(patch.getKey(), List.of())) {
				String dependencyApp = linkNames.computeIfAbsent(dependency.getAppId(), SandboxAction::prodLinkName);
				if (dependencyApp.equals(appLinkName) || modifiedApps.contains(dependencyApp)) {
					if (!dependents.has(dependencyApp)) {
						dependents.put(dependencyApp, new JSONArray());
					}
					dependents.getJSONArray(dependencyApp).put(dependency.getKey());
				}
			}
			componentJson.put("dependents", dependents);
			data.put(patch.getKey(), componentJson);
			patchList.put(patch.getKey(), componentJson.optString("linkname", patch.getKey()));
		}
		return new JSONObject().put("data", data).put("patchlist", patchList);
	}

	/**
	 * Checks each selection [{"applinkname", "patchlist": [keys], "patchlistcode", "allselected"}] against the app's pending
	 * changes now: its code must still be the current one (and so must the given code, for a single selection), every
	 * key must be pending, and every pending change a selected change uses must be selected too (or, in another app, that
	 * app be among the modified apps). Returns {"status": "success" | "failure", "apps": {link name: {"status",
	 * "errors": [...]}}}.
	 */
	public static JSONObject serverValidation(JSONArray selections, JSONArray modifiedAppsJson, String patchListCode) throws Exception {
		Set<String> modifiedApps = linkNames(modifiedAppsJson);
		JSONObject apps = new JSONObject();
		boolean success = true;
		for (int i = 0; i < selections.length(); i++) {
			JSONObject selection = selections.getJSONObject(i);
			String appLinkName = selection.getString("applinkname");
			Long devAppId = EnvironmentUtil.getDevAppIdFromProdAppLinkName(appLinkName);
			Map<String, Patch> pending = getPendingPatches(devAppId);
			String currentCode = patchListCode(pending.keySet());
			JSONArray errors = new JSONArray();
			if (!currentCode.equals(selection.optString("patchlistcode")) || (selections.length() == 1 && patchListCode != null && !currentCode.equals(patchListCode))) {
				errors.put("The changes of " + appLinkName + " have changed since they were listed");
			}
			Set<String> selected = new HashSet<>();
			JSONArray patchList = selection.optJSONArray("patchlist");
			for (int p = 0; patchList != null && p < patchList.length(); p++) {
				selected.add(patchList.getString(p));
			}
			if (selection.optBoolean("allselected") && !selected.equals(pending.keySet())) {
				errors.put("Not every change of " + appLinkName + " is selected");
			}
			Map<String, List<Dependency>> dependencies = getDependencies(devAppId);
			for (String key : new TreeSet<>(selected)) {
				if (!pending.containsKey(key)) {
					errors.put(key + " is not a pending change of " + appLinkName);
					continue;
				}
				for (Dependency dependency : dependencies.getOrDefault(key, List.of())) {
					if (dependency.getAppId().equals(devAppId)) {
						if (pending.containsKey(dependency.getKey()) && !selected.contains(dependency.getKey())) {
							errors.put(key + " uses " + dependency.getKey() + ", which is not selected");
						}
					} else {
						String dependencyApp = prodLinkName(dependency.getAppId());
						if (pendingKeys(dependency.getAppId()).contains(dependency.getKey()) && !modifiedApps.contains(dependencyApp)) {
							errors.put(key + " uses " + dependency.getKey() + " of " + dependencyApp + ", which is not published with it");
						}
					}
				}
			}
			success = success && errors.length() == 0;
			apps.put(appLinkName, new JSONObject().put("status", errors.length() == 0 ? "success" : "failure").put("errors", errors));
		}
		return new JSONObject().put("status", success ? "success" : "failure").put("apps", apps);
	}

	/**
	 * The version of the app (production link name) in the deployment package: {"version": number, "patchData": {...}}
	 * from the version file's Summary_File_Changeset. An app without a version in the package is an error.
	 */
	public static JSONObject patchesFromZFS(String appLinkName, Long deploymentPackageId) throws Exception {
		Long devAppId = EnvironmentUtil.getDevAppIdFromProdAppLinkName(appLinkName);
		Row version = DataAccess.get("Deployment_App_Version", new Criteria(new Column("Deployment_App_Version", "DEPLOYMENT_PACKAGE_ID"), deploymentPackageId, 0)
				.and(new Criteria(new Column("Deployment_App_Version", "APPLICATION_ID"), devAppId, 0))).getFirstRow("Deployment_App_Version");
		HashMap<String, Object> files = ADLMFileStorageUtil.fetchVersionFileContentFromZFS(version.getString("ZFS_FILE_PATH"), new String[] { "Summary_File_Changeset" });
		JSONObject summary = (JSONObject) files.get("Summary_File_Changeset");
		if (summary == null) {
			throw new DataAccessException("No Summary_File_Changeset in " + version.getString("ZFS_FILE_PATH"));
		}
		return new JSONObject().put("version", version.getString("VERSION_NO")).put("patchData", summary.optJSONObject("patchData"));
	}

	/** {"type", "id", "status", "linkname", "dispname"} of the patch; the names of a component no longer there are left out. */
	public static JSONObject patchJson(Patch patch) {
		JSONObject json = new JSONObject();
		json.put("type", patch.getCreatorComponentType().getValue());
		json.put("id", patch.getComponentId());
		json.put("status", patch.getStatus().getStringValue());
		try {
			json.put("linkname", patch.getLinkName());
			json.put("dispname", patch.getDisplayName());
		} catch (Exception e) {
			json.remove("linkname");
		}
		return json;
	}

	/** The production link name of an app of the environments (its own link name for an app outside them). */
	public static String prodLinkName(Long appId) {
		try {
			Long baseAppId = EnvironmentUtil.isEnvironmentEnabledForApp(appId) ? EnvironmentUtil.getBaseAppID(appId) : appId;
			return DataAccess.get("WebApplication", new Criteria(new Column("WebApplication", "APPLICATION_ID"), baseAppId, 0)).getFirstRow("WebApplication").getString("LINK_NAME");
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static Set<String> pendingKeys(Long devAppId) {
		try {
			return getPendingPatches(devAppId).keySet();
		} catch (DataAccessException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static Set<String> linkNames(JSONArray array) {
		Set<String> linkNames = new HashSet<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			linkNames.add(array.getString(i));
		}
		return linkNames;
	}

	/** The patches of the keys among the app's pending changes, by key, in the order of the keys. */
	public static Map<String, Patch> selectedPatches(Long devAppId, JSONArray keys) throws DataAccessException {
		Map<String, Patch> pending = getPendingPatches(devAppId);
		Map<String, Patch> selected = new LinkedHashMap<>();
		for (int i = 0; keys != null && i < keys.length(); i++) {
			Patch patch = pending.get(keys.getString(i));
			if (patch == null) {
				throw new DataAccessException(keys.getString(i) + " is not a pending change of application " + devAppId);
			}
			selected.put(patch.getKey(), patch);
		}
		return selected;
	}
}
