/*
 * Checks that the linear forecaster fits evenly spaced points on a straight line and extends the
 * line, with an interval around each predicted point.
 */
package com.ibm.research.time_series.transforms.forecastors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Test;

public class ForecastersTest {

    @Test
    public void linearModelContinuesTheLineAtTheMeanSpacing() {
        TSBuilder<Double> b = new TSBuilder<>();
        // Ticks run from 0 to 190 in steps of 10 with value 2 per index, i.e. value = tick / 5.
        for (int t = 0; t < 20; t++) b.add(t * 10L, 2.0 * t);
        ObservationForecastingModel<Double> model = Forecasters.linear();
        model.resetModel();
        assertTrue(model.trainModel(b.result()));
        ObservationCollection<Prediction<Double>> predictions = model.predict(2, 0.95);
        assertEquals(2, predictions.size());
        // The first prediction lands one mean spacing (10) after the last tick, 190. Its value, 2
        // * 20 = 40, and the next value, 42, are checked within 0.5.
        assertEquals(200L, predictions.first().getTimeTick());
        assertEquals(40.0, predictions.first().getValue().getValue(), 0.5);
        assertEquals(42.0, predictions.last().getValue().getValue(), 0.5);
        Prediction<Double> p = predictions.first().getValue();
        assertTrue(p.getLowerBound() <= p.getValue() && p.getValue() <= p.getUpperBound());
    }
}
