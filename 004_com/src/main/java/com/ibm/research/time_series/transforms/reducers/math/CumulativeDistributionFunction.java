/*
 * Builds a CDF from each window. The window is binned into a normalized histogram over min to max
 * with numDivisions buckets, and CDF turns those bucket fractions into running sums.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.Arrays;
import java.util.List;

/**
 * Converts a time series into a CDF.
 */
public class CumulativeDistributionFunction extends UnaryReducer<Double, CDF> {
    private double min;
    private double max;
    private int numDivisions;

    public CumulativeDistributionFunction(double min, double max, int numDivisions) {
        this.min = min;
        this.max = max;
        this.numDivisions = numDivisions;
    }

    @Override
    public CDF reduceSegment(Segment<Double> window) {
        List<Double> normalizedHist = new Histogram(min, max, numDivisions, true)
                .reduceSegment(window);
        return new CDF(normalizedHist);
    }

    /**
     * The clone carries the same bounds and bucket count, so each copy bins values the same way.
     */
    @Override
    public Object clone() {
        return new CumulativeDistributionFunction(this.min, this.max, this.numDivisions);
    }

    /**
     * Small demo that bins six values into five buckets over 10 to 20 and prints the cumulative
     * value of the bucket at the 50th percentile.
     */
    public static void main(String... args) {
        CDF cdf =
                TimeSeries.list(Arrays.asList(11.0, 17.0, 17.2, 14.5, 10.0, 20.0))
                .reduce(new CumulativeDistributionFunction(10, 20, 5));

        System.out.println(cdf.percentile(50));
    }
}
