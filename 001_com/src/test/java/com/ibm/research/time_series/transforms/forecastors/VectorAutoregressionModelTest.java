/*
 * Checks that a lag-1 vector autoregression continues three series that each rise by 1 per step.
 */
package com.ibm.research.time_series.transforms.forecastors;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class VectorAutoregressionModelTest {

    @Test
    public void linearSeriesAreContinued() {
        VectorAutoregressionModel model = VectorAutoregressionModel.train(new double[][]{
                {0.0, 1, 2, 3, 4, 5}, {6, 7, 8, 9, 10, 11}, {12, 13, 14, 15, 16, 17}}, 1);
        assertArrayEquals(new double[]{6, 12, 18}, model.predict(1), 1e-6);
        // The second call yields the following step, so each predict advances the model's state.
        assertArrayEquals(new double[]{7, 13, 19}, model.predict(1), 1e-6);
    }
}
