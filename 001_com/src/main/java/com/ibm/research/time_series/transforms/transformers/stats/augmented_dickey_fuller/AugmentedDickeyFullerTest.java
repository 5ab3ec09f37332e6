package com.ibm.research.time_series.transforms.transformers.stats.augmented_dickey_fuller;

import java.io.Serializable;

/**
 * The result of an augmented Dickey-Fuller test on one window: the t statistic of the lagged
 * level, the critical value at the requested p-value, and whether the unit root is rejected
 * (statistic below the critical value: the window is stationary).
 */
public class AugmentedDickeyFullerTest implements Serializable {
    private static final long serialVersionUID = 6003493407787047066L;
    public final double statistic;
    public final double criticalValue;
    public final boolean stationary;

    public AugmentedDickeyFullerTest(double statistic, double criticalValue) {
        this.statistic = statistic;
        this.criticalValue = criticalValue;
        this.stationary = statistic < criticalValue;
    }

    @Override
    public String toString() {
        return "AugmentedDickeyFullerTest(statistic=" + statistic + ", critical-value=" + criticalValue
                + ", stationary=" + stationary + ")";
    }
}
