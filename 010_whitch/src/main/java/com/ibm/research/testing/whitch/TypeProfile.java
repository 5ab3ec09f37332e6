package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The ordered attributes that the values of a tuple are mapped on. Observers (tuples, views) are
 * told of each attribute added at the end, removed at an index or swapped with another.
 */
public class TypeProfile extends Observable {

	private List attributes;

	public TypeProfile() {
		this.attributes = new ArrayList();
	}

	public TypeProfile(List attributes) {
		this.attributes = new ArrayList(attributes);
	}

	public int size() {
		return attributes.size();
	}

	public Attribute getAttribute(int index) {
		return (Attribute) attributes.get(index);
	}

	/**
	 * Appends the attribute; observers receive its index.
	 */
	public void addAttribute(Attribute attribute) {
		attributes.add(attribute);
		setChanged();
		notifyObservers(new AttributeAddedOperation(attributes.size() - 1));
	}

	public void removeAttribute(int index) {
		attributes.remove(index);
		setChanged();
		notifyObservers(new AttributeRemovedOperation(index));
	}

	/**
	 * Swaps the attributes at i and j; observers receive both indexes.
	 */
	public void swapAttributes(int i, int j) {
		attributes.set(i, attributes.set(j, attributes.get(i)));
		setChanged();
		notifyObservers(new AttributesSwappedOperation(i, j));
	}

	public static class AttributeAddedOperation extends ChangeOperation {
		private int index;

		public AttributeAddedOperation(int index) {
			super("attribute added");
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	public static class AttributeRemovedOperation extends ChangeOperation {
		private int index;

		public AttributeRemovedOperation(int index) {
			super("attribute removed");
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	public static class AttributesSwappedOperation extends ChangeOperation {
		private int indexI;
		private int indexJ;

		public AttributesSwappedOperation(int indexI, int indexJ) {
			super("attributes swapped");
			this.indexI = indexI;
			this.indexJ = indexJ;
		}

		public int getIndexI() {
			return indexI;
		}

		public int getIndexJ() {
			return indexJ;
		}
	}
}
