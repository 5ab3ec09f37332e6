/*
 * Holder pairing an observed value with the forecast made for it and a list of bound values, each
 * exposed both as a public final field and through an accessor. toString renders them as
 * ground_truth=(tick,value), forecast=(tick,value) followed by the bounds list.
 */
package com.ibm.research.time_series.transforms.transformers.math.containers;

import com.ibm.research.time_series.core.observation.Observation;

import java.io.Serializable;
import java.util.List;

/**
 * Data class to represent anomalies
 *
 */
public class Anomaly implements Serializable {

    private static final long serialVersionUID = -6682388659108745456L;

    public final Observation<Double> groundTruth;
    public final Observation<Double> forecast;
    public final List<Double> bounds;

    public Observation<Double> groundTruth() {
        return groundTruth;
    }

    public Observation<Double> forecast() {
        return forecast;
    }

    public List<Double> bounds() {
        return bounds;
    }

    public Anomaly(Observation<Double> groundTruth, Observation<Double> forecast, List<Double> bounds) {
        this.groundTruth = groundTruth;
        this.forecast = forecast;
        this.bounds = bounds;
    }

    @Override
    public String toString() {
        return "ground_truth=(" + groundTruth.getTimeTick() + "," + groundTruth.getValue() + "), forecast=(" + forecast.getTimeTick() + ","
                + forecast.getValue() + "), bounds=" + bounds.toString();
    }
}
