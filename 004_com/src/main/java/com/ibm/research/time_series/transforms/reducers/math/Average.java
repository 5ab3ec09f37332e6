/*
 * Averages the values of a segment and ignores their timestamps.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.OptionalDouble;

class Average extends UnaryReducer<Double, Double> {
	@Override
	public Double reduceSegment(Segment<Double> segment) {
		OptionalDouble avg = segment.observations.stream().mapToDouble(Observation::getValue).average();
		// An empty segment gives an empty OptionalDouble, which is reported as NaN rather than
		// thrown.
		return avg.isPresent() ? avg.getAsDouble() : Double.NaN;
	}
}
