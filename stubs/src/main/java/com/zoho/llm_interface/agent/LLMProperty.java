// Stand-in for the platform's LLM tool property: one key an agent tool's JSON argument may carry, with its rules.
package com.zoho.llm_interface.agent;

import java.util.HashMap;
import java.util.List;

public class LLMProperty<T> {

	private final String methodNameIdentifier;
	private final String description;
	private final boolean requiredForAdd;
	private final boolean requiredForUpdate;
	private final List<String> dependencies;

	/** dependencies: the keys that must be sent together with this one. */
	public LLMProperty(String methodNameIdentifier, String description, boolean requiredForAdd, boolean requiredForUpdate, String... dependencies) {
		this.methodNameIdentifier = methodNameIdentifier;
		this.description = description;
		this.requiredForAdd = requiredForAdd;
		this.requiredForUpdate = requiredForUpdate;
		this.dependencies = List.of(dependencies);
	}

	/** The properties keyed by their identifier, as a component's PROPERTIES map holds them. */
	public static HashMap<String, LLMProperty<?>> map(LLMProperty<?>... properties) {
		HashMap<String, LLMProperty<?>> map = new HashMap<>();
		for (LLMProperty<?> property : properties) {
			map.put(property.getMethodNameIdentifier(), property);
		}
		return map;
	}

	public String getMethodNameIdentifier() {
		return methodNameIdentifier;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRequiredForAdd() {
		return requiredForAdd;
	}

	public boolean isRequiredForUpdate() {
		return requiredForUpdate;
	}

	public List<String> getDependencies() {
		return dependencies;
	}
}
