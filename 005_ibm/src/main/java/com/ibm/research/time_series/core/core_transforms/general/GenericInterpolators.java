package com.ibm.research.time_series.core.core_transforms.general;

import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;

/**
 * Interpolators that work on series of any value type.
 */
public class GenericInterpolators {

    /** @return the value before the tick, null when there is none */
    public static <T> Interpolator<T> prev() {
        return prev(null);
    }

    /** @return the value before the tick, fill when there is none */
    public static <T> Interpolator<T> prev(T fill) {
        return (history, future, tick) -> history.isEmpty() ? fill : history.last().getValue();
    }

    /** @return the value after the tick, fill when there is none */
    public static <T> Interpolator<T> next(T fill) {
        return (history, future, tick) -> future.isEmpty() ? fill : future.first().getValue();
    }

    /** @return the value of the closer neighbour (the earlier one on a tie), fill when there is none */
    public static <T> Interpolator<T> nearest(T fill) {
        return (history, future, tick) -> {
            if (history.isEmpty()) return future.isEmpty() ? fill : future.first().getValue();
            if (future.isEmpty()) return history.last().getValue();
            return tick - history.last().getTimeTick() <= future.first().getTimeTick() - tick
                    ? history.last().getValue() : future.first().getValue();
        };
    }

    /** @return always value */
    public static <T> Interpolator<T> fill(T value) {
        return (history, future, tick) -> value;
    }

    /**
     * @return the value of the first observation at the tick, else the interpolator's value from
     * the getHistorySize observations before it and the getFutureSize after it (null when the
     * interpolator is null)
     */
    public static <T> T valueAt(ObservationCollection<T> observations, long tick, Interpolator<T> interpolator) {
        ObservationCollection<T> at = observations.subSet(tick, true, tick, true);
        if (!at.isEmpty()) return at.first().getValue();
        if (interpolator == null) return null;
        TSBuilder<T> history = new TSBuilder<>();
        Iterator<Observation<T>> before = observations.headSet(tick, false).descendingIterator();
        for (int i = 0; i < interpolator.getHistorySize() && before.hasNext(); i++) history.add(before.next());
        TSBuilder<T> future = new TSBuilder<>();
        Iterator<Observation<T>> after = observations.tailSet(tick, false).iterator();
        for (int i = 0; i < interpolator.getFutureSize() && after.hasNext(); i++) future.add(after.next());
        return interpolator.interpolate(history.result(observations.getTRS()), future.result(observations.getTRS()), tick);
    }
}
