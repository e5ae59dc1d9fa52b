// Stand-in for the platform's ContentGenerationUtil: fills the ${Name} placeholders of a message template from a value map.
package com.zoho.creator.recordsummary.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentGenerationUtil {

	private static final ContentGenerationUtil INSTANCE = new ContentGenerationUtil();
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	public static ContentGenerationUtil getInstance() {
		return INSTANCE;
	}

	/** The template with each ${key} the map holds replaced by its value (null as empty); other placeholders stay. */
	public String getValueString(Map<String, Object> values, String template) {
		if (template == null) {
			return null;
		}
		Matcher matcher = PLACEHOLDER.matcher(template);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String key = matcher.group(1);
			String replacement = values.containsKey(key) ? (values.get(key) == null ? "" : String.valueOf(values.get(key))) : matcher.group();
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
