/*
 * Computes the autocorrelation of a segment by cross-correlating it with itself through
 * MathReducers.crossCorrelation, then keeping the part of that result whose timestamps run from 0
 * to the segment's end.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

class AutoCorrelation extends UnaryReducer<Double, Segment<Double>> {
	@Override
	public Segment<Double> reduceSegment(Segment<Double> segment) {
		TimeSeries<Double> left = TimeSeries.fromObservations(segment);
		TimeSeries<Double> right = TimeSeries.fromObservations(segment);
		Segment<Double> crossCorrSegment = left.reduce(right, MathReducers.crossCorrelation());
		return Segment.fromSeries(
				TimeSeries.fromObservations(crossCorrSegment)
				.getValues(0, segment.end));
	}
}
