package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

class Skewness extends Moment implements Serializable{

    protected double execute(double[] doubles){
        // Commons-math Skewness returns NaN for fewer than three values.
        return new org.apache.commons.math3.stat.descriptive.moment.Skewness().evaluate(doubles);
    }

}
