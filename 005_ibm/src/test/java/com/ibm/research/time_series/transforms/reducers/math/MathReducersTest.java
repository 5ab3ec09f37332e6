/*
 * Checks the math reducers on the four values 1, 2, 3 and 10, along with the linear and cubic
 * interpolators on small hand-built histories and futures. Most reducer results are worked out by
 * hand; kurtosis is compared with the commons-math implementation on the same values.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.transforms.interpolators.Interpolators;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Arrays;
import java.util.Collections;
import org.apache.commons.math3.transform.TransformType;
import org.junit.Test;

public class MathReducersTest {
    private final TimeSeries<Double> ts = TimeSeries.list(Arrays.asList(1.0, 2.0, 3.0, 10.0));

    @Test
    public void reducers() {
        // 1 + 2 + 3 + 10 = 16.
        assertEquals(16.0, ts.reduce(MathReducers.sum()), 1e-9);
        assertEquals(1.0, ts.reduce(MathReducers.min()).getAsDouble(), 1e-9);
        assertEquals(10.0, ts.reduce(MathReducers.max()).getAsDouble(), 1e-9);
        // The max of an empty series is an empty optional, not a value.
        assertFalse(TimeSeries.list(Collections.<Double>emptyList()).reduce(MathReducers.max()).isPresent());
        // The 50th percentile falls halfway between 2 and 3.
        assertEquals(2.5, ts.reduce(MathReducers.percentile(50)), 1e-9);
        assertEquals(1.0, ts.reduce(MathReducers.percentile(0)), 1e-9);
        // central moments: mean 4, m2 = 12.5, m3 = 45
        assertEquals(45.0 / Math.pow(12.5, 1.5), ts.reduce(MathReducers.skewness()), 1e-9);
        // Compared with commons-math Kurtosis on the same values rather than against a fixed
        // number.
        assertEquals(new org.apache.commons.math3.stat.descriptive.moment.Kurtosis().evaluate(new double[]{1, 2, 3, 10}),
                ts.reduce(MathReducers.kurtosis(false)), 1e-9);
        // Forward bin 0 is the sum of the values, 16; the input has four values, a power of two as
        // the commons-math transform requires.
        assertEquals(16.0, ts.reduce(MathReducers.fft(TransformType.FORWARD))[0].getReal(), 1e-9);
        // Two symbols each with probability 1/2 give an entropy of exactly 1.0, which is the
        // base-2 result.
        assertEquals(1.0, TimeSeries.list(Arrays.asList("a", "b", "a", "b")).reduce(MathReducers.entropy()), 1e-9);
        NumericStats stats = ts.reduce(MathReducers.describeNumeric());
        assertEquals(4.0, stats.mean, 1e-9);
        assertEquals(4, stats.count);
        assertEquals(10.0, stats.max, 1e-9);
    }

    @Test
    public void interpolatorsUseNearestNeighboursAndFill() {
        TSBuilder<Double> h = new TSBuilder<>();
        h.add(0, 0.0).add(10, 2.0);
        TSBuilder<Double> f = new TSBuilder<>();
        f.add(20, 4.0);
        // the left neighbour is the latest history point, 10
        assertEquals(3.0, Interpolators.linear(0.0, 2, 1).interpolate(h.result(), f.result(), 15), 1e-9);
        // With an empty history and future, the result is the first argument, -1.0.
        assertEquals(-1.0, Interpolators.cubic(-1.0, 2, 2).interpolate(new TSBuilder<Double>().result(), new TSBuilder<Double>().result(), 15), 1e-9);
        // The history size reported is the second constructor argument, 2.
        assertEquals(2, Interpolators.cubic(0, 2, 3).getHistorySize());
        // spline through (0,0),(10,2),(20,4) is the line
        assertEquals(3.0, Interpolators.cubic().interpolate(h.result(), f.result(), 15), 1e-9);
    }
}
