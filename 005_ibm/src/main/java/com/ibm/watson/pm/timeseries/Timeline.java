/*
 * Holds time values with their units and compares timelines by content rather than by identity.
 */
package com.ibm.watson.pm.timeseries;

import java.util.Arrays;

public class Timeline implements ITimeline {

	private static final long serialVersionUID = -2403358785580377815L;

	private final TimeUnits units;
	private final long[] times;

	public Timeline(TimeUnits units, long[] times) {
		this.units = units;
		// The array is kept as given, and getTimeValues returns that same array, so a caller's
		// later changes show through.
		this.times = times;
	}

	@Override
	public TimeUnits getTimeUnits() {
		return units;
	}

	@Override
	public long[] getTimeValues() {
		return times;
	}

	@Override
	public boolean equals(Object obj) {
		// Any ITimeline with the same units and the same times in the same order counts as equal,
		// not only a Timeline.
		if (!(obj instanceof ITimeline))
			return false;
		ITimeline other = (ITimeline) obj;
		return units == other.getTimeUnits() && Arrays.equals(times, other.getTimeValues());
	}

	@Override
	public int hashCode() {
		return 31 * units.hashCode() + Arrays.hashCode(times);
	}
}
