package com.ibm.watson.pm.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Fixed-size ring of doubles addressed by absolute index: index i lands in slot i modulo the size,
 * negative indexes included, so i and i + size name the same slot.
 */
public class CircularBuffer implements Serializable, Cloneable {

	private static final long serialVersionUID = -5216262567707993370L;

	private final double initialValue;
	private double[] values;

	public CircularBuffer(int size, double initialValue) {
		if (size <= 0)
			throw new IllegalArgumentException("size must be positive: " + size);
		this.initialValue = initialValue;
		this.values = new double[size];
		Arrays.fill(values, initialValue);
	}

	public double getValue(int index) {
		return values[Math.floorMod(index, values.length)];
	}

	public void setValue(int index, double value) {
		values[Math.floorMod(index, values.length)] = value;
	}

	/** Sets every slot back to the initial value. */
	public void clear() {
		Arrays.fill(values, initialValue);
	}

	@Override
	public CircularBuffer clone() {
		try {
			CircularBuffer b = (CircularBuffer) super.clone();
			b.values = values.clone();
			return b;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CircularBuffer && Arrays.equals(values, ((CircularBuffer) obj).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}
}
