package com.ibm.research.testing.whitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The ordered attributes that the values of a tuple are mapped on. Observers (tuples, views) are
 * told of each attribute added at the end or removed at an index.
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
}
