package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.io.Serializable;

/**
 * A moment is a real-valued quantitative measures of the 
 * shape of a set of series.
 */
abstract class Moment extends UnaryReducer<Double, Double> implements Serializable {
    
    /**
     * Subclasses receive the values in segment order with timestamps dropped, and return one
     * double.
     */
    protected abstract double execute(double[] doubles );

    /** the k-th central moment (mean of (x - mean)^k) of the values, NaN for none */
    static double centralMoment(double[] doubles, int k) {
        double mean = java.util.Arrays.stream(doubles).average().orElse(Double.NaN);
        return java.util.Arrays.stream(doubles).map(x -> Math.pow(x - mean, k)).average().orElse(Double.NaN);
    }
    
    @Override
    public Double reduceSegment(Segment<Double> segment) {
        
        // An empty segment passes an empty array, so the result depends on the subclass's handling
        // of no data.
        return execute(segment.stream().mapToDouble(Observation::getValue)
                    .toArray());
      
    }
    
}
