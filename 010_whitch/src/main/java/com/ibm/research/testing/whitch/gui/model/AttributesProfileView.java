/*
 * Keeps a profile in which one distinct attribute can occur several times. uniqueAttributes holds
 * the distinct views, multiplicity holds a count at the same positions, and attributes holds one
 * IndexedAttributeView per occurrence, numbered from 0 within each attribute. The Attribute of
 * every occurrence is also stored in a TypeProfile, which removeAttribute, moveUp and moveDown
 * keep in the same order as attributes. Additions and removals reach both listener lists through
 * the profile's observer events in update. Name and type changes of occurrences arrive through a
 * listener on attributes.
 */
package com.ibm.research.testing.whitch.gui.model;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.Attribute;
import com.ibm.research.testing.whitch.TypeProfile;
import com.ibm.research.testing.whitch.util.PluginConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AttributesProfileView implements Observer {
	private static Class cls = AttributesProfileView.class;
	private static final ITracer g_log = RlmTracer
	.getTracer(PluginConstants.PLUGIN_ID);

	/**
	 * Holds the Attribute of each occurrence at the same position as in attributes; its add and
	 * remove operations drive the notifications sent out from update.
	 */
	private TypeProfile profile  = new TypeProfile();
	
	/**
	 * Distinct attribute views; position j here matches position j in multiplicity.
	 */
	private AttributesView uniqueAttributes;
	/**
	 * Integer occurrence count for each entry of uniqueAttributes; addAttribute raises it and
	 * removeAttribute lowers it by one.
	 */
	private List multiplicity;
	/**
	 * One IndexedAttributeView per occurrence, in profile order; size() and getAttribute(int) read
	 * this list.
	 */
	private AttributesView attributes;
	
	private List attributesProfileListeners;
	/**
	 * A second listener list of the same interface; every fire method notifies
	 * attributesProfileListeners first and then this list.
	 */
	private List attributesProfileViewListeners;

	public AttributesProfileView() {
		profile.addObserver(this);
		attributesProfileListeners = new ArrayList();
		attributesProfileViewListeners = new ArrayList();
		uniqueAttributes = new AttributesView();
		attributes = new AttributesView();
		multiplicity = new ArrayList();
		// Mirrors removals and reorders of the distinct list onto multiplicity and onto the
		// occurrence list.
		uniqueAttributes.addAttributesViewListener(new AttributesViewListener() {
			public void attributeAdded() {
				multiplicity.add(new Integer(0));
			}

			// Drops the count at the same position, then removes every occurrence equal to the
			// deleted view. j-- rechecks the slot the next entry shifted into: for occurrences
			// [A0, A1, B0], deleting A removes A0, revisits position 0, removes A1 and keeps B0.
			public void attributeRemoved(int i, AttributeView deletedAttribute) {
				multiplicity.remove(i);
				for(int j = 0; j < size();j++) {
					if(getAttribute(j).equals(deletedAttribute)) {
						removeAttribute(j);
						j--;
					}
				}
			}

			// Swaps the two counts so that each one stays with its attribute after the distinct
			// list is reordered.
			public void attributesOrderChanged(int from, int to) {
				Object fromO = multiplicity.get(from);
				Object toO = multiplicity.get(to);
				multiplicity.set(from,toO);
				multiplicity.set(to,fromO);
			}

			public void attributeNameChanged(int i) {}
			public void attributeTypeNameChanged(int i) {}
			public void attributeTypeChanged(int i) {}
			public void attributeTypeModified(int i) {}
		});
		
		// Forwards name and type changes of single occurrences to the profile listeners.
		attributes.addAttributesViewListener(new DefaultAttributesViewListener(attributes));
	}
	/**
	 * Uses the given AttributesView itself as the distinct list. Each of its entries starts with
	 * count 0 and no occurrences, while the occurrence list and the profile start empty.
	 */
	public AttributesProfileView(AttributesView attributes) {
		profile = new TypeProfile();
		profile.addObserver(this);
		attributesProfileListeners = new ArrayList();
		attributesProfileViewListeners = new ArrayList();
		this.attributes = new AttributesView();
		uniqueAttributes = attributes;
		multiplicity = new ArrayList();
		for(int i = 0; i < attributes.size(); i++) {
			multiplicity.add(new Integer(0));
		}
		uniqueAttributes.addAttributesViewListener(new AttributesViewListener() {
			public void attributeAdded() {
				multiplicity.add(new Integer(0));
			}

			public void attributeRemoved(int i, AttributeView deletedAttribute) {
				multiplicity.remove(i);
				for(int j = 0; j < size();j++) {
					if(getAttribute(j).equals(deletedAttribute)) {
						removeAttribute(j);
						j--;
					}
				}
			}

			public void attributesOrderChanged(int from, int to) {
				Object fromO = multiplicity.get(from);
				Object toO = multiplicity.get(to);
				multiplicity.set(from,toO);
				multiplicity.set(to,fromO);
			}

			public void attributeNameChanged(int i) {}
			public void attributeTypeNameChanged(int i) {}
			public void attributeTypeChanged(int i) {}
			public void attributeTypeModified(int i) {}
		});
		
		this.attributes.addAttributesViewListener(new DefaultAttributesViewListener(this.attributes));
	}

	public TypeProfile getProfile() {
		return profile;
	}
	
	public void addAttributesProfileListener(
			AttributesProfileListener attributesListener) {
		attributesProfileListeners.add(attributesListener);
	}

	public void removeAttributesProfileListener(
			AttributesProfileListener attributesListener) {
		for (int i = attributesProfileListeners.size() - 1; i >= 0; i--) {
			if (attributesListener.equals(attributesProfileListeners.get(i))) {
				attributesProfileListeners.remove(i);
			}
		}
	}
	
	public void addAttributesProfileViewListener(
			AttributesProfileListener attributesListener) {
		attributesProfileViewListeners.add(attributesListener);
	}

	public void removeAttributesProfileViewListener(
			AttributesProfileListener attributesListener) {
		for (int i = attributesProfileViewListeners.size() - 1; i >= 0; i--) {
			if (attributesListener.equals(attributesProfileViewListeners.get(i))) {
				attributesProfileViewListeners.remove(i);
			}
		}
	}

	/**
	 * Counts occurrences, not distinct attributes.
	 */
	public int size() {
		return attributes.size();
	}

	public AttributeView getAttribute(int i) {
		return attributes.getAttribute(i);
	}
	/**
	 * Raises the count of an already listed attribute, or lists it with this count, then appends
	 * that many occurrences numbered after the existing ones. For example, if A already has count
	 * 2, addAttribute(A, 3) sets the count to 5 and adds occurrences 2, 3 and 4. With multiplicity
	 * 0 a new attribute is only listed as distinct. The result is the new total number of
	 * occurrences.
	 */
	public int addAttribute(AttributeView attribute, int multiplicity) {
		boolean alreadyListed = false;
		int currentOccurrencies = 0;
		for(int i = 0; i < uniqueAttributes.size(); i++) {
			AttributeView at = uniqueAttributes.getAttribute(i);
			if(at.equals(attribute)) {
				// alreadyListed is set when the attribute is already in the unique list.
				alreadyListed = true;
				currentOccurrencies = ((Integer)this.multiplicity.get(i)).intValue();
				this.multiplicity.set(i,new Integer(multiplicity+currentOccurrencies));
			}
		}
		if(!alreadyListed) {
			uniqueAttributes.add(attribute);
			this.multiplicity.add(new Integer(multiplicity));
		}
		// new occurrences are numbered after the existing ones
		for(int i = 0; i < multiplicity; i++) {
			IndexedAttributeView atIndexed = new IndexedAttributeView(i+currentOccurrencies,attribute);
			attributes.add(atIndexed);
			// No listener is notified here; additions are announced only by update, when the
			// profile reports an AttributeAddedOperation.
			profile.addAttribute(atIndexed.getAttribute());
		}
		
		return size();
	}
	public int addAttribute(AttributeView attribute) {
		return this.addAttribute(attribute, 1);
	}

	/**
	 * Removes the occurrence at position i from both attributes and the profile, lowers its
	 * distinct count, and renumbers later occurrences of the same attribute. For example, in [A0,
	 * B0, A1, A2], removing position 2 lowers A's count from 3 to 2, and A2 becomes A1. Finally
	 * the removed view's own listeners are told it was deleted.
	 */
	public AttributeView removeAttribute(int i) {
		String meth_name = "removeAttribute";
		
		g_log.trace(cls, meth_name, "AttributesProfile: entry " + i + " will be removed");

		// Indices below 0 or above size() return null before any list is changed.
		if (i < 0 || i > size()){
			return null;
		}
		AttributeView removedAttr = attributes.remove(i);
		// The profile entry at the same position is removed as well, so that the two lists keep
		// matching positions.
		profile.removeAttribute(i);
		if(removedAttr == null){
			return null;
		}
		// The cast relies on every occurrence being an IndexedAttributeView, which is what
		// addAttribute inserts.
		int index = ((IndexedAttributeView) removedAttr).getIndex();
		for (int j = 0; j < uniqueAttributes.size(); j++) {
			AttributeView at = uniqueAttributes.getAttribute(j);
			// Only the first matching distinct entry has its count lowered.
			if (at.equals(removedAttr)) {
				multiplicity.set(j,new Integer(((Integer) multiplicity
						.get(j)).intValue() - 1));
				break;
			}
		}
		// renumber the remaining occurrences that followed the removed one
		for (int j = 0; j < size(); j++) {
			IndexedAttributeView att = (IndexedAttributeView)attributes.getAttribute(j);
			if (att.getAttribute().equals(removedAttr.getAttribute())
					&& att.getIndex() > index) {
				att.setIndex(att.getIndex()-1);
			}

		}

		// deleted() runs after all bookkeeping, so the view's listeners are called when the lists
		// already reflect the removal. It then drops those listeners.
		removedAttr.deleted();
		return removedAttr;
	}
	/**
	 * The profile swaps the same two entries, so that it stays index-aligned with attributes.
	 */
	public boolean moveUp(int i){
		// Returns false, leaving the profile untouched, whenever attributes does not perform the
		// move.
		if (!attributes.moveUp(i))
			return false;
		profile.swapAttributes(i - 1, i);
		return true;
	}
	public boolean moveDown(int i){
		if (!attributes.moveDown(i))
			return false;
		// Mirrors a successful downward move by swapping positions i and i+1 in the profile.
		profile.swapAttributes(i, i + 1);
		return true;
	}
	
	/**
	 * index is a position in uniqueAttributes. The count is reached by adding or removing
	 * occurrences, never by writing it directly. For example, going from 4 to 2 gives dif = -2,
	 * and the last two matching occurrences are removed, each call lowering the count by one.
	 * Going from 1 to 3 calls addAttribute with 2, which adds occurrences 1 and 2.
	 */
	public void setMultipilicity(int index, int multiplicity){
		int currentMult = ((Integer)this.multiplicity.get(index)).intValue();
		if(currentMult == multiplicity)
			return;
		int dif = multiplicity - currentMult;
		Attribute att = uniqueAttributes.getAttribute(index).getAttribute();
		if(dif < 0){
			// remove the surplus occurrences, starting from the end
			for (int i = size()-1; i >= 0 && dif < 0; i--){
				IndexedAttributeView attr = (IndexedAttributeView)attributes.getAttribute(i); 
				Attribute at = attr.getAttribute();
				if(at.equals(att)){
					dif++;
					removeAttribute(i);
				}
					
			}
		}else if(dif > 0){
			addAttribute(uniqueAttributes.getAttribute(index),dif);
		}
	}
	/**
	 * Reads the count for a position in uniqueAttributes, not for a position in the occurrence
	 * list.
	 */
	public int getMultipilicity(int index){
		return ((Integer)multiplicity.get(index)).intValue();
	}
	/**
	 * Turns per-occurrence changes into profile events. Type-name and type-value changes are
	 * reported as name changes, and additions, removals and reorders are left to other paths.
	 */
	private class DefaultAttributesViewListener implements AttributesViewListener {
		AttributesView view;
		public DefaultAttributesViewListener(AttributesView view) {
			this.view = view;
		}

		public void attributeAdded() {
		
		}

		public void attributeRemoved(int i, AttributeView deletedAttr) {
		}

		public void attributesOrderChanged(int from, int to) {

		}

		public void attributeNameChanged(int i) {
			fireAttributeNameChanged(i);	
		}
		public void attributeTypeNameChanged(int i) {
			fireAttributeNameChanged(i);
		}

		public void attributeTypeChanged(int i) {
			fireAttributeTypeChanged(i);

		}

		public void attributeTypeModified(int i) {
			fireAttributeNameChanged(i);
		}

		public void attributeMultiplicityChanged(int newMultiplicity) {
			
		}

	}
	
	/**
	 * Only profile add and remove operations are handled, each using the index carried by the
	 * operation.
	 */
	public void update(Observable o, Object arg) {
		if(arg instanceof TypeProfile.AttributeAddedOperation){
			TypeProfile.AttributeAddedOperation op = (TypeProfile.AttributeAddedOperation)arg;
			fireAttributeAdded(op.getIndex());
		}else if(arg instanceof TypeProfile.AttributeRemovedOperation){
			TypeProfile.AttributeRemovedOperation op = (TypeProfile.AttributeRemovedOperation)arg;
			fireAttributeRemoved(op.getIndex());
		}
	}
	
	/**
	 * The index is not passed on, because attributeAdded takes no argument.
	 */
	public void fireAttributeAdded(int i) {
		for (int j = 0; j < attributesProfileListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileListeners.get(j)).attributeAdded();
		}
		for (int j = 0; j < attributesProfileViewListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileViewListeners.get(j)).attributeAdded();
		}
	}
	public void fireAttributeOrderChanged(int from, int to) {
		for (int j = 0; j < attributesProfileListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileListeners.get(j)).attributesOrderChanged(from,to);
		}
		for (int j = 0; j < attributesProfileViewListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileViewListeners.get(j)).attributesOrderChanged(from,to);
		}
	}

	public void fireAttributeRemoved(int i) {
		for (int j = 0; j < attributesProfileListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileListeners.get(j)).attributeRemoved(i);
		}
		for (int j = 0; j < attributesProfileViewListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileViewListeners.get(j)).attributeRemoved(i);
		}
	}

	public void fireAttributeNameChanged(int i) {
		for (int j = 0; j < attributesProfileListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileListeners.get(j)).attributeNameChanged(i);
		}
		for (int j = 0; j < attributesProfileViewListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileViewListeners.get(j)).attributeNameChanged(i);
		}
	}

	/**
	 * Type changes are reported through attributeChanged(int), which has no separate type
	 * callback.
	 */
	public void fireAttributeTypeChanged(int i) {
		for (int j = 0; j < attributesProfileListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileListeners.get(j)).attributeChanged(i);
		}
		for (int j = 0; j < attributesProfileViewListeners.size(); j++) {
			((AttributesProfileListener) attributesProfileViewListeners.get(j)).attributeChanged(i);
		}
	}

}
