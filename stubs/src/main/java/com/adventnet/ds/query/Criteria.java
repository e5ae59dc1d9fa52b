// Stand-in for the platform's query Criteria: a column compared with a value (or another column), joined by AND / OR.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Comparators, as the callers use them: 0 equal, 1 not equal, 2 like ('*' is the wildcard), 5 greater than,
 * 7 less than, 8 in, 9 not in. A null value with 0 / 1 reads IS NULL / IS NOT NULL.
 */
public class Criteria {

	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int LIKE = 2;
	public static final int GREATER_THAN = 5;
	public static final int LESS_THAN = 7;
	public static final int IN = 8;
	public static final int NOT_IN = 9;

	private Column column;
	private Object value;
	private int comparator;
	private boolean caseSensitive;
	private Criteria left;
	private Criteria right;
	private String operator;

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, false);
	}

	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		if (comparator != EQUAL && comparator != NOT_EQUAL && comparator != LIKE && comparator != GREATER_THAN
				&& comparator != LESS_THAN && comparator != IN && comparator != NOT_IN) {
			throw new IllegalArgumentException("Unknown comparator " + comparator);
		}
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
	}

	private Criteria(Criteria left, String operator, Criteria right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Criteria and(Criteria other) {
		return other == null ? this : new Criteria(this, "AND", other);
	}

	public Criteria or(Criteria other) {
		return other == null ? this : new Criteria(this, "OR", other);
	}

	public Criteria and(Column column, Object value, int comparator) {
		return and(new Criteria(column, value, comparator));
	}

	/** The column compared; for criteria joined by AND / OR, that of the first. */
	public Column getColumn() {
		return operator == null ? column : left.getColumn();
	}

	static List<Object> values(Object value) {
		List<Object> values = new ArrayList<>();
		if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		} else {
			values.add(value);
		}
		return values;
	}

	/** Appends this criteria as SQL, its values as parameters. */
	public void appendSQL(StringBuilder sql, List<Object> params) {
		if (operator != null) {
			sql.append('(');
			left.appendSQL(sql, params);
			sql.append(' ').append(operator).append(' ');
			right.appendSQL(sql, params);
			sql.append(')');
			return;
		}
		String lhs = column.toSQL();
		if (value instanceof Column) {
			sql.append(lhs).append(operatorSQL()).append(((Column) value).toSQL());
			return;
		}
		switch (comparator) {
		case EQUAL:
		case NOT_EQUAL:
			if (value == null) {
				sql.append(lhs).append(comparator == EQUAL ? " IS NULL" : " IS NOT NULL");
				return;
			}
			break;
		case LIKE:
			sql.append(caseSensitive ? "BINARY " : "").append(lhs).append(" LIKE ?");
			params.add(String.valueOf(value).replace('*', '%'));
			return;
		case IN:
		case NOT_IN:
			List<Object> values = values(value);
			if (values.isEmpty()) {
				sql.append(comparator == IN ? "1=0" : "1=1");
				return;
			}
			sql.append(lhs).append(comparator == IN ? " IN (" : " NOT IN (");
			for (int i = 0; i < values.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
				params.add(values.get(i));
			}
			sql.append(')');
			return;
		default:
			break;
		}
		sql.append(caseSensitive && value instanceof String ? "BINARY " : "").append(lhs).append(operatorSQL()).append('?');
		params.add(value);
	}

	private String operatorSQL() {
		switch (comparator) {
		case NOT_EQUAL:
			return " <> ";
		case GREATER_THAN:
			return " > ";
		case LESS_THAN:
			return " < ";
		default:
			return " = ";
		}
	}

	/** Whether a row held in a DataObject meets this criteria (columns of other tables are not checked). */
	public boolean matches(Row row) {
		if (operator != null) {
			return "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
		}
		if (column.getTableAlias() != null && !column.getTableAlias().equals(row.getTableName())) {
			return true;
		}
		Object actual = row.get(column.getColumnName());
		Object expected = value instanceof Column ? row.get(((Column) value).getColumnName()) : value;
		switch (comparator) {
		case EQUAL:
			return same(actual, expected);
		case NOT_EQUAL:
			return !same(actual, expected);
		case LIKE:
			String regex = ("\\Q" + expected + "\\E").replace("*", "\\E.*\\Q");
			return actual != null && (caseSensitive ? String.valueOf(actual).matches(regex)
					: String.valueOf(actual).toLowerCase().matches(regex.toLowerCase()));
		case IN:
		case NOT_IN:
			boolean found = values(expected).stream().anyMatch(v -> same(actual, v));
			return comparator == IN ? found : !found;
		default:
			int order = compare(actual, expected);
			return comparator == GREATER_THAN ? order > 0 : order < 0;
		}
	}

	private boolean same(Object actual, Object expected) {
		if (actual instanceof Number && expected instanceof Number) {
			return compare(actual, expected) == 0;
		}
		if (!caseSensitive && actual instanceof String && expected instanceof String) {
			return ((String) actual).equalsIgnoreCase((String) expected);
		}
		return Objects.equals(actual == null ? null : actual.toString(), expected == null ? null : expected.toString());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object actual, Object expected) {
		if (actual == null || expected == null) {
			return actual == expected ? 0 : actual == null ? -1 : 1;
		}
		if (actual instanceof Number && expected instanceof Number) {
			return Double.compare(((Number) actual).doubleValue(), ((Number) expected).doubleValue());
		}
		return ((Comparable) actual).compareTo(expected);
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();
		List<Object> params = new ArrayList<>();
		appendSQL(sql, params);
		return sql + " " + params;
	}
}
