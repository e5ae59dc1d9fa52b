// Stand-in for the platform's query Range: the rows from a 1-based start index (0 reads as 1), at most numOfObjects of them.
package com.adventnet.ds.query;

public class Range {

	private final int startIndex;
	private final int numOfObjects;

	public Range(int startIndex, int numOfObjects) {
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	String toSQL() {
		return " LIMIT " + numOfObjects + " OFFSET " + Math.max(startIndex - 1, 0);
	}
}
