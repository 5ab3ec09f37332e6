/*
 * Holds two public, mutable values and compares them by value in equals and hashCode. Changing
 * first or second after the pair is used as a hash key therefore changes its hash.
 */
package com.ibm.bluej.util.common;

import java.io.Serializable;
import java.util.Objects;

/** Two values held together; usable as a map key. */
public class Pair<A, B> implements Serializable {
	private static final long serialVersionUID = 1L;
	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> of(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	public B getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		// Objects.equals lets either value be null; two pairs of nulls are equal.
		return Objects.equals(first, p.first) && Objects.equals(second, p.second);
	}

	@Override
	public int hashCode() {
		// hashCode combines the two hashes so that it agrees with equals; a null value hashes to
		// 0.
		return Objects.hashCode(first) * 31 + Objects.hashCode(second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
