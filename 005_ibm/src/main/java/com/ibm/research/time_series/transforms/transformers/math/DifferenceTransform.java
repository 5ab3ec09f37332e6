/*
 * Turns a series of doubles into first differences: each output value is the value at that tick
 * minus the value of the observation before it.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

class DifferenceTransform extends UnaryTransform<Double, Double> {
    @Override
    public ObservationCollection<Double> evaluate(long t1, long t2, boolean inclusive) {
        // Reads from t1 - 1 so that a value at the tick just before t1 can serve as the
        // predecessor for the first difference in the range.
        ObservationCollection<Double> values = getTimeSeries().getValues(t1 - 1, t2, inclusive);

        TSBuilder<Double> tsBuilder = Observations.newBuilder();

        Observation<Double> prevObs = null;
        for (Observation<Double> val : values) {
            // The first fetched observation only seeds prevObs. For example, values 3, 5, 9 at
            // ticks 1, 2, 3 give 2 at tick 2 and 4 at tick 3.
            if (prevObs != null) {
                Double res = val.getValue() - prevObs.getValue();
                tsBuilder.add(new Observation<>(val.getTimeTick(), res));
            }
            prevObs = val;
        }

        return tsBuilder.result();
    }

    @Override
    public long getWindow() {
        // Need at least two observations to take difference.
        return 2;
    }

    @Override
    public long getStep() {
        return 1;
    }

}
