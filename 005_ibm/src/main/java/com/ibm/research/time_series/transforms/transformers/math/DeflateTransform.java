package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

/**
 * Removes a steady inflation: each value is divided by (1 + inflation)^periods, the periods
 * counted from the first observation of the series, one every howOften ticks (howOften &lt;= 0:
 * one per observation).
 */
class DeflateTransform extends UnaryTransform<Double, Double> {
    private static final long serialVersionUID = -4203546214744806218L;
    private final double inflation;
    private final long howOften;

    DeflateTransform(double inflation, long howOften) {
        this.inflation = inflation;
        this.howOften = howOften;
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        ObservationCollection<Double> all = getTimeSeries().collect();
        TSBuilder<Double> tsBuilder = new TSBuilder<>();
        if (all.isEmpty()) return tsBuilder.result();
        long first = all.first().getTimeTick();
        long index = 0;
        for (Observation<Double> o : all) {
            long periods = howOften > 0 ? (o.getTimeTick() - first) / howOften : index;
            index++;
            tsBuilder.add(o.getTimeTick(), o.getValue() / Math.pow(1 + inflation, periods));
        }
        return tsBuilder.result().toTimeSeriesStream().getValues(t1, t2, inclusive);
    }
}
