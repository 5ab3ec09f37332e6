/*
 * Reduces a segment of doubles to its smallest value, returned as an OptionalDouble that is empty
 * when the segment has no observations.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.OptionalDouble;

/** The smallest value, empty for no values. */
class Min extends UnaryReducer<Double, OptionalDouble> {
    private static final long serialVersionUID = -6069232327473216230L;

    @Override
    public OptionalDouble reduceSegment(Segment<Double> segment) {
        return segment.stream().mapToDouble(Observation::getValue).min();
    }
}
