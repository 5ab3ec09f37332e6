/*
 * Reduces one segment of doubles to a single number by copying its values, in iteration order,
 * into an array and passing it to DistanceCorrelationUtils.dVar.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/** The distance variance of the values. */
class DistanceVariance extends UnaryReducer<Double, Double> {
    private static final long serialVersionUID = 3312298391436587641L;

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        return DistanceCorrelationUtils.dVar(segment.stream().mapToDouble(Observation::getValue).toArray());
    }
}
