package com.ibm.research.testing.whitch;

import java.util.Arrays;
import java.util.List;

/**
 * A Type that is a named, ordered list of enumerated values (Strings).
 * Two enumerated types are equal only when they are the same object.
 */
public final class EnumeratedType extends ValueListType {

	private EnumeratedType(String name, List values) {
		super(name, values, "Enum");
	}

	public static EnumeratedType valueOf(String name, Object[] values) {
		return valueOf(name, Arrays.asList(values));
	}

	public static EnumeratedType valueOf(String name, List values) {
		return new EnumeratedType(name, values);
	}

	/**
	 * Accepts any value but null as a value of this kind of type.
	 */
	public boolean check(Object value) {
		return value != null;
	}
}
