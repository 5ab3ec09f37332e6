package com.ibm.bluej.util.common;

import java.util.List;

/** Sorting of pairs by their second value. */
public class SecondPairComparator {
	/** Sorts by second, largest first. */
	public static <A, B extends Comparable<? super B>> void sortR(List<Pair<A, B>> pairs) {
		pairs.sort((p1, p2) -> p2.second.compareTo(p1.second));
	}
}
