/*
 * Turns a series of fitted SimpleRegression models into predicted values on a regular grid of
 * ticks. Each model is paired with its own tick, and the series is resampled with the prev
 * interpolator. Each grid tick's model then predicts at the distance from that model's tick, which
 * matches how Regression measures x.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;

import java.util.Objects;

import org.apache.commons.math3.stat.regression.SimpleRegression;

class FitRegression extends UnaryTransform<SimpleRegression, Double> {

    private long periodicity;

    FitRegression(long periodicity) {
        this.periodicity = periodicity;
    }

    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        // For example, a model at tick 100 with periodicity 10 predicts at x = 0, 10, 20 for ticks
        // 100, 110, 120. The nonNull filter drops ticks that get no model, and the t1 to t2 range
        // is applied only at the end.
        return timeSeries.<Pair<Long, SimpleRegression>>mapObservation(o -> new Observation<>(o.getTimeTick(), new Pair<>(o.getTimeTick(), o.getValue())))
                .resample(periodicity, GenericInterpolators.prev())
                .filter(Objects::nonNull)
                .<Double>mapObservation(o -> new Observation<>(o.getTimeTick(), o.getValue().right.predict(o.getTimeTick()-o.getValue().left)))
                .getValues(t1, t2, inclusive);
    }

    @Override
    public Object clone() { return new FitRegression(periodicity); }
}
