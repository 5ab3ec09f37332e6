package com.ibm.bluej.util.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** Resolving overlaps among spans. */
public class OverlappingSpans {
	/**
	 * The spans (by identity) to remove so that the rest do not overlap, keeping longer spans
	 * first.
	 */
	public static Set<Span> spansToRemoveForLongestNonOverlapping(List<Span> spans) {
		List<Span> byLength = new ArrayList<>(spans);
		byLength.sort((a, b) -> b.length() - a.length());
		NonOverlappingSpans kept = new NonOverlappingSpans();
		Set<Span> remove = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Span s : byLength)
			if (!kept.addSpan(s))
				remove.add(s);
		return remove;
	}
}
