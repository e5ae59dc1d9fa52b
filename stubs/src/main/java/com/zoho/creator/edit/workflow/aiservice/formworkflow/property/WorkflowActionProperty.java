// Stand-in for the platform's workflow action properties for the AI agent: the keys an action's JSON may carry, and their rules.
package com.zoho.creator.edit.workflow.aiservice.formworkflow.property;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class WorkflowActionProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("link_name", "the link name of the action, unique in its workflow", true, true),
			new LLMProperty<String>("display_name", "the display name of the action", true, false),
			new LLMProperty<String>("action_type", "the kind of action: deluge_script, send_mail, send_sms or push_notification", true, false),
			new LLMProperty<Object>("config", "the settings of the action, such as {\"to\", \"subject\", \"message\"} for send_mail or {\"script\"} for deluge_script", false, false, "action_type"),
			new LLMProperty<String>("description", "what the action does", false, false));
}
