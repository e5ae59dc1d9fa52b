// Stand-in for the platform's blueprint transition properties for the AI agent: the keys a transition's JSON may carry, and their rules.
package com.zoho.creator.edit.workflow.aiservice.blueprint.property;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class TransitionProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("link_name", "the link name of the transition, unique in the blueprint", true, true),
			new LLMProperty<String>("display_name", "the name of the transition shown on the record", true, false),
			new LLMProperty<String>("from_stage", "the name of the stage the transition starts from", true, false),
			new LLMProperty<String>("to_stage", "the name of the stage the transition moves the record to", true, false),
			new LLMProperty<String>("description", "what the transition does", false, false));
}
