package com.ibm.research.testing.whitch;

import java.util.Arrays;
import java.util.List;

/**
 * A Type that is a named, ordered list of numbers (Integer or Float values).
 * Two number types are equal only when they are the same object.
 */
public final class NumberType extends ValueListType {

	private NumberType(String name, List values) {
		super(name, values, "Number");
	}

	public static NumberType valueOf(String name, Object[] values) {
		return valueOf(name, Arrays.asList(values));
	}

	public static NumberType valueOf(String name, List values) {
		return new NumberType(name, values);
	}

	/**
	 * Accepts any number as a value of this kind of type.
	 */
	public boolean check(Object value) {
		return value instanceof Number;
	}
}
