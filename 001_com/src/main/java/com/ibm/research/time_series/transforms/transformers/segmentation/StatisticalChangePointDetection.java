/*
 * Splits a range of double observations into segments, cutting when a new value lies at least
 * threshold standard deviations from the mean of the segment built so far. A running mean and
 * running sum of squared deviations are updated per value and reset at each cut. Each segment is
 * keyed by the time tick of its first observation, and the last partial segment is also emitted.
 */
package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

class StatisticalChangePointDetection extends UnaryTransform<Double, Segment<Double>> {

	private final double threshold;
	private final int minSegmentSize;
	
	/**
	 * Defaults: no cut is tested until a segment holds two values, and a cut needs a distance of
	 * two standard deviations.
	 */
	StatisticalChangePointDetection() {
		this.minSegmentSize = 2;
		this.threshold = 2;
	}
	StatisticalChangePointDetection(int minSegmentSize, double threshold) {
		this.minSegmentSize = minSegmentSize;
		this.threshold = threshold;
	}

	@Override
	public ObservationCollection<Segment<Double>> evaluate(long t1, long t2, boolean inclusive) {
		ObservationCollection<Double> values = this.timeSeries.getValues(t1, t2, inclusive);
		MutableObservationCollection<Double> currentSegment = new MutableObservationCollection<>();
		double mean = 0;
		double variance = 0;
		MutableObservationCollection<Segment<Double>> result = new MutableObservationCollection<>();

		for (Observation<Double> obs : values) {
			// Example: after values 1 and 3 the mean is 2 and the sum is 2, so sd is sqrt(2 / 2) =
			// 1; a next value of 10 scores 8 and starts a new segment.
			if (currentSegment.size() >= this.minSegmentSize) {
				// The running sum divided by the count gives the population variance.
				double sd = Math.sqrt(variance / currentSegment.size());
				double zScore = (obs.getValue() - mean) / sd;
				if (Math.abs(zScore) >= this.threshold) {
					// start a new segment if z-score crosses threshold
					result.add(new Observation<>(currentSegment.first().getTimeTick(), Segment.<Double>fromSeries(currentSegment)));
					currentSegment = new MutableObservationCollection<>();
					// The state is reset before the value is added below, so the value that
					// crossed the threshold becomes the first member of the new segment.
					mean = 0;
					variance = 0;
				} 
			}

			currentSegment.add(obs);

			// update mean and variance
			double oldMean = mean;
			mean = mean + (obs.getValue() - mean) / currentSegment.size();
			variance = variance + (obs.getValue() - oldMean) * (obs.getValue() - mean);
		}

		// add the last partial segment
		if (!currentSegment.isEmpty()) {
			result.add(new Observation<>(currentSegment.first().getTimeTick(), Segment.<Double>fromSeries(currentSegment)));
		}
		return result;
	}

	@Override
	public Object clone() {
		return new StatisticalChangePointDetection(this.minSegmentSize, this.threshold);
	}
}
