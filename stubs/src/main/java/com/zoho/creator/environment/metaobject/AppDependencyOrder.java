// Stand-in for the platform's AppDependencyOrder: checks a set of apps against their dependencies and orders them for import.
package com.zoho.creator.environment.metaobject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AppDependencyOrder {

	public enum DependencyType {
		ACYCLIC, CYCLIC
	}

	private final Set<Long> appIds;
	/** Within the set: each app with the apps of the set that it uses. */
	private final Map<Long, Set<Long>> sourcesByConsumer = new HashMap<>();
	private final Set<Long> missingAppIds = new TreeSet<>();

	public AppDependencyOrder(Set<Long> appIds) throws Exception {
		this(appIds, DependentAppsMetaImpl.getInstance());
	}

	public AppDependencyOrder(Set<Long> appIds, DependentAppsMeta dependentAppsMeta) throws Exception {
		this.appIds = new TreeSet<>(appIds);
		for (Long appId : this.appIds) {
			sourcesByConsumer.put(appId, new TreeSet<>());
		}
		for (Map.Entry<Long, Set<Long>> entry : dependentAppsMeta.getSourceApp_Vs_ConsumerAppIdsMap().entrySet()) {
			Long source = entry.getKey();
			for (Long consumer : entry.getValue()) {
				boolean hasSource = this.appIds.contains(source);
				boolean hasConsumer = this.appIds.contains(consumer);
				if (hasSource && hasConsumer) {
					sourcesByConsumer.get(consumer).add(source);
				} else if (hasSource) {
					missingAppIds.add(consumer);
				} else if (hasConsumer) {
					missingAppIds.add(source);
				}
			}
		}
	}

	/** Whether no app of the set uses, or is used by, an app outside the set. */
	public boolean isIsolatedSet() {
		return missingAppIds.isEmpty();
	}

	/** The apps outside the set that apps of the set use or are used by. */
	public Set<Long> getMissingAppIds() {
		return new TreeSet<>(missingAppIds);
	}

	public DependencyType getDependencyType() {
		return getCyclicAppIds().isEmpty() ? DependencyType.ACYCLIC : DependencyType.CYCLIC;
	}

	/** The link names of the apps that depend on themselves through other apps of the set. */
	public List<String> getCyclicAppLinkNames(Map<Long, String> appIdsVsLinkNames) {
		List<String> linkNames = new ArrayList<>();
		for (Long appId : getCyclicAppIds()) {
			linkNames.add(appIdsVsLinkNames.getOrDefault(appId, String.valueOf(appId)));
		}
		return linkNames;
	}

	/** All apps of the set one after another, each after the apps it uses (lowest id first among equals). */
	public List<Long> getFullySerialImportOrder() {
		if (getDependencyType() == DependencyType.CYCLIC) {
			throw new IllegalStateException("Apps are cyclic: " + getCyclicAppIds());
		}
		List<Long> order = new ArrayList<>();
		Set<Long> done = new HashSet<>();
		while (order.size() < appIds.size()) {
			for (Long appId : appIds) {
				if (!done.contains(appId) && done.containsAll(sourcesByConsumer.get(appId))) {
					order.add(appId);
					done.add(appId);
					break;
				}
			}
		}
		return order;
	}

	private Set<Long> getCyclicAppIds() {
		Set<Long> cyclic = new TreeSet<>();
		for (Long appId : appIds) {
			Set<Long> seen = new HashSet<>();
			Deque<Long> pending = new ArrayDeque<>(sourcesByConsumer.get(appId));
			while (!pending.isEmpty()) {
				Long next = pending.pop();
				if (next.equals(appId)) {
					cyclic.add(appId);
					break;
				}
				if (seen.add(next)) {
					pending.addAll(sourcesByConsumer.get(next));
				}
			}
		}
		return cyclic;
	}
}
