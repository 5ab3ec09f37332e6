/*
 * Holds a snapshot of summary statistics for a numeric series, all in public final fields. The
 * general fields are copied from a Stats<Double> at construction, and the numeric ones (mean,
 * spread, extremes, quartiles) come in as arguments. toString prints one name: value line per
 * field.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.core_transforms.general.Stats;
import com.ibm.research.time_series.core.observation.Observation;

import java.io.Serializable;

/**
 * The general statistics of a numeric series with its mean, standard deviation, min, max and
 * quartiles.
 */
public class NumericStats implements Serializable {
    private static final long serialVersionUID = -6410398711389525087L;
    public final long minInterArrivalTime;
    public final long maxInterArrivalTime;
    public final double meanInterArrivalTime;
    /**
     * Boxed Double, so unlike the other numeric fields it can be null.
     */
    public final Double top;
    public final long unique;
    public final long frequency;
    public final Observation<Double> first;
    public final Observation<Double> last;
    public final long count;
    public final double mean;
    public final double std;
    public final double min;
    public final double max;
    /**
     * The quartile fields hold whatever the caller passed, and nothing here checks them against
     * min and max.
     */
    public final double _25;
    public final double _50;
    public final double _75;

    /**
     * The Stats fields are read once: primitive fields keep the values they had then, while top,
     * first and last keep the same object references.
     */
    public NumericStats(Stats<Double> stats, double mean, double std, double min, double max,
                        double _25, double _50, double _75) {
        this.minInterArrivalTime = stats.minInterArrivalTime;
        this.maxInterArrivalTime = stats.maxInterArrivalTime;
        this.meanInterArrivalTime = stats.meanInterArrivalTime;
        this.top = stats.top;
        this.unique = stats.unique;
        this.frequency = stats.frequency;
        this.first = stats.first;
        this.last = stats.last;
        this.count = stats.count;
        this.mean = mean;
        this.std = std;
        this.min = min;
        this.max = max;
        this._25 = _25;
        this._50 = _50;
        this._75 = _75;
    }

    @Override
    public String toString() {
        // Quartiles print under the labels 25%, 50% and 75%, and first and last use the
        // Observation's own toString.
        return "minInterArrivalTime: " + minInterArrivalTime + "\nmaxInterArrivalTime: " + maxInterArrivalTime
                + "\nmeanInterArrivalTime: " + meanInterArrivalTime + "\ntop: " + top + "\nunique: " + unique
                + "\nfrequency: " + frequency + "\nfirst: " + first + "\nlast: " + last + "\ncount: " + count
                + "\nmean: " + mean + "\nstd: " + std + "\nmin: " + min + "\nmax: " + max
                + "\n25%: " + _25 + "\n50%: " + _50 + "\n75%: " + _75;
    }
}
