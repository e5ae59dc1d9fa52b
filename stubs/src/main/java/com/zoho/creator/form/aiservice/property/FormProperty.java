// Stand-in for the platform's form properties for the AI agent: the keys a form's JSON may carry, and their rules.
package com.zoho.creator.form.aiservice.property;

import com.zoho.llm_interface.agent.LLMProperty;

import java.util.HashMap;

public class FormProperty {

	public static final HashMap<String, LLMProperty<?>> PROPERTIES = LLMProperty.map(
			new LLMProperty<String>("display_name", "the display name of the form", true, false),
			new LLMProperty<String>("success_message", "the message shown after a record is submitted", false, false),
			new LLMProperty<Boolean>("is_captcha_enabled", "true to ask for a captcha before a record is submitted", false, false));
}
