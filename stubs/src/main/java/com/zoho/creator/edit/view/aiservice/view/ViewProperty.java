// Stand-in for the platform's report properties for the AI agent: the keys a report's JSON may carry, and their rules.
package com.zoho.creator.edit.view.aiservice.view;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class ViewProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("report_display_name", "the display name of the report", true, false),
			new LLMProperty<String>("report_type", "the report type: list, calendar, timeline, map or kanban", true, true),
			new LLMProperty<String>("based_on_form", "the link name of the form whose records the report shows", true, false),
			new LLMProperty<String>("report_base_criteria", "a Deluge criteria over the fields of the based_on_form form, such as Status == \"Open\" && Amount > 100; field link names, == != < > <= >=, && and ||, text in double quotes", false, false, "based_on_form"),
			new LLMProperty<Object>("config", "the settings of the report type, an object of report config properties", false, false));
}
