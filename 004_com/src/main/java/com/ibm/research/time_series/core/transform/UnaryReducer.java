/*
 * Turns a series whose values are segments into a series of reduced results: evaluate maps each
 * observation through reduceSegment, keeps its time tick, and then reads the requested range with
 * the same backward flag.
 */
package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

/***
 * A reducer is a  segment to value transformation
 * @param <IN>  input observation type
 * @param <OUT> reduced value
 */
public abstract class UnaryReducer<IN, OUT>
extends UnaryTransform<Segment<IN>, OUT>
{

    @Override
    public ObservationCollection<OUT> evaluate(long t1, long t2ex, boolean isBackward) {
        return this.timeSeries.mapObservation(
                observation -> {
                    OUT reducedValue = reduceSegment(observation.getValue());
                    return new Observation<OUT>(observation.getTimeTick(), reducedValue);
                }).getValues(t1, t2ex, isBackward);
    }

    /**
     * Called once for each observation that is read; its result becomes that observation's value
     * at the same tick.
     */
    public abstract OUT reduceSegment(Segment<IN> segment);

}
