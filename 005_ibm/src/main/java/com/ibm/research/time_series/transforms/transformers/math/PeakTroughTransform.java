/*
 * Filters a double series over the requested range down to its strict local extremes, copying each
 * kept observation unchanged. The enum picks the direction through a sign, so one comparison loop
 * serves both cases.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the local maxima (PEAK) or local minima (TROUGH): the observations whose value is above
 * (below) that of both neighbours.
 */
class PeakTroughTransform extends UnaryTransform<Double, Double> {
    private static final long serialVersionUID = 6094180745322658361L;
    private final Peaks peaks;

    PeakTroughTransform(Peaks peaks) {
        this.peaks = peaks;
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        List<Observation<Double>> values = new ArrayList<>(getTimeSeries().getValues(t1, t2, inclusive).toCollection());
        TSBuilder<Double> tsBuilder = new TSBuilder<>();
        // Multiplying by -1 turns "greater than both neighbours" into "less than both"; any value
        // other than PEAK selects troughs.
        int sign = peaks == Peaks.PEAK ? 1 : -1;
        // The first and last observations have only one neighbour and are never kept, so fewer
        // than three observations give an empty result.
        for (int i = 1; i + 1 < values.size(); i++) {
            double value = values.get(i).getValue();
            // Both comparisons are strict, so a plateau such as 1, 3, 3, 1 yields no peak, while
            // in 1, 3, 2 the 3 is kept. NaN values fail both comparisons.
            if (sign * (value - values.get(i - 1).getValue()) > 0 && sign * (value - values.get(i + 1).getValue()) > 0) {
                tsBuilder.add(values.get(i));
            }
        }
        return tsBuilder.result();
    }
}
