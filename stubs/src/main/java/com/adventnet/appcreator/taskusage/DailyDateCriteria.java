// Stand-in for the platform's DailyDateCriteria: which days of daily task usage to read.
package com.adventnet.appcreator.taskusage;

import java.time.LocalDate;

public class DailyDateCriteria {

	/** How the usage day is compared with the given day. */
	public enum Operator {
		EQUALS(" = ");

		private final String sql;

		Operator(String sql) {
			this.sql = sql;
		}

		String getSql() {
			return sql;
		}
	}

	private final Operator operator;
	private final LocalDate date;

	public DailyDateCriteria(Operator operator, LocalDate date) {
		this.operator = operator;
		this.date = date;
	}

	public Operator getOperator() {
		return operator;
	}

	public LocalDate getDate() {
		return date;
	}
}
