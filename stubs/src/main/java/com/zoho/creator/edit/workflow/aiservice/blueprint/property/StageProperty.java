// Stand-in for the platform's blueprint stage properties for the AI agent: the keys a stage's JSON may carry, and their rules.
package com.zoho.creator.edit.workflow.aiservice.blueprint.property;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class StageProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("stage_name", "the name of the stage, unique in the blueprint", true, false),
			new LLMProperty<String>("description", "what the stage stands for", false, false),
			new LLMProperty<Boolean>("is_start_stage", "true if records enter the blueprint at this stage", false, false));
}
