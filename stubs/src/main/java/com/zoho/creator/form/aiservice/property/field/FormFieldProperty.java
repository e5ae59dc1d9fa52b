// Stand-in for the platform's field properties for the AI agent: the keys a field's JSON may carry, and their rules.
package com.zoho.creator.form.aiservice.property.field;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class FormFieldProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("link_name", "the link name of the field, unique in its form", true, true),
			new LLMProperty<String>("display_name", "the label of the field", true, false),
			new LLMProperty<String>("type", "the field type: text, textarea, email, number, phone, currency, percentage, checkbox, date, time, select, multi_select, file_upload, image, url, date_time, rich_text_area, auto_number, name, address, signature, barcode, audio or video", true, false),
			new LLMProperty<Boolean>("is_mandatory", "true if the field must be filled", false, false),
			new LLMProperty<Boolean>("is_unique", "true if no two records may have the same value", false, false),
			new LLMProperty<Integer>("max_length", "the longest value the field takes, in characters or digits", false, false),
			new LLMProperty<String>("initial_value", "the value the field starts with", false, false),
			new LLMProperty<String>("description", "help text shown with the field", false, false));
}
