/*
 * Computes the Pearson correlation of two segments' values, pairing them by position rather than
 * by timestamp.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

class Correlation extends BinaryReducer<Double, Double, Double> {
	@Override
	public Double reduceSegment(Segment<Double> left, Segment<Double> right) {
		// Unequal lengths or fewer than three values give NaN instead of an exception, so a window
		// that is too small still yields a result.
		if (left.size() != right.size() || left.size() < 3)
			return Double.NaN;
		double[] leftArray = left.stream().mapToDouble(Observation::getValue).toArray();
		double[] rightArray = right.stream().mapToDouble(Observation::getValue).toArray();
		return new PearsonsCorrelation().correlation(leftArray, rightArray);
	}
}
