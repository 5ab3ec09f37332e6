package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

class Kurtosis extends Moment implements Serializable {


	private static final long serialVersionUID = -94325482223363819L;
protected double execute(double[] doubles){
        // Commons-math Kurtosis returns NaN for fewer than four values.
        return new org.apache.commons.math3.stat.descriptive.moment.Kurtosis().evaluate(doubles);
    }


    
}
