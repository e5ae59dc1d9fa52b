// Stand-in for the platform's IAMEncoder: encodes text for safe use inside HTML.
package com.adventnet.iam.xss;

public class IAMEncoder {

	/** The text with & < > " ' / escaped as HTML entities; null stays null. */
	public static String encodeHTML(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder encoded = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				encoded.append("&amp;");
				break;
			case '<':
				encoded.append("&lt;");
				break;
			case '>':
				encoded.append("&gt;");
				break;
			case '"':
				encoded.append("&quot;");
				break;
			case '\'':
				encoded.append("&#x27;");
				break;
			case '/':
				encoded.append("&#x2f;");
				break;
			default:
				encoded.append(c);
			}
		}
		return encoded.toString();
	}
}
