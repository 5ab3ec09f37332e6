package com.ibm.bluej.util.common;

import java.util.Map;
import java.util.TreeMap;

/** A set of spans that do not overlap each other. */
public class NonOverlappingSpans {
	private final TreeMap<Integer, Span> byStart = new TreeMap<>();

	/** Adds the span and returns true if it overlaps no span already added; else false. */
	public boolean addSpan(Span s) {
		Map.Entry<Integer, Span> before = byStart.floorEntry(s.start);
		if (before != null && before.getValue().end > s.start)
			return false;
		Map.Entry<Integer, Span> after = byStart.ceilingEntry(s.start);
		if (after != null && after.getKey() < s.end)
			return false;
		if (before != null && before.getKey() == s.start)
			return false;
		byStart.put(s.start, s);
		return true;
	}
}
