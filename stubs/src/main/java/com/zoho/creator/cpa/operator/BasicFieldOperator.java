// Stand-in for the platform's BasicFieldOperator: how a field is compared with a value (as persistence comparators).
package com.zoho.creator.cpa.operator;

public enum BasicFieldOperator {
	EQUAL(0);

	private final int comparator;

	BasicFieldOperator(int comparator) {
		this.comparator = comparator;
	}

	/** The persistence Criteria comparator. */
	public int getComparator() {
		return comparator;
	}
}
