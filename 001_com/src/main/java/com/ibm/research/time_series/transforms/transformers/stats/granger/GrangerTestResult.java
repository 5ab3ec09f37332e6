package com.ibm.research.time_series.transforms.transformers.stats.granger;

import java.io.Serializable;

/**
 * The result of a Granger causality test on one window: the F statistic, the R² of the model with
 * the other series' lags and the p-value of the F test.
 */
public class GrangerTestResult implements Serializable {
    private static final long serialVersionUID = 2306419104180718203L;
    public final double fStat;
    public final double r2;
    public final double pValue;

    public GrangerTestResult(double fStat, double r2, double pValue) {
        this.fStat = fStat;
        this.r2 = r2;
        this.pValue = pValue;
    }

    @Override
    public String toString() {
        return "GrangerTestResult(f-stat=" + fStat + ", r2=" + r2 + ", p-value=" + pValue + ")";
    }
}
