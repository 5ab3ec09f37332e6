package com.ibm.bluej.util.common;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/** Collection helpers. */
public class CollectionUtil {
	/** Sorts the list by the key of each element. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> void sort(List<T> list, Function<T, ? extends Comparable> key, boolean descending) {
		Comparator<T> c = (a, b) -> key.apply(a).compareTo(key.apply(b));
		list.sort(descending ? c.reversed() : c);
	}
}
