/*
 * Computes the excess kurtosis of a segment's values, which Moment passes in as an array.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

class Kurtosis extends Moment implements Serializable {


	private static final long serialVersionUID = -94325482223363819L;
private final boolean biased;

    /** @param biased true: the plain excess m4 / m2^2 - 3; false: the bias-corrected estimator */
    Kurtosis(boolean biased) {
        this.biased = biased;
    }

    protected double execute(double[] doubles){
        if (biased) {
            // Example: values 1, 2, 3, 4 give m2 = 1.25 and m4 = 2.5625, so 2.5625 / 1.5625 - 3 =
            // -1.36.
            return centralMoment(doubles, 4) / Math.pow(centralMoment(doubles, 2), 2) - 3.0;
        }
        // Commons-math returns NaN here for fewer than four values.
        return new org.apache.commons.math3.stat.descriptive.moment.Kurtosis().evaluate(doubles);
    }


    
}
