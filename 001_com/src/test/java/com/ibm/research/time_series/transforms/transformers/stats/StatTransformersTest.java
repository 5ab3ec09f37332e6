/*
 * Checks the statistical transforms on seeded random data, so each run sees the same draws and the
 * threshold assertions are repeatable.
 */
package com.ibm.research.time_series.transforms.transformers.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class StatTransformersTest {

    @Test
    public void grangerFindsTheLeadingSeries() {
        Random random = new Random(7);
        List<Double> x = new ArrayList<>(), y = new ArrayList<>();
        double prev = 0;
        for (int i = 0; i < 40; i++) {
            double v = random.nextGaussian();
            x.add(v);
            // y at tick i is x at tick i - 1 plus small noise. x therefore leads y by one tick,
            // and past x should explain y.
            y.add(prev + 0.01 * random.nextGaussian());
            prev = v;
        }
        ObservationCollection<GrangerTestResult> results = TimeSeries.list(x)
                .transform(TimeSeries.list(y), StatTransformers.grangerCausality(20, 20, 2)).collect();
        // 40 ticks in windows of 20, starting every 20 ticks, make exactly two windows.
        assertEquals(2, results.size());
        for (Observation<GrangerTestResult> r : results) {
            assertTrue(r.getValue().pValue < 0.01);
        }
        // a lag below one gives no statistic, not a zero one
        GrangerTestResult noLag = TimeSeries.list(x)
                .transform(TimeSeries.list(y), StatTransformers.grangerCausality(20, 20, 0)).collect().first().getValue();
        assertTrue(Double.isNaN(noLag.pValue));
    }

    @Test
    public void dickeyFullerTellsNoiseFromWalk() {
        Random random = new Random(42);
        List<Double> noise = new ArrayList<>(), walk = new ArrayList<>();
        double w = 0;
        for (int i = 0; i < 200; i++) {
            noise.add(random.nextGaussian());
            w += random.nextGaussian();
            walk.add(w);
        }
        // This is one window of all 200 values, with lag 1 and a 5 % critical value of -2.86.
        // White noise must reject the unit root; the random walk must not.
        AugmentedDickeyFullerTest n = TimeSeries.list(noise).transform(StatTransformers.augmentedDickeyFuller(200, 200, 1, 0.05)).collect().first().getValue();
        AugmentedDickeyFullerTest r = TimeSeries.list(walk).transform(StatTransformers.augmentedDickeyFuller(200, 200, 1, 0.05)).collect().first().getValue();
        assertTrue(n.stationary);
        assertTrue(!r.stationary);
        // Windows of 20 starting every 20 ticks over 200 ticks give at least ten results.
        assertTrue(TimeSeries.list(noise).transform(StatTransformers.ljungBox(20, 20, 2, 1)).collect().size() >= 10);
    }
}
