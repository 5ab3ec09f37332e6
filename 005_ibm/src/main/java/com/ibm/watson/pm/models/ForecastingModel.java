/*
 * Adapts a regular online algorithm, which works in steps, to timestamped values. Each update
 * checks that times strictly increase, passes the value to the algorithm and records the first
 * time, the last time and the update count. Those three fields give the mean interval, which turns
 * a query time into a step count for forecastAt, errorAt and boundsAt. resetModel clears both the
 * algorithm and these fields, so the next update starts a new time axis.
 */
package com.ibm.watson.pm.models;

import com.ibm.watson.pm.PMException;
import com.ibm.watson.pm.algorithms.IForecastingAlgorithm;
import com.ibm.watson.pm.algorithms.IRegularOnlineAlgorithm;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.TimeUnits;

/**
 * Maps times to the steps of a regular online algorithm: a time t is
 * max(1, round((t - last update) / mean interval)) steps ahead.
 */
public class ForecastingModel implements IForecastingModel {

	private static final long serialVersionUID = -4522227342813739108L;

	private final IRegularOnlineAlgorithm algorithm;
	private TimeUnits timeUnits;
	private long firstTime;
	/**
	 * Long.MIN_VALUE marks that no update has happened, and getLastTimeUpdated returns it until
	 * the first one.
	 */
	private long lastTime = Long.MIN_VALUE;
	private long updates;

	public ForecastingModel(IForecastingAlgorithm algorithm) {
		this(algorithm, TimeUnits.Undefined);
	}

	public ForecastingModel(IForecastingAlgorithm algorithm, TimeUnits timeUnits) {
		if (!(algorithm instanceof IRegularOnlineAlgorithm))
			throw new IllegalArgumentException("not a regular online algorithm: " + algorithm);
		this.algorithm = (IRegularOnlineAlgorithm) algorithm;
		this.timeUnits = timeUnits;
	}

	@Override
	public void updateModel(TimeUnits units, long time, double value) throws PMException {
		// The check is skipped before the first update, so any first time is accepted. An equal or
		// earlier time throws before the algorithm sees the value, which leaves all state
		// unchanged.
		if (updates > 0 && time <= lastTime)
			throw new PMException("time " + time + " is not after the last update " + lastTime);
		algorithm.updateModel(value);
		timeUnits = units;
		if (updates == 0)
			firstTime = time;
		lastTime = time;
		updates++;
	}

	@Override
	public void updateModel(ITimeseries series) throws PMException {
		long[] times = series.getTimeline().getTimeValues();
		double[] values = series.getValues();
		for (int i = 0; i < times.length; i++) {
			// Times at or before the last update are skipped rather than rejected, so feeding an
			// overlapping series adds only its newer tail.
			if (updates == 0 || times[i] > lastTime)
				updateModel(series.getTimeUnits(), times[i], values[i]);
		}
	}

	@Override
	public boolean isInitialized() {
		return algorithm.isInitialized();
	}

	@Override
	public void resetModel() {
		algorithm.resetModel();
		lastTime = Long.MIN_VALUE;
		firstTime = 0;
		updates = 0;
	}

	@Override
	public long getLastTimeUpdated() {
		return lastTime;
	}

	@Override
	public long getAverageInterval() {
		// Example: updates at 100, 160 and 220 give round(120 / 2) = 60. A mean below 1 is raised
		// to 1, so stepsAhead never divides by zero.
		return updates < 2 ? 1 : Math.max(1, Math.round((double) (lastTime - firstTime) / (updates - 1)));
	}

	@Override
	public TimeUnits getTimeUnits() {
		return timeUnits;
	}

	@Override
	public IForecastingAlgorithm getAlgorithm() {
		return algorithm;
	}

	private int stepsAhead(long time) {
		// With interval 60 and last update 220, time 400 gives round(180 / 60) = 3 steps. Any time
		// at or before 220 still gives 1 step.
		return (int) Math.max(1, Math.round((double) (time - lastTime) / getAverageInterval()));
	}

	@Override
	public double forecastAt(long time) {
		return algorithm.forecastAhead(stepsAhead(time));
	}

	@Override
	public double errorAt(long time) {
		return algorithm.errorAhead(stepsAhead(time));
	}

	@Override
	public double[] boundsAt(long time, double confidence) {
		return algorithm.boundsAhead(stepsAhead(time), confidence);
	}

	@Override
	public String toString() {
		return "ForecastingModel[" + algorithm + ", " + updates + " updates, interval " + getAverageInterval() + " " + timeUnits + "]";
	}
}
