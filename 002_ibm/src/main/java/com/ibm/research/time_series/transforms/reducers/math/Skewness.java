package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

class Skewness extends Moment implements Serializable{

    private final boolean biased;

    /** @param biased true: the plain moment ratio m3 / m2^1.5; false: the bias-corrected estimator */
    Skewness(boolean biased) {
        this.biased = biased;
    }

    protected double execute(double[] doubles){
        if (biased) {
            return centralMoment(doubles, 3) / Math.pow(centralMoment(doubles, 2), 1.5);
        }
        // Commons-math Skewness returns NaN for fewer than three values.
        return new org.apache.commons.math3.stat.descriptive.moment.Skewness().evaluate(doubles);
    }

}
