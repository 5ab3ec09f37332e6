package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A Type that is a named, ordered list of numbers (Integer or Float values).
 * Two number types are equal only when they are the same object.
 */
public final class NumberType extends Type {

	private List values;

	private NumberType(String name, List values) {
		super(name);
		this.values = values;
	}

	public static NumberType valueOf(String name, Object[] values) {
		return valueOf(name, Arrays.asList(values));
	}

	public static NumberType valueOf(String name, List values) {
		return new NumberType(name, new ArrayList(values));
	}

	public int size() {
		return values.size();
	}

	public Object get(int index) {
		return values.get(index);
	}

	public Iterator iterator() {
		return Collections.unmodifiableList(values).iterator();
	}

	/**
	 * Iterates over a sorted copy of the values.
	 */
	public Iterator iterator(Comparator comparator) {
		List sorted = new ArrayList(values);
		Collections.sort(sorted, comparator);
		return Collections.unmodifiableList(sorted).iterator();
	}

	/**
	 * Accepts any number as a value of this kind of type.
	 */
	public boolean check(Object value) {
		return value instanceof Number;
	}

	public String view() {
		StringBuffer result = new StringBuffer("Number[");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				result.append(",");
			}
			result.append(values.get(i));
		}
		return result.append("]").toString();
	}
}
