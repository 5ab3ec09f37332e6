/*
 * Builds a timeline of evenly spaced times by computing the array before it is handed to Timeline.
 */
package com.ibm.watson.pm.timeseries;

/**
 * Times start, start+step, ... up to but not including end.
 */
public class RegularTimeline extends Timeline {

	private static final long serialVersionUID = 6316744300467555925L;

	public RegularTimeline(TimeUnits units, long start, long end, long step) {
		super(units, times(start, end, step));
	}

	private static long[] times(long start, long end, long step) {
		if (step <= 0)
			throw new IllegalArgumentException("step must be positive: " + step);
		// The count is the ceiling of (end - start) / step. Start 0, end 10 and step 3 give 12 / 3
		// = 4 times: 0, 3, 6 and 9. An end at or before start gives no times.
		long[] t = new long[(int) Math.max(0, (end - start + step - 1) / step)];
		for (int i = 0; i < t.length; i++)
			t[i] = start + i * step;
		return t;
	}
}
