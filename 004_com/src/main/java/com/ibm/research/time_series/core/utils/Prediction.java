/*
 * Carries one forecast: a value, lower and upper bounds that may be null, and an error figure. All
 * four are set once in the constructor and exposed through getters. toString prints all four, with
 * null bounds shown as "null".
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;

/**
 * A forecast value with its bounds (may be null) and its error.
 */
public class Prediction<T> implements Serializable {
    private static final long serialVersionUID = 5348734178931538431L;
    private final T value;
    private final T lowerBound;
    private final T upperBound;
    private final double error;

    public Prediction(T value, T lowerBound, T upperBound, double error) {
        this.value = value;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.error = error;
    }

    public T getValue() {
        return value;
    }

    public T getLowerBound() {
        return lowerBound;
    }

    public T getUpperBound() {
        return upperBound;
    }

    public double getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Prediction(value=" + value + ", lowerBound=" + lowerBound + ", upperBound=" + upperBound + ", error=" + error + ")";
    }
}
