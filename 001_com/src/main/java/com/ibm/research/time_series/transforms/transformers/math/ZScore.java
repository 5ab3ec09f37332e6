/*
 * Standardises each value as (value - mean) / sd, e.g. mean 10 and sd 2 turn 14 into 2. A mean or
 * sd left null is computed afresh over the requested range on each evaluate call, so the
 * no-argument form scales each range by its own statistics.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

import java.io.Serializable;

/**
 * Returns the calculate a ZScore based on the specified average and standard deviation
 *
 */
@SuppressWarnings("serial")
class ZScore extends UnaryTransform<Double, Double> implements Serializable {

    private static final long serialVersionUID = -2887785818299798449L;
    private Double sd;
    private Double mean;

    ZScore(Double mean, Double sd) {
        this.mean = mean;
        this.sd = sd;
    }

    ZScore() {
        this.sd = null;
        this.mean = null;
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {

        double locSd = (sd == null) ? timeSeries.reduceRange(MathReducers.standardDeviation(),t1,t2,inclusive) : sd;
        double locMean = (mean == null) ? timeSeries.reduceRange(MathReducers.average(),t1,t2,inclusive) : mean;

        // A zero standard deviation yields infinite or NaN scores through double division.
        return timeSeries.map(val -> ((val - locMean) / locSd)).getValues(t1,t2,inclusive);
    }

    @Override
    public Object clone() {
        return new ZScore(mean, sd);
    }

}
