// Stand-in for the platform's HierarchicalListing: lists patches grouped by type, a form's patches under the form's.
package com.zoho.creator.packages.v2.packageOperations;

import com.zoho.creator.packages.v2.patchObjects.Patch;
import com.zoho.creator.packages.v2.util.PackageConstants;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HierarchicalListing {

	private final PackageConstants.ViewerType viewerType;

	private HierarchicalListing(PackageConstants.ViewerType viewerType) {
		this.viewerType = viewerType;
	}

	public static HierarchicalListing getInstance(PackageConstants.ViewerType viewerType) {
		return new HierarchicalListing(viewerType);
	}

	/**
	 * {"applicationId": id, "<type>": [nodes]}, patches in key order. HIERARCHIAL: a node is {"id": key, "children":
	 * [keys]}, and a patch whose form is also patched is listed only among the form's children. FLAT: nodes are keys.
	 */
	public JSONObject createTree(Long applicationId, Map<String, Patch> patchMap) throws Exception {
		JSONObject tree = new JSONObject();
		tree.put("applicationId", applicationId);
		Map<String, Patch> sorted = new TreeMap<>(patchMap);
		Map<String, JSONObject> nodes = new TreeMap<>();
		for (Map.Entry<String, Patch> entry : sorted.entrySet()) {
			Patch patch = entry.getValue();
			String parentKey = patch.getParentType() == null ? null : patch.getParentType().getValue() + "#" + patch.getParentComponentId();
			if (viewerType == PackageConstants.ViewerType.HIERARCHIAL && parentKey != null && sorted.containsKey(parentKey)) {
				continue;
			}
			String typeKey = patch.getCreatorComponentType().getStringValue();
			if (!tree.has(typeKey)) {
				tree.put(typeKey, new JSONArray());
			}
			if (viewerType == PackageConstants.ViewerType.HIERARCHIAL) {
				JSONObject node = new JSONObject().put("id", entry.getKey()).put("children", new JSONArray());
				nodes.put(entry.getKey(), node);
				tree.getJSONArray(typeKey).put(node);
			} else {
				tree.getJSONArray(typeKey).put(entry.getKey());
			}
		}
		if (viewerType == PackageConstants.ViewerType.HIERARCHIAL) {
			for (Map.Entry<String, Patch> entry : sorted.entrySet()) {
				Patch patch = entry.getValue();
				if (patch.getParentType() != null) {
					JSONObject parent = nodes.get(patch.getParentType().getValue() + "#" + patch.getParentComponentId());
					if (parent != null) {
						parent.getJSONArray("children").put(entry.getKey());
					}
				}
			}
		}
		return tree;
	}
}
