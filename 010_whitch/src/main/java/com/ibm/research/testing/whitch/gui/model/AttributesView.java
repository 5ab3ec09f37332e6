/*
 * Keeps an ordered list of AttributeView objects and turns each attribute's own callbacks into
 * list events that carry its current position. For every stored attribute a private
 * DefaultAttributeListener is registered on it and kept at the same index in attributeListeners.
 * Every insert, remove and move must therefore update data, attributeListeners and each listener's
 * place together. A name map backs canAdd. Each fire method notifies the AttributesListener list
 * first, then the AttributesViewListener list, in registration order.
 */
package com.ibm.research.testing.whitch.gui.model;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributesView {
	/**
	 * attributeListeners holds, at the same index, the listener registered on each attribute in
	 * this list.
	 */
	private List data;
	private List attributesListeners;
	private List attributesViewListeners;
	private List attributeListeners;
	/**
	 * Used as a set of the stored names; the value is always the empty string and only the keys
	 * are read.
	 */
	private Map namesHash = new HashMap();

	private static final ITracer g_log;
	private static Class<AttributesView> cls = AttributesView.class;
	static {
		g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);
	}

	public AttributesView() {
		final String meth_name = "AttributesView";
		data = new ArrayList();
		g_log.trace(cls, meth_name, "Attributes: constructor called");
		attributeListeners = new ArrayList();
		attributesListeners = new ArrayList();
		attributesViewListeners = new ArrayList();
	}

	public void addAttributesListener(AttributesListener attributesListener) {
		final String meth_name = "addAttributesListener";
		attributesListeners.add(attributesListener);
		g_log.trace(cls, meth_name, new StringBuilder(
				"Attributes: adds listeners. Now there are ").append(
				attributesListeners.size()).append(" listeners").toString());
	}

	/**
	 * Walks backwards so that removing an entry does not skip the next one; every entry equal to
	 * the argument is removed, not just the first.
	 */
	public void removeAttributesListener(AttributesListener attributesListener) {
		for (int i = attributesListeners.size() - 1; i >= 0; i--)
			if (attributesListener.equals(attributesListeners.get(i)))
				attributesListeners.remove(i);
	}

	public void addAttributesViewListener(
			AttributesViewListener attributesViewListener) {
		attributesViewListeners.add(attributesViewListener);
	}

	public void removeAttributesViewListener(
			AttributesViewListener attributesViewListener) {
		for (int i = attributesViewListeners.size() - 1; i >= 0; i--)
			if (attributesViewListener.equals(attributesViewListeners.get(i)))
				attributesViewListeners.remove(i);
	}

	public int size() {
		return data.size();
	}

	/**
	 * Any index outside 0..size()-1, including every index on an empty view, yields null rather
	 * than an exception.
	 */
	public AttributeView getAttribute(int index) {
		if ((index >= 0) && (index < size()))
			return (AttributeView) data.get(index);
		else
			return null;
	}

	public void add(AttributeView attribute) {
		add(size(), attribute);
	}

	/**
	 * index may equal size() to append; anything outside 0..size() is ignored with no event. The
	 * name is recorded without consulting canAdd.
	 */
	public void add(int index, AttributeView attribute) {
		if (!((index >= 0) && (index <= size()))) {
			return;
		}
		namesHash.put(attribute.getName(), "");
		data.add(index, attribute);
		// The listener starts one below its slot because the loop below raises every listener from
		// index onward, itself included; inserting at 1 into two items takes the new listener from
		// 0 to 1 and the old second one from 1 to 2.
		AttributeListener attributeListener = new DefaultAttributeListener(
				index - 1);

		attribute.addAttributeListener(attributeListener);
		attributeListeners.add(index, attributeListener);
		for (int i = index; i < attributeListeners.size(); i++) {
			((DefaultAttributeListener) attributeListeners.get(i)).moveUp();
		}

		// The index is not passed on, so listeners that need the new attribute must look it up
		// themselves.
		fireAttributeAdded(index);
	}

	public AttributeView remove(int index) {
		if ((index >= 0) && (index <= size() - 1)) {
			// The listener is detached first so it gets no more callbacks; the loop then lowers it
			// and every later listener before it is dropped from the list.
			getAttribute(index).removeAttributeListener(
					(AttributeListener) attributeListeners.get(index));

			for (int i = index; i < attributeListeners.size(); i++) {
				((DefaultAttributeListener) attributeListeners.get(i))
						.moveDown();
			}
			attributeListeners.remove(index);

			AttributeView attribute = (AttributeView) data.remove(index);
			namesHash.remove(attribute.getName());
			// Listeners get the position the attribute had and the removed object, which is no
			// longer in the view.
			fireAttributeRemoved(index, attribute);

			if ((attribute instanceof AttributeView)) {
				return attribute;
			}
			return null;
		}

		return null;
	}

	/**
	 * True when no stored attribute has this name; the set is rebuilt whenever an attribute
	 * reports a name change.
	 */
	public boolean canAdd(String name) {
		return !namesHash.containsKey(name);
	}

	/**
	 * Swaps the attribute at index with the one above it; 0 and out-of-range indexes return false.
	 * Here the event is fired before attributeListeners is swapped, unlike in moveDown.
	 */
	public boolean moveUp(int index) {
		if ((index >= 1) && (index <= size() - 1)) {
			data.add(index - 1, data.remove(index));
			fireAttributeOrderChanged(index - 1, index);
			// The listener now at index came from index-1 and is raised; the one now at index-1 is
			// lowered, so each place again equals its slot.
			attributeListeners.add(index - 1, attributeListeners.remove(index));

			((DefaultAttributeListener) attributeListeners.get(index)).moveUp();
			((DefaultAttributeListener) attributeListeners.get(index - 1))
					.moveDown();
			return true;
		}
		return false;
	}

	/**
	 * Swaps index with index+1, so moveDown(i) equals moveUp(i+1) on the data; with fewer than two
	 * attributes it always returns false.
	 */
	public boolean moveDown(int index) {
		if ((index >= 0) && (index <= size() - 2)) {
			data.add(index, data.remove(index + 1));
			attributeListeners.add(index, attributeListeners.remove(index + 1));

			((DefaultAttributeListener) attributeListeners.get(index))
					.moveDown();
			((DefaultAttributeListener) attributeListeners.get(index + 1))
					.moveUp();
			fireAttributeOrderChanged(index, index + 1);
			return true;
		}
		return false;
	}

	/**
	 * place mirrors the attribute's slot in data; the view shifts it through moveUp and moveDown
	 * instead of searching for the attribute.
	 */
	private class DefaultAttributeListener implements AttributeListener {
		private int place;

		public DefaultAttributeListener(int place) {
			this.place = place;
		}

		public void moveDown() {
			place--;
		}

		public void moveUp() {
			place++;
		}

		public void attributeNameChanged() {
			// The whole set is rebuilt because only the fact of a rename is known here, not the
			// old name.
			namesHash.clear();
			for (int i = 0; i < size(); i++)
				namesHash.put(getAttribute(i).getName(), "");
			fireAttributeNameChanged(place);
		}

		public void attributeTypeChanged() {
			fireAttributeTypeChanged(place);
		}

		public void attributeTypeModified(int typePlace) {
			fireAttributeTypeModified(place);
		}

		public void attributeTypeNameChanged() {
			fireAttributeTypeNameChanged(place);
		}

		public void attributeTypeDeleted() {
			// Both type deletion and attribute deletion take the attribute out of this view, which
			// fires attributeRemoved.
			remove(place);
		}

		/**
		 * Reaches listeners as an ordinary type change, since fireAttributeTypeReplaced sends
		 * attributeTypeChanged.
		 */
		public void attributeTypeReplaced(TypeView type) {
			fireAttributeTypeReplaced(place);
		}

		public void attributeDeleted() {
			remove(place);
		}
	}

	public void fireAttributeNameChanged(int index) {
		for (int j = 0; j < attributesListeners.size(); j++)
			((AttributesListener) attributesListeners.get(j))
					.attributeNameChanged(index);
		for (int j = 0; j < attributesViewListeners.size(); j++)
			((AttributesViewListener) attributesViewListeners.get(j))
					.attributeNameChanged(index);
	}

	public void fireAttributeTypeChanged(int index) {
		for (int j = 0; j < attributesListeners.size(); j++)
			((AttributesListener) attributesListeners.get(j))
					.attributeTypeChanged(index);
		for (int j = 0; j < attributesViewListeners.size(); j++)
			((AttributesViewListener) attributesViewListeners.get(j))
					.attributeTypeChanged(index);
	}

	public void fireAttributeTypeModified(int index) {
		for (int j = 0; j < attributesListeners.size(); j++)
			((AttributesListener) attributesListeners.get(j))
					.attributeTypeModified(index);
		for (int j = 0; j < attributesViewListeners.size(); j++)
			((AttributesViewListener) attributesViewListeners.get(j))
					.attributeTypeModified(index);
	}

	public void fireAttributeTypeNameChanged(int index) {
		for (int j = 0; j < attributesListeners.size(); j++)
			((AttributesListener) attributesListeners.get(j))
					.attributeTypeNameChanged(index);
		for (int j = 0; j < attributesViewListeners.size(); j++)
			((AttributesViewListener) attributesViewListeners.get(j))
					.attributeTypeNameChanged(index);
	}

	public void fireAttributeTypeReplaced(int index) {
		for (int j = 0; j < attributesListeners.size(); j++)
			((AttributesListener) attributesListeners.get(j))
					.attributeTypeChanged(index);
		for (int j = 0; j < attributesViewListeners.size(); j++)
			((AttributesViewListener) attributesViewListeners.get(j))
					.attributeTypeChanged(index);
	}

	public void fireAttributeAdded(int index) {
		for (int j = 0; j < attributesListeners.size(); j++)
			((AttributesListener) attributesListeners.get(j)).attributeAdded();
		for (int j = 0; j < attributesViewListeners.size(); j++)
			((AttributesViewListener) attributesViewListeners.get(j))
					.attributeAdded();
	}

	public void fireAttributeRemoved(int index, AttributeView attribute) {
		for (int j = 0; j < attributesListeners.size(); j++)
			((AttributesListener) attributesListeners.get(j))
					.attributeRemoved(index, attribute);
		for (int j = 0; j < attributesViewListeners.size(); j++)
			((AttributesViewListener) attributesViewListeners.get(j))
					.attributeRemoved(index, attribute);
	}

	/**
	 * The two swapped positions, lower first; moveUp(3) and moveDown(2) both send (2, 3).
	 */
	public void fireAttributeOrderChanged(int index1, int index2) {
		for (int k = 0; k < attributesListeners.size(); k++)
			((AttributesListener) attributesListeners.get(k))
					.attributesOrderChanged(index1, index2);
		for (int k = 0; k < attributesViewListeners.size(); k++)
			((AttributesViewListener) attributesViewListeners.get(k))
					.attributesOrderChanged(index1, index2);
	}
}
