/*
 * Holds two values in final public fields. Two pairs are equal when both sides are equal under
 * Objects.equals, nulls included, and hashCode is derived from both sides, so pairs can serve as
 * hash keys.
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values, left and right.
 */
public class Pair<L, R> implements Serializable {
    private static final long serialVersionUID = -6236381330592547423L;
    public final L left;
    public final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        return "(" + left + "," + right + ")";
    }
}
