// Stand-in for the platform's blueprint properties for the AI agent: the keys a blueprint's JSON may carry, and their rules.
package com.zoho.creator.edit.workflow.aiservice.blueprint.property;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class BlueprintProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("link_name", "the link name of the blueprint, unique in the application", true, true),
			new LLMProperty<String>("display_name", "the display name of the blueprint", true, true),
			new LLMProperty<String>("criteria", "a Deluge criteria the records of the form must meet to enter the blueprint", false, false),
			new LLMProperty<String>("description", "what the blueprint is for", false, false),
			new LLMProperty<Boolean>("status", "false to disable the blueprint", false, false));
}
