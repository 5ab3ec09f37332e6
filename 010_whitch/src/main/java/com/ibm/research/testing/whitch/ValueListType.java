package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * What NumberType and EnumeratedType share: a named, ordered list of values, copied when the type
 * is made, and viewed as Kind[v1,v2,...]. Two such types are equal only when they are the same
 * object.
 */
abstract class ValueListType extends Type {

	private List values;
	private String kind;

	ValueListType(String name, List values, String kind) {
		super(name);
		this.values = new ArrayList(values);
		this.kind = kind;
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

	public String view() {
		StringBuffer result = new StringBuffer(kind).append("[");
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				result.append(",");
			}
			result.append(values.get(i));
		}
		return result.append("]").toString();
	}
}
