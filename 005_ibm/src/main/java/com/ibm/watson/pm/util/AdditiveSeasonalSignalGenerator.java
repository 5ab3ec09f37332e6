/*
 * Produces a synthetic series by adding a linear trend, a sine season and Gaussian noise at each
 * sample index. The timeline supplies only the number of samples and is attached to the result.
 */
package com.ibm.watson.pm.util;

import com.ibm.watson.pm.timeseries.ITimeline;
import com.ibm.watson.pm.timeseries.ITimeseries;
import com.ibm.watson.pm.timeseries.Timeseries;

import java.util.Random;

/**
 * Sample i of the timeline gets offset + slope*i + amplitude*sin(2*pi*(i + phase)/samplesPerSeason)
 * + noise*N(0,1), the noise drawn from a fixed seed so that a series can be made again.
 */
public class AdditiveSeasonalSignalGenerator implements ISignalGenerator {

	private final int offset;
	private final double slope;
	private final int samplesPerSeason;
	private final int phase;
	private final double amplitude;
	private final double noise;

	public AdditiveSeasonalSignalGenerator(int offset, double slope, int samplesPerSeason, int phase, double amplitude, double noise) {
		if (samplesPerSeason <= 0)
			throw new IllegalArgumentException("samplesPerSeason must be positive: " + samplesPerSeason);
		this.offset = offset;
		this.slope = slope;
		this.samplesPerSeason = samplesPerSeason;
		this.phase = phase;
		this.amplitude = amplitude;
		this.noise = noise;
	}

	@Override
	public ITimeseries generateTimeseries(ITimeline timeline) {
		// The seed is samplesPerSeason. Two generators with the same season length therefore draw
		// the same noise, and repeated calls with timelines of equal length return equal values.
		Random random = new Random(samplesPerSeason);
		double[] v = new double[timeline.getTimeValues().length];
		for (int i = 0; i < v.length; i++)
			v[i] = offset + slope * i + amplitude * Math.sin(2 * Math.PI * (i + phase) / samplesPerSeason) + noise * random.nextGaussian();
		return new Timeseries(timeline, v);
	}
}
