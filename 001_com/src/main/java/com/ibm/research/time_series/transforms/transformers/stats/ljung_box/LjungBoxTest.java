package com.ibm.research.time_series.transforms.transformers.stats.ljung_box;

import java.io.Serializable;

/**
 * The Ljung-Box statistic of one window (the weighted sum of squared autocorrelations).
 */
public class LjungBoxTest implements Serializable {
    private static final long serialVersionUID = -3102843526203530573L;
    public final double q;

    public LjungBoxTest(double q) {
        this.q = q;
    }

    @Override
    public String toString() {
        return "LjungBoxTest(q=" + q + ")";
    }
}
