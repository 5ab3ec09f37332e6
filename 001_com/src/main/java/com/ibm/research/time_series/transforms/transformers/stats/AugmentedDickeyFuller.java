/*
 * Runs a windowed unit-root test over a series of doubles. evaluate cuts the requested range into
 * windows, statistic builds and solves the regression for each window, and criticalValue supplies
 * the threshold stored beside each result. A window that is too short, or whose regression fails,
 * yields NaN, so one bad window does not stop the others.
 */
package com.ibm.research.time_series.transforms.transformers.stats;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller.AugmentedDickeyFullerTest;

import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

/**
 * Augmented Dickey-Fuller test (with constant) on windows of `window` ticks every `step` ticks:
 * dy(t) is regressed on y(t-1) and dy(t-1)..dy(t-lag); the statistic is the t value of y(t-1),
 * compared with the asymptotic critical value at pValue (1 %, 5 % or 10 %, nearest above). A window
 * too short for the regression gives NaN.
 */
class AugmentedDickeyFuller extends UnaryTransform<Double, AugmentedDickeyFullerTest> {
    private static final long serialVersionUID = -4011474372446468305L;
    /**
     * Window length and the distance between window starts are both in ticks; lag is the number of
     * lagged differences used as regressors.
     */
    private final long window;
    private final long step;
    private final int lag;
    private final double pValue;

    AugmentedDickeyFuller(long window, long step, int lag, double pValue) {
        this.window = window;
        this.step = step;
        this.lag = lag;
        this.pValue = pValue;
    }

    private double criticalValue() {
        // Example: pValue 0.03 is above 0.01 but at most 0.05, so it gives -2.86; anything above
        // 0.05 gives -2.57.
        return pValue <= 0.01 ? -3.43 : pValue <= 0.05 ? -2.86 : -2.57;
    }

    private double statistic(double[] y) {
        // Each row uses one tick, and the first lag + 1 values only feed lagged terms. The guard
        // requires y.length of at least 2 * lag + 4, e.g. 6 values for lag 1 (n = 4). A shorter or
        // empty window gives NaN.
        int n = y.length - lag - 1;
        if (n <= lag + 2) {
            return Double.NaN;
        }
        double[] dy = new double[n];
        double[][] x = new double[n][lag + 1];
        for (int i = 0; i < n; i++) {
            int t = i + lag + 1;
            dy[i] = y[t] - y[t - 1];
            x[i][0] = y[t - 1];
            for (int j = 1; j <= lag; j++) {
                x[i][j] = y[t - j] - y[t - j - 1];
            }
        }
        // newSampleData takes dy as the response and each row of x as that tick's regressors; the
        // library adds the intercept column, not x.
        OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
        ols.newSampleData(dy, x);
        // parameter 0 is the constant, 1 the lagged level
        return ols.estimateRegressionParameters()[1] / ols.estimateRegressionParametersStandardErrors()[1];
    }

    @Override
    public ObservationCollection<AugmentedDickeyFullerTest> evaluate(long t1, long t2, boolean inclusive) {
        TSBuilder<AugmentedDickeyFullerTest> tsBuilder = new TSBuilder<>();
        ObservationCollection<Double> all = getTimeSeries().getValues(t1, t2, inclusive);
        if (all.isEmpty()) {
            return tsBuilder.result();
        }
        // Windows start at the first tick and advance by step while the start lies within the
        // data. The last windows may therefore be shorter than window and come out NaN.
        for (long start = all.first().getTimeTick(); start <= all.last().getTimeTick(); start += step) {
            double[] y = all.subSet(start, true, start + window - 1, true).stream().mapToDouble(Observation::getValue).toArray();
            double stat;
            try {
                stat = statistic(y);
            } catch (RuntimeException e) {
                stat = Double.NaN;
            }
            tsBuilder.add(start, new AugmentedDickeyFullerTest(stat, criticalValue()));
        }
        return tsBuilder.result();
    }

    @Override
    public long getWindow() {
        return window;
    }

    @Override
    public long getStep() {
        return step;
    }

    @Override
    public Object clone() {
        return new AugmentedDickeyFuller(window, step, lag, pValue);
    }
}
