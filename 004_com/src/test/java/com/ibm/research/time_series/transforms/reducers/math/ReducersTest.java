/*
 * Checks the CumulativeDistributionFunction and DistanceCorrelation reducers on small lists of
 * values.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ReducersTest {

    @Test
    public void cdfOfSixValuesOverFiveBuckets() {
        CDF cdf = TimeSeries.list(Arrays.asList(11.0, 17.0, 17.2, 14.5, 10.0, 20.0))
                .reduce(new CumulativeDistributionFunction(10, 20, 5));
        // Over [10, 20] in five buckets of width 2, the running counts up to 12, 14, 16, 18 and 20
        // are 2, 2, 3, 5 and 6 of the six values.
        double[] expected = {2 / 6.0, 2 / 6.0, 3 / 6.0, 5 / 6.0, 1.0};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], cdf.getBuckets().get(i), 1e-12);
        assertEquals(0.5, cdf.percentile(50), 1e-12);
        // ten buckets of 0.1 add up to just below 1.0
        CDF tenths = TimeSeries.list(Arrays.asList(0.5, 1.5, 2.5, 3.5, 4.5, 5.5, 6.5, 7.5, 8.5, 9.5))
                .reduce(new CumulativeDistributionFunction(0, 10, 10));
        assertEquals(1.0, tenths.percentile(100), 1e-12);
    }

    @Test
    public void distanceCorrelationOfTwoSeries() {
        // For (1, 2) and (3, 4), dCov and each dVar in DistanceCorrelationUtils come to 0.5.
        assertEquals(1.0, TimeSeries.list(Arrays.asList(1d, 2d)).reduce(TimeSeries.list(Arrays.asList(3d, 4d)), new DistanceCorrelation()), 1e-12);
        try {
            // Series of three values and two values have different lengths, and the reducer is
            // expected to throw TSRuntimeException.
            TimeSeries.list(Arrays.asList(1d, 2d, 3d)).reduce(TimeSeries.list(Arrays.asList(3d, 4d)), new DistanceCorrelation());
            fail();
        } catch (TSRuntimeException expected) {
        }
    }
}
