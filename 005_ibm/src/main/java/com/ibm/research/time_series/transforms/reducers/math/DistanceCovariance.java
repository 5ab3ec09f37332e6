/*
 * Reduces two segments of doubles to one number: each segment's values are copied into an array in
 * iteration order, and the two arrays go to DistanceCorrelationUtils.dCov.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/** The distance covariance of two series' values, paired by position. */
class DistanceCovariance extends BinaryReducer<Double, Double, Double> {
    private static final long serialVersionUID = -8235815960366468036L;

    @Override
    public Double reduceSegment(Segment<Double> left, Segment<Double> right) {
        // Each array keeps its own segment's length, and nothing here trims the two to a common
        // size.
        return DistanceCorrelationUtils.dCov(left.stream().mapToDouble(Observation::getValue).toArray(),
                right.stream().mapToDouble(Observation::getValue).toArray());
    }
}
