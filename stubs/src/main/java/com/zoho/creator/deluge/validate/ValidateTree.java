// Stand-in for the platform's Deluge ValidateTree: strips the quotes around a Deluge string literal.
package com.zoho.creator.deluge.validate;

public class ValidateTree {

	/** The text without one pair of surrounding double or single quotes; other text as it is. */
	public static String removeQuotes(String text) {
		if (text != null && text.length() >= 2) {
			char first = text.charAt(0);
			if ((first == '"' || first == '\'') && text.charAt(text.length() - 1) == first) {
				return text.substring(1, text.length() - 1);
			}
		}
		return text;
	}
}
