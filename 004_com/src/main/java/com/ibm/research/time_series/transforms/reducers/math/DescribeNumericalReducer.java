/*
 * Summarizes a numeric segment. Its values are converted to double, then describe and separate
 * MathReducers passes supply the mean, standard deviation, min, max and the 25th, 50th and 75th
 * percentiles, all bundled into a NumericStats.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.core_transforms.general.Stats;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

public class DescribeNumericalReducer<T extends Number> extends UnaryReducer<T, NumericStats> {
    private static final long serialVersionUID = -2326525070150157571L;

    @Override
    public NumericStats reduceSegment(Segment<T> segment) {
        // Converting once lets every reduction below work on Double whatever the Number subtype
        // is.
        TimeSeries<Double> ts = segment.toTimeSeriesStream().map(Number::doubleValue);
        Stats<Double> stats = ts.describe();
        double mean = ts.reduce(MathReducers.average());
        double std = ts.reduce(MathReducers.standardDeviation());
        // The min and max reducers return optionals, so an empty segment gives NaN here rather
        // than throwing.
        double min = ts.reduce(MathReducers.min()).orElse(Double.NaN);
        double max = ts.reduce(MathReducers.max()).orElse(Double.NaN);

        double _25 = ts.reduce(MathReducers.percentile(25));
        double _50 = ts.reduce(MathReducers.percentile(50));
        double _75 = ts.reduce(MathReducers.percentile(75));

        return new NumericStats(stats, mean, std, min, max,
                _25, _50, _75
        );
    }
}
