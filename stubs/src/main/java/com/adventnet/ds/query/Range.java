// Stand-in for the platform's query Range: the rows from a 1-based start index (0 reads as 1), at most numOfObjects of them.
package com.adventnet.ds.query;

import java.util.List;

public class Range {

	private final int startIndex;
	private final int numOfObjects;

	public Range(int startIndex, int numOfObjects) {
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	/** The LIMIT clause; its two numbers are appended to params. */
	String toSQL(List<Object> params) {
		params.add(numOfObjects);
		params.add(Math.max(startIndex - 1, 0));
		return " LIMIT ? OFFSET ?";
	}
}
