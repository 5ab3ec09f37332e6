package com.ibm.bluej.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A character (or segment) range, start inclusive and end exclusive. */
public class Span implements Serializable, Comparable<Span> {
	private static final long serialVersionUID = 1L;
	public int start;
	public int end;

	public Span() {
	}

	public Span(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public Span(Span s) {
		this(s.start, s.end);
	}

	public int length() {
		return end - start;
	}

	public String substring(String text) {
		return text.substring(start, end);
	}

	public void addOffset(int offset) {
		start += offset;
		end += offset;
	}

	/** The length of the overlap divided by the length of the longer span, in [0,1]. */
	public double overlapPercent(Span o) {
		int overlap = Math.min(end, o.end) - Math.max(start, o.start);
		if (overlap <= 0)
			return 0;
		return (double) overlap / Math.max(length(), o.length());
	}

	/** text with pre inserted before the span and post after it. */
	public static String highlight(String text, Span span, String pre, String post) {
		return text.substring(0, span.start) + pre + span.substring(text) + post + text.substring(span.end);
	}

	/**
	 * The index span of the segments that s covers, end exclusive: the first segment ending after
	 * s.start through the last segment starting before s.end.
	 */
	public static Span toSegmentSpan(Span s, List<? extends Span> segs) {
		int first = 0;
		while (first < segs.size() - 1 && segs.get(first).end <= s.start)
			first++;
		int last = first;
		while (last + 1 < segs.size() && segs.get(last + 1).start < s.end)
			last++;
		return new Span(first, last + 1);
	}

	/**
	 * For each span, the index span of the segments whose boundaries it matches exactly; null where
	 * its start or end is not a segment boundary.
	 */
	public static List<Span> toSegmentSpans(List<? extends Span> spans, List<? extends Span> segs) {
		List<Span> result = new ArrayList<>();
		for (Span s : spans) {
			int first = -1, last = -1;
			for (int i = 0; i < segs.size(); i++) {
				if (segs.get(i).start == s.start)
					first = i;
				if (segs.get(i).end == s.end)
					last = i;
			}
			result.add(first == -1 || last < first ? null : new Span(first, last + 1));
		}
		return result;
	}

	@Override
	public int compareTo(Span o) {
		if (start != o.start)
			return Integer.compare(start, o.start);
		return Integer.compare(end, o.end);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		Span s = (Span) o;
		return start == s.start && end == s.end;
	}

	@Override
	public int hashCode() {
		return start * 31 + end;
	}

	@Override
	public String toString() {
		return "[" + start + "," + end + ")";
	}
}
