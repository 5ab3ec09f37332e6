/*
 * Computes a segment's sample standard deviation with commons-math, dividing by n - 1; one value
 * gives 0.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import java.io.Serializable;

class StandardDeviation extends Moment implements Serializable {
    
	private static final long serialVersionUID = 9099843110726673260L;

	
	protected double execute(double[] doubles) {
        return new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation().evaluate(doubles);
    }
    
    
}
