// Stand-in for the platform's MonthlyDateCriteria: which months of monthly task usage to read.
package com.adventnet.appcreator.taskusage;

import java.time.YearMonth;

public class MonthlyDateCriteria {

	/** How the usage month is compared with the given month. */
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
	private final YearMonth month;

	public MonthlyDateCriteria(Operator operator, YearMonth month) {
		this.operator = operator;
		this.month = month;
	}

	public Operator getOperator() {
		return operator;
	}

	public YearMonth getMonth() {
		return month;
	}
}
