/*
 * Reduces a segment of doubles to the sum of its values through a DoubleStream; an empty segment
 * gives 0.0.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/** The sum of the values (0 for none). */
class Sum extends UnaryReducer<Double, Double> {
    private static final long serialVersionUID = 4137720946160941851L;

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        return segment.stream().mapToDouble(Observation::getValue).sum();
    }
}
