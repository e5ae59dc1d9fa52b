// Stand-in for the platform's form workflow properties for the AI agent: the keys a form workflow's JSON may carry, and their rules.
package com.zoho.creator.edit.workflow.aiservice.formworkflow.property;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class FormWorkflowProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("link_name", "the link name of the workflow, unique in the application", true, true),
			new LLMProperty<String>("display_name", "the display name of the workflow", true, false),
			new LLMProperty<String>("record_event", "when the workflow runs: created, edited, created_or_edited or deleted", true, false),
			new LLMProperty<String>("form_event", "at which step of the form it runs: load, validate or success", true, false),
			new LLMProperty<String>("criteria", "a Deluge criteria the record must meet for the actions to run", false, false),
			new LLMProperty<String>("description", "what the workflow does", false, false),
			new LLMProperty<Boolean>("status", "false to disable the workflow", false, false));
}
