package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.List;

/**
 * An Interaction is a list of attribute indices that describe a coverage
 * element.
 */
public class CoverageItem {

	/**
	 * Attribute indices of this item, held as Integer objects. Every constructor fills the list,
	 * so it is never null after construction.
	 */
	private List points = null;

	private void copyValues(int[] values) {
		points = new ArrayList();
		for (int i = 0; i < values.length; i++) {
			points.add(new Integer(values[i]));
		}
	}

	private void copyValues(List values) {
		points = new ArrayList();
		for (int i = 0; i < values.size(); i++) {
			// Elements must be Integer, or a ClassCastException is thrown. The values are copied
			// into a fresh list.
			points.add(new Integer(((Integer) values.get(i)).intValue()));
		}
	}

	public boolean includes(int val) {
		for (int i = 0; i < points.size(); i++) {
			if (((Integer) points.get(i)).intValue() == val)
				return true;
		}
		return false;
	}

	public int size() {
		return points.size();
	}

	/**
	 * Order-insensitive: sizes must match and every value of this item must appear somewhere in
	 * the other. Duplicates are not counted, so [1,1,2] equals [1,2,2].
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		CoverageItem other = (CoverageItem) obj;

		if (other == null) {
			return false;
		}

		if (this.size() != other.size()) {
			return false;
		}

		for (int i = 0; i < this.size(); i++) {
			boolean has = false;
			for (int j = 0; j < other.size(); j++) {
				if (this.get(i) == other.get(j)) {
					has = true;
					break;
				}
			}

			if (!has){
				return false;
			}

		}

		return true;

	}

	/**
	 * Depends only on the size, since equals may match items whose values differ.
	 */
	public int hashCode() {
		return size();
	}

	/**
	 * Creates a coverage item based on a set of integer values
	 * 
	 * @param values
	 *            the integer values
	 */
	public CoverageItem(int[] values) {
		copyValues(values);
	}

	/**
	 * Copy constructor
	 * 
	 * @param tuple
	 *            the tuple to be copied
	 */
	public CoverageItem(CoverageItem tuple) {
		copyValues(tuple.getPoints());
	}

	/**
	 * Set the values as the values of a given tuple.
	 * 
	 * @param tuple
	 *            the tuple that defines the new values of the coverage item
	 * @return the coverage item with the new values
	 */
	public CoverageItem set(CoverageItem tuple) {
		// Replaces the list instead of editing it, so lists returned earlier by getPoints keep the
		// old values. Passing this item itself works, since the old list is read through the
		// parameter.
		copyValues(tuple.getPoints());
		return this;
	}

	/**
	 * Set a new value to a given index
	 * 
	 * @param index
	 *            the index
	 * @param value
	 *            the new value
	 * @return the coverage item with the new value
	 * @throws IndexOutOfBoundsException
	 *             when the index is out of the coverage item indices
	 */
	public CoverageItem set(int index, int value) throws IndexOutOfBoundsException {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("can't access " + index + " value");
		}
		points.set(index, new Integer(value));
		return this;
	}

	/**
	 * Returns the list of points in the coverage item
	 * 
	 * @return the points in the coverage item
	 */
	public List getPoints() {
		// This is the internal list, so changes made through it change this item.
		return points;
	}

	/**
	 * Returns the value of the index in the coverage item
	 * 
	 * @param index
	 *            the index
	 * @return the value of the index in the coverage item
	 * @throws IndexOutOfBoundsException
	 *             when the index is out of the coverage item indices
	 */
	public int get(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("can't access " + index + " value");
		}
		return ((Integer) points.get(index)).intValue();
	}

	/**
	 * Removes an index from the coverage item
	 * 
	 * @param index
	 *            the index to be removed
	 * @throws IndexOutOfBoundsException
	 *             when the index is out of the coverage item indices
	 */
	public void remove(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("can't access " + index + " value");
		}
		points.remove(index);
	}

	/**
	 * Adds a new index with a value at the end of the coverage item
	 * 
	 * @param value
	 *            the value of the new index
	 */
	public void add(int value) {
		add(size(), value);
	}

    /**
     * Adds a new index with a value to the coverage item
     * 
     * @param index
     *            the new index
     * @param value
     *            the value of the index
     * @throws IndexOutOfBoundsException
     *             when the index is out of the coverage item indices
     */
    public void add(int index, int value){
        // Unlike get, set and remove, index size() is accepted here and appends.
        if (index < 0 || index > size()) {
            throw new IndexOutOfBoundsException("can't access " + index
                    + " value");
        }
        points.add(index, new Integer(value));
    }
}
