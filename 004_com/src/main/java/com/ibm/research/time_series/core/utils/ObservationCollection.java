package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Read-only collection of observations in ascending tick order. Several observations at one tick
 * are all kept, in insertion order.
 *
 * @param <T> value type
 */
public interface ObservationCollection<T> extends Iterable<Observation<T>>, Serializable {
    int size();

    boolean isEmpty();

    /** @return the observation with the lowest tick */
    Observation<T> first();

    /** @return the observation with the highest tick */
    Observation<T> last();

    /** @return the first observation strictly after the tick, null if none */
    Observation<T> higher(long timeTick);

    /** @return the last observation strictly before the tick, null if none */
    Observation<T> lower(long timeTick);

    ObservationCollection<T> headSet(long toTimeTick, boolean inclusive);

    ObservationCollection<T> tailSet(long fromTimeTick, boolean inclusive);

    ObservationCollection<T> subSet(long fromTimeTick, boolean fromInclusive, long toTimeTick, boolean toInclusive);

    /** @return iterator from the newest observation to the oldest */
    Iterator<Observation<T>> descendingIterator();

    Stream<Observation<T>> stream();

    Collection<Observation<T>> toCollection();

    /** @return the time reference its ticks are given in */
    TRS getTRS();

    /** @return a time series read from this collection, in its own time reference */
    default TimeSeries<T> toTimeSeriesStream() {
        return TimeSeries.fromObservations(this);
    }

    /** @return a time series read from this collection, its ticks given in trs */
    default TimeSeries<T> toTimeSeriesStream(TRS trs) {
        return TimeSeries.fromObservations(this, trs);
    }
}
