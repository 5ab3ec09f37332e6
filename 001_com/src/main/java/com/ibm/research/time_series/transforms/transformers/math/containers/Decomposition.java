/*
 * Holds a residual, seasonal and trend value as public final doubles with matching accessors;
 * toString prints each on its own tab-indented line inside Decomposition( ... ).
 */
package com.ibm.research.time_series.transforms.transformers.math.containers;

/**
 * Data class to hold decomposed signals
 *
 */
public class Decomposition {

    public final double residual;
    public final double seasonal;
    public final double trend;

    public Decomposition(double residual, double seasonal, double trend) {
        this.residual = residual;
        this.seasonal = seasonal;
        this.trend = trend;
    }

    public double residual() {
        return residual;
    }

    public double seasonal() {
        return seasonal;
    }

    public double trend() {
        return trend;
    }
    
    @Override
    public String toString() {
    	return "Decomposition(\n\tresidual="+residual+"\n\tseasonal="+seasonal+"\n\ttrend="+trend+"\n)";
    }
}
