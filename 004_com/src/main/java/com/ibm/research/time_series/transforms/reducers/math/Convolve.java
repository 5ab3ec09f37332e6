/*
 * Convolves the values of two segments by position and drops timestamps; the result holds left
 * length plus right length minus one entries, so 3 and 2 values give 4.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.util.MathArrays;

class Convolve extends BinaryReducer<Double, Double, double[]> {
	@Override
	public double[] reduceSegment(Segment<Double> left, Segment<Double> right) {
		return MathArrays.convolve(
				left.stream().mapToDouble(Observation::getValue).toArray(),
				right.stream().mapToDouble(Observation::getValue).toArray()
		);
	}
}
