/*
 * Checks a first-order Markov forecaster on an alternating series, and that training fails for an
 * order the data cannot support.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class MarkovForecastingModelTest {

    @Test
    public void predictsTheMostLikelyContinuationAtTheAverageInterval() {
        TSBuilder<String> builder = new TSBuilder<>();
        String[] values = {"a", "b", "a", "b", "a"};
        for (int i = 0; i < values.length; i++) builder.add(10 * i, values[i]);
        ObservationForecastingModel<String> model = Forecasters.markov(1);
        assertTrue(model.trainModel(builder.result()));
        // Ticks are 10 apart, so predictions follow the last tick (40) at 50 and 60. After a comes
        // b, and after b comes a.
        ObservationCollection<Prediction<String>> predictions = model.predict(2, 0.95);
        List<String> result = new ArrayList<>();
        predictions.forEach(o -> result.add(o.getTimeTick() + ":" + o.getValue().getValue()));
        assertEquals(Arrays.asList("50:b", "60:a"), result);
        // An order-5 model trained on only five observations is expected to fail training.
        assertFalse(Forecasters.<String>markov(5).trainModel(builder.result()));
    }
}
