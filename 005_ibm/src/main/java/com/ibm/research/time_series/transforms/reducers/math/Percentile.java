/*
 * Reduces a segment of doubles to one percentile using Apache Commons Math: the values are copied
 * into an array and evaluated at the stored quantile.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

/** The value at the given percentile (0 to 100) of the values, NaN for none. */
class Percentile extends UnaryReducer<Double, Double> {
    private static final long serialVersionUID = 7398113302442713385L;

    /**
     * A percentile from 0 to 100, fixed per instance.
     */
    private final double quantile;

    Percentile(double quantile) {
        this.quantile = quantile;
    }

    @Override
    public Double reduceSegment(Segment<Double> segment) {
        double[] values = segment.stream().mapToDouble(Observation::getValue).toArray();
        // A quantile of 0 takes the minimum instead, because the Commons Percentile accepts only
        // values above 0 and up to 100. An empty segment gives NaN on either path.
        if (quantile == 0) {
            return org.apache.commons.math3.stat.StatUtils.min(values);
        }
        return new org.apache.commons.math3.stat.descriptive.rank.Percentile(quantile)
                .evaluate(values);
    }
}
