/*
 * Checks number expressions: sum and standard deviation over an observation collection, and adding
 * a constant.
 */
package com.ibm.research.time_series.transforms.utils.python;

import static org.junit.Assert.assertEquals;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Arrays;
import org.junit.Test;

public class NumberExpressionsTest {

    @Test
    public void aggregatesOverCollectionsAndArithmetic() {
        ObservationCollection<Double> oc = TimeSeries.list(Arrays.asList(1.0, 2.0, 6.0)).collect();
        Expression<ObservationCollection<Double>, ObservationCollection<Double>> id = Expressions.id();
        assertEquals(9.0, NumberExpressions.sum(id).evaluate(oc).doubleValue(), 1e-9);
        // The mean is 3, and the squared deviations 4, 1 and 9 sum to 14. 14 over n - 1 = 2 gives
        // 7, so the expected value is the sample standard deviation.
        assertEquals(Math.sqrt(7.0), NumberExpressions.standardDeviation(id).evaluate(oc).doubleValue(), 1e-9);
        NumberExpression<Number> x = NumberExpressions.id();
        assertEquals(7.0, NumberExpressions.add(x, NumberExpressions.<Number>constant(3)).evaluate(4).doubleValue(), 1e-9);
    }
}
