/*
 * Immutable pairing of a long tick with a value; equality and hashing use both.
 */
package com.ibm.research.time_series.core.observation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A value at a time tick.
 *
 * @param <T> value type
 */
public class Observation<T> implements Serializable {
    private static final long serialVersionUID = 4711802340162426823L;
    private final long timeTick;
    private final T value;

    public Observation(long timeTick, T value) {
        this.timeTick = timeTick;
        this.value = value;
    }

    /**
     * Only the reference is taken over, so the copy shares the other observation's value object.
     */
    public Observation(Observation<T> other) {
        this(other.timeTick, other.value);
    }

    public long getTimeTick() {
        return timeTick;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Observation)) return false;
        Observation<?> other = (Observation<?>) o;
        // deepEquals compares arrays element by element, so two observations holding equal arrays
        // at the same tick are equal.
        return timeTick == other.timeTick && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
        // Wrapping the value in a one-element array lets deepHashCode hash arrays by content and a
        // null value as 0, which keeps the hash consistent with equals.
        return Long.hashCode(timeTick) * 31 + Arrays.deepHashCode(new Object[]{value});
    }

    @Override
    public String toString() {
        return "TimeStamp: " + timeTick + " Value: " + value;
    }
}
