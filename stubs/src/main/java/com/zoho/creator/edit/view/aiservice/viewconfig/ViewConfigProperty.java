// Stand-in for the platform's report config properties for the AI agent: the keys of a report's config object, and their rules.
package com.zoho.creator.edit.view.aiservice.viewconfig;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class ViewConfigProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("calender_start_date", "the link name of the date field a calendar entry starts on", false, false),
			new LLMProperty<String>("calender_end_date", "the link name of the date field a calendar entry ends on", false, false),
			new LLMProperty<String>("timeline_start_datetime", "the link name of the date-time field a timeline bar starts at", false, false, "timeline_end_datetime"),
			new LLMProperty<String>("timeline_end_datetime", "the link name of the date-time field a timeline bar ends at", false, false),
			new LLMProperty<String>("map_based_on_address", "the link name of the address field a map report places records by", false, false),
			new LLMProperty<String>("kanban_based_on_catagory", "the link name of the dropdown or lookup field whose values are the kanban columns", false, false));
}
