/*
 * Pairs a timeline with one value per time. The lengths are checked once, at construction, and the
 * units are taken from the timeline.
 */
package com.ibm.watson.pm.timeseries;

public class Timeseries implements ITimeseries {

	private static final long serialVersionUID = 5307316441930843264L;

	private final ITimeline timeline;
	private final double[] values;

	public Timeseries(ITimeline timeline, double[] values) {
		if (timeline.getTimeValues().length != values.length)
			throw new IllegalArgumentException("timeline holds " + timeline.getTimeValues().length + " times but " + values.length + " values are given");
		this.timeline = timeline;
		// Neither array is copied, so the length match is guaranteed only at construction.
		this.values = values;
	}

	@Override
	public ITimeline getTimeline() {
		return timeline;
	}

	@Override
	public TimeUnits getTimeUnits() {
		return timeline.getTimeUnits();
	}

	@Override
	public int getValueCount() {
		return values.length;
	}

	@Override
	public double[] getValues() {
		return values;
	}
}
