/*
 * Exposes the windowed statistical transforms through static factories typed as UnaryTransform or
 * BinaryTransform, so callers outside the package never touch the package-private
 * AugmentedDickeyFuller.
 */
package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.transform.BinaryTransform;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;
import com.ibm.research.time_series.transforms.transformers.stats.granger.GrangerTestResult;
import com.ibm.research.time_series.transforms.transformers.stats.ljung_box.LjungBoxTest;

/**
 * Windowed statistical tests on series of doubles.
 */
public class StatTransformers {

    /**
     * window and step are in ticks; lag counts the lagged differences, and pValue selects the
     * critical value.
     */
    public static UnaryTransform<Double, AugmentedDickeyFullerTest> augmentedDickeyFuller(long window, long step, int lag, double pValue) {
        return new AugmentedDickeyFuller(window, step, lag, pValue);
    }

    @SuppressWarnings("deprecation")
    public static BinaryTransform<Double, Double, GrangerTestResult> grangerCausality(long window, long step, int lag) {
        return new GrangerCausality(window, step, lag);
    }

    public static UnaryTransform<Double, LjungBoxTest> ljungBox(long window, long step, int numLags, long period) {
        return new LjungBox(window, step, numLags, period);
    }
}
