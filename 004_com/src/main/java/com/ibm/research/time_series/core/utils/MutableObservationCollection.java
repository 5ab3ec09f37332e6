/*
 * Keeps observations in one ArrayList sorted by tick and answers every positional query by binary
 * search. lowerIndex finds the first index at or after a tick, and upperIndex the first index
 * strictly after it. add inserts at upperIndex, so observations at an equal tick keep insertion
 * order, and remove clears the span between the two indexes. headSet, tailSet and subSet turn
 * their bounds into an index range and copy it into a new collection with the same time reference.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Observation collection that can grow and shrink; it stays in ascending tick order, and an
 * observation added at an existing tick goes after those already there.
 *
 * @param <T> value type
 */
public class MutableObservationCollection<T> implements ObservationCollection<T> {
    private static final long serialVersionUID = -2395842815420567541L;
    private final ArrayList<Observation<T>> observations;
    private final TRS trs;

    public MutableObservationCollection() {
        this(new ArrayList<>(), true, null);
    }

    /**
     * @param sorted whether obs is already in tick order (else it is sorted, stably)
     * @param trs    time reference, null for the default one
     */
    public MutableObservationCollection(Collection<Observation<T>> obs, boolean sorted, TRS trs) {
        // Copying obs means later changes to the caller's collection do not reach this one.
        // List.sort is stable, so observations at equal ticks keep their input order.
        this.observations = new ArrayList<>(obs);
        if (!sorted) {
            this.observations.sort(Comparator.comparingLong(Observation::getTimeTick));
        }
        this.trs = trs == null ? TRS.ofDefault() : trs;
    }

    public void add(Observation<T> observation) {
        // For ticks [1,2,2,5], adding at tick 2 inserts at index 3, after both existing 2s. Later
        // elements shift by one.
        observations.add(upperIndex(observation.getTimeTick()), observation);
    }

    public void addAll(Collection<Observation<T>> obs) {
        obs.forEach(this::add);
    }

    /**
     * Drops every observation at the tick.
     *
     * @return whether one was dropped
     */
    public boolean remove(long timeTick) {
        int from = lowerIndex(timeTick);
        int to = upperIndex(timeTick);
        // For ticks [1,2,2,5], remove(2) gives from=1 and to=3 and clears two observations.
        // remove(3) gives from=to=3, clears nothing and returns false.
        observations.subList(from, to).clear();
        return to > from;
    }

    /** @return index of the first observation at or after the tick */
    private int lowerIndex(long timeTick) {
        int l = 0, r = observations.size();
        while (l < r) {
            // The unsigned shift keeps the midpoint non-negative even if l + r overflows int.
            int m = (l + r) >>> 1;
            if (observations.get(m).getTimeTick() < timeTick) l = m + 1;
            else r = m;
        }
        return l;
    }

    /** @return index of the first observation strictly after the tick */
    private int upperIndex(long timeTick) {
        int l = 0, r = observations.size();
        while (l < r) {
            int m = (l + r) >>> 1;
            if (observations.get(m).getTimeTick() <= timeTick) l = m + 1;
            else r = m;
        }
        return l;
    }

    private MutableObservationCollection<T> range(int from, int to) {
        // subList rejects from > to, which subSet produces when the lower bound lies past the
        // upper. For example, subSet(5,true,2,true) yields an empty collection instead of an
        // exception.
        return new MutableObservationCollection<>(observations.subList(from, Math.max(from, to)), true, trs);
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
        // first and last throw on an empty collection, while higher and lower return null.
        if (observations.isEmpty()) throw new java.util.NoSuchElementException("empty collection");
        return observations.get(0);
    }

    @Override
    public Observation<T> last() {
        if (observations.isEmpty()) throw new java.util.NoSuchElementException("empty collection");
        return observations.get(observations.size() - 1);
    }

    @Override
    public Observation<T> higher(long timeTick) {
        int i = upperIndex(timeTick);
        // For ticks [1,2,2,5], higher(2) gives upperIndex 3, which is tick 5. higher(5) gives
        // index 4 and returns null.
        return i < observations.size() ? observations.get(i) : null;
    }

    @Override
    public Observation<T> lower(long timeTick) {
        int i = lowerIndex(timeTick);
        // For ticks [1,2,2,5], lower(2) gives lowerIndex 1 and returns tick 1 at index 0. lower(1)
        // gives index 0 and returns null.
        return i > 0 ? observations.get(i - 1) : null;
    }

    @Override
    public ObservationCollection<T> headSet(long toTimeTick, boolean inclusive) {
        // The inclusive bound uses upperIndex, so every observation at the bound tick is taken,
        // not only the first.
        return range(0, inclusive ? upperIndex(toTimeTick) : lowerIndex(toTimeTick));
    }

    @Override
    public ObservationCollection<T> tailSet(long fromTimeTick, boolean inclusive) {
        return range(inclusive ? lowerIndex(fromTimeTick) : upperIndex(fromTimeTick), observations.size());
    }

    @Override
    public ObservationCollection<T> subSet(long fromTimeTick, boolean fromInclusive, long toTimeTick, boolean toInclusive) {
        return range(fromInclusive ? lowerIndex(fromTimeTick) : upperIndex(fromTimeTick),
                toInclusive ? upperIndex(toTimeTick) : lowerIndex(toTimeTick));
    }

    @Override
    public Iterator<Observation<T>> descendingIterator() {
        // Starts past the last element and walks backwards. The anonymous iterator does not
        // override remove, so it inherits the default that throws UnsupportedOperationException.
        ListIterator<Observation<T>> it = observations.listIterator(observations.size());
        return new Iterator<Observation<T>>() {
            @Override
            public boolean hasNext() {
                return it.hasPrevious();
            }

            @Override
            public Observation<T> next() {
                return it.previous();
            }
        };
    }

    @Override
    public Iterator<Observation<T>> iterator() {
        // An unmodifiable view stops removal through the iterator, which would bypass add and
        // remove.
        return Collections.unmodifiableList(observations).iterator();
    }

    @Override
    public Stream<Observation<T>> stream() {
        return observations.stream();
    }

    @Override
    public Collection<Observation<T>> toCollection() {
        return new ArrayList<>(observations);
    }

    @Override
    public TRS getTRS() {
        return trs;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ObservationCollection)) return false;
        ObservationCollection<?> other = (ObservationCollection<?>) o;
        // Matches any ObservationCollection holding the same observations in the same order.
        return size() == other.size() && observations.equals(new ArrayList<>(other.toCollection()));
    }

    @Override
    public int hashCode() {
        return observations.hashCode();
    }

    @Override
    public String toString() {
        return observations.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
