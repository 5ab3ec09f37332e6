package com.ibm.bluej.util.common;

import java.io.Serializable;

/** A double that can be changed in place, e.g. as a map value. */
public class MutableDouble implements Serializable {
	private static final long serialVersionUID = 1L;
	public double value;

	public MutableDouble(double value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
