/*
 * Computes, for each window of the series, a sum of squared correlations between the window and
 * copies of it shifted by whole multiples of period. Windows start at t1 and advance by step until
 * the start passes t2, and each result is keyed by its window start.
 */
package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest;

class LjungBox extends UnaryTransform<Double, LjungBoxTest> {

	private static final long serialVersionUID = -885718923623980502L;
	private long window;
	private long step;
	private int numLags;
	private long period;
	
	LjungBox(long window, long step, int numLags, long period) {
		this.window = window;
		this.step = step;
		this.numLags = numLags;
		this.period = period;
	}

	@Override
	public ObservationCollection<LjungBoxTest> evaluate(long t1, long t2, boolean inclusive) {
		TSBuilder<LjungBoxTest> tsBuilder = Observations.newBuilder();
		long start = t1;
		// The window covers window ticks from start, so windows near t2 and the shifted windows
		// may read past t2.
		long end = start + (window - 1);
		while(start <= t2) {
			
			double sum = 0.0;
			
			// k runs from 0 to numLags inclusive, so numLags + 1 terms are summed, and k = 0 pairs
			// the window with itself.
			for(int k=0; k<=numLags; k++) {
				ObservationCollection<Double> leftWindow = getTimeSeries().getValues(start, end, inclusive);
				ObservationCollection<Double> rightWindow = getTimeSeries().getValues(start + (k*period), end + (k*period), inclusive);
				TimeSeries<Double> leftTS = TimeSeries.fromObservations(leftWindow);
				TimeSeries<Double> rightTS = TimeSeries.fromObservations(rightWindow);
				double acVal = leftTS.reduce(rightTS, MathReducers.correlation()).doubleValue();
				// Each squared correlation is divided by window minus the shift; for window 10 and
				// period 1 the divisors are 10, 9, 8 and so on.
				sum += Math.pow(acVal, 2) / (window - k*period);
			}
			tsBuilder.add(new Observation<>(start, new LjungBoxTest(sum)));
			start += step;
			end = start + (window - 1);
		}
		return tsBuilder.result();
	}
	
	@Override
	public long getWindow() {
		return window;
	}

	@Override
	public long getStep() {
		return step;
	}
	
	@Override
	public Object clone() {
		return new LjungBox(this.window, this.step, this.numLags, this.period);
	}
}
