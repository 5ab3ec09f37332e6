/*
 * Wraps an observation collection together with the start and end ticks of the window it was cut
 * from. Every collection query is forwarded to the wrapped collection, so the bounds play no part
 * in lookups or subsets. headSet, tailSet and subSet return the inner collection type rather than
 * a Segment, so their results lose the bounds. Equality needs another Segment with the same bounds
 * and equal observations.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * A run of observations with the tick range [start, end] it was cut from.
 *
 * @param <T> value type
 */
public class Segment<T> implements ObservationCollection<T> {
    private static final long serialVersionUID = 2304866245402395398L;
    public final long start;
    public final long end;
    public final ObservationCollection<T> observations;

    public Segment(long start, long end, ObservationCollection<T> observations) {
        this.start = start;
        this.end = end;
        this.observations = observations;
    }

    /**
     * @return segment over the whole collection, from its first to its last tick
     */
    public static <T> Segment<T> fromSeries(ObservationCollection<T> observations) {
        // An empty collection has no first or last tick; MutableObservationCollection.first throws
        // in that case. The segment then spans the whole long range instead.
        return observations.isEmpty()
                ? new Segment<>(Long.MIN_VALUE, Long.MAX_VALUE, observations)
                : new Segment<>(observations.first().getTimeTick(), observations.last().getTimeTick(), observations);
    }

    /**
     * The bounds are taken as given. Nothing checks that they cover the observations or that start
     * <= end.
     */
    public static <T> Segment<T> fromSeries(long start, long end, ObservationCollection<T> observations) {
        return new Segment<>(start, end, observations);
    }

    @Override
    public int size() {
        return observations.size();
    }

    @Override
    public boolean isEmpty() {
        return observations.isEmpty();
    }

    @Override
    public Observation<T> first() {
        return observations.first();
    }

    @Override
    public Observation<T> last() {
        return observations.last();
    }

    @Override
    public Observation<T> higher(long timeTick) {
        return observations.higher(timeTick);
    }

    @Override
    public Observation<T> lower(long timeTick) {
        return observations.lower(timeTick);
    }

    @Override
    public ObservationCollection<T> headSet(long toTimeTick, boolean inclusive) {
        return observations.headSet(toTimeTick, inclusive);
    }

    @Override
    public ObservationCollection<T> tailSet(long fromTimeTick, boolean inclusive) {
        return observations.tailSet(fromTimeTick, inclusive);
    }

    @Override
    public ObservationCollection<T> subSet(long fromTimeTick, boolean fromInclusive, long toTimeTick, boolean toInclusive) {
        return observations.subSet(fromTimeTick, fromInclusive, toTimeTick, toInclusive);
    }

    @Override
    public Iterator<Observation<T>> descendingIterator() {
        return observations.descendingIterator();
    }

    @Override
    public Iterator<Observation<T>> iterator() {
        return observations.iterator();
    }

    @Override
    public Stream<Observation<T>> stream() {
        return observations.stream();
    }

    @Override
    public Collection<Observation<T>> toCollection() {
        return observations.toCollection();
    }

    @Override
    public TRS getTRS() {
        return observations.getTRS();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Segment)) return false;
        Segment<?> other = (Segment<?>) o;
        // Only a Segment can equal a Segment, so a segment never equals a plain collection holding
        // the same observations.
        return start == other.start && end == other.end && observations.equals(other.observations);
    }

    @Override
    public int hashCode() {
        // end is left out of the hash, so segments that differ only in end collide. This stays
        // consistent with equals, because equal segments share start and observations.
        return Long.hashCode(start) * 31 + observations.hashCode();
    }

    @Override
    public String toString() {
        return "Segment[" + start + "," + end + "]: " + observations;
    }
}
