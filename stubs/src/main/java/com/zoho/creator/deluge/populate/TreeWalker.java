// Stand-in for the platform's Deluge TreeWalker: parses a criteria expression and checks its field references against the form's fields.
package com.zoho.creator.deluge.populate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.zoho.creator.edit.application.bean.ApplicationBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TreeWalker {

	private static final Pattern TOKEN = Pattern.compile(
			"\\s*(?:(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*')|(\\d+(?:\\.\\d+)?)|([A-Za-z_][A-Za-z0-9_]*)|(==|!=|<=|>=|&&|\\|\\||[<>!()+\\-*/.,]))");
	/** Roots of the system variables a criteria may use besides the form's fields. */
	private static final Set<String> SYSTEM_ROOTS = Set.of("zoho", "thisapp");

	private List<String> tokens;
	private int position;
	private Set<String> fieldNames;

	/** A walker for criteria of the scope's application (whose id and form validateCriteria is given). */
	public static TreeWalker getInstance(Long scopeId, ApplicationBean appBean) {
		return new TreeWalker();
	}

	/**
	 * Checks that the criteria is a well-formed condition (comparisons joined by &&, ||, !, parentheses) whose field
	 * references are fields (Form_Component.LABEL_NAME) of the application's form; throws IllegalArgumentException
	 * naming the first fault.
	 */
	public void validateCriteria(String criteria, Long appId, Long formId) throws DataAccessException {
		if (DataAccess.get("Page_Component", new Criteria(new Column("Page_Component", "PAGE_COMPONENT_ID"), formId, 0)
				.and(new Criteria(new Column("Page_Component", "APPLICATION_ID"), appId, 0))).getRow("Page_Component") == null) {
			throw new IllegalArgumentException("Form " + formId + " is not a form of application " + appId);
		}
		fieldNames = new HashSet<>();
		Iterator<Row> fields = DataAccess.get("Form_Component", new Criteria(new Column("Form_Component", "FORM_ID"), formId, 0)).getRows("Form_Component");
		while (fields.hasNext()) {
			fieldNames.add(String.valueOf(fields.next().get("LABEL_NAME")).toLowerCase(Locale.ROOT));
		}
		tokens = tokenize(criteria == null ? "" : criteria);
		position = 0;
		if (tokens.isEmpty()) {
			throw new IllegalArgumentException("Empty criteria");
		}
		parseOr();
		if (position < tokens.size()) {
			throw new IllegalArgumentException("Unexpected '" + tokens.get(position) + "' in criteria");
		}
	}

	private static List<String> tokenize(String criteria) {
		List<String> tokens = new ArrayList<>();
		Matcher matcher = TOKEN.matcher(criteria);
		int end = 0;
		while (end < criteria.length() && matcher.find(end) && matcher.start() == end) {
			String token = matcher.group(1) != null ? matcher.group(1) : matcher.group(2) != null ? matcher.group(2) : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
			if (token == null) {
				break;
			}
			tokens.add(token);
			end = matcher.end();
		}
		if (!criteria.substring(end).isBlank()) {
			throw new IllegalArgumentException("Cannot read criteria at '" + criteria.substring(end).trim() + "'");
		}
		return tokens;
	}

	private void parseOr() {
		parseAnd();
		while (accept("||") || accept("or")) {
			parseAnd();
		}
	}

	private void parseAnd() {
		parseNot();
		while (accept("&&") || accept("and")) {
			parseNot();
		}
	}

	private void parseNot() {
		if (accept("!")) {
			parseNot();
			return;
		}
		boolean condition = parseOperand();
		if (acceptComparison()) {
			parseOperand();
		} else if (!condition) {
			throw new IllegalArgumentException("Expected a comparison after '" + tokens.get(position - 1) + "'");
		}
	}

	/** Parses an operand with its arithmetic; returns whether it is a condition by itself (a method call, a boolean, a group). */
	private boolean parseOperand() {
		boolean condition = parseTerm();
		while (accept("+") || accept("-") || accept("*") || accept("/")) {
			parseTerm();
			condition = false;
		}
		return condition;
	}

	private boolean parseTerm() {
		String token = next();
		if (token.equals("(")) {
			parseOr();
			expect(")");
			return true;
		}
		if (token.equals("-")) {
			return parseTerm();
		}
		if (token.startsWith("\"") || token.startsWith("'") || Character.isDigit(token.charAt(0))) {
			return false;
		}
		if (!Character.isLetter(token.charAt(0)) && token.charAt(0) != '_') {
			throw new IllegalArgumentException("Unexpected '" + token + "' in criteria");
		}
		String lower = token.toLowerCase(Locale.ROOT);
		if (lower.equals("true") || lower.equals("false")) {
			return true;
		}
		if (!lower.equals("null") && !SYSTEM_ROOTS.contains(lower) && !fieldNames.contains(lower)) {
			throw new IllegalArgumentException("No field " + token + " in the form");
		}
		boolean call = false;
		while (accept(".")) {
			String member = next();
			if (!Character.isLetter(member.charAt(0))) {
				throw new IllegalArgumentException("Expected a name after '.' but found '" + member + "'");
			}
			call = false;
			if (accept("(")) {
				if (!accept(")")) {
					do {
						parseOperand();
					} while (accept(","));
					expect(")");
				}
				call = true;
			}
		}
		return call;
	}

	private boolean acceptComparison() {
		for (String operator : new String[] { "==", "!=", "<=", ">=", "<", ">" }) {
			if (accept(operator)) {
				return true;
			}
		}
		return false;
	}

	private boolean accept(String token) {
		if (position < tokens.size() && tokens.get(position).equalsIgnoreCase(token)) {
			position++;
			return true;
		}
		return false;
	}

	private void expect(String token) {
		if (!accept(token)) {
			throw new IllegalArgumentException("Expected '" + token + "'" + (position < tokens.size() ? " but found '" + tokens.get(position) + "'" : " at the end"));
		}
	}

	private String next() {
		if (position >= tokens.size()) {
			throw new IllegalArgumentException("Criteria ends too early");
		}
		return tokens.get(position++);
	}
}
