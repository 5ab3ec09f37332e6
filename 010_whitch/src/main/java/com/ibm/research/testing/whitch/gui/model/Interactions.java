/*
 * Ordered list of Interaction objects that reports changes inside any of them as list events
 * carrying that interaction's position. For each interaction a DefaultAttributesListener is
 * attached to its AttributesView and stored at the same index in interactionListeners, and add and
 * remove keep its place equal to that index. Attribute removal becomes interactionSizeChanged, and
 * reordering or renaming becomes interactionChanged. Attribute additions and type changes are not
 * reported.
 */
package com.ibm.research.testing.whitch.gui.model;

import java.util.ArrayList;
import java.util.List;

public class Interactions {
	private List interactions = new ArrayList();
	private List interactionsListeners = new ArrayList();
	private List interactionListeners = new ArrayList();

	public Interactions() {
	}

	public void addInteractionsListener(InteractionsListener interactionsListener) {
		interactionsListeners.add(interactionsListener);
	}

	public int size() {
		return interactions.size();
	}

	/**
	 * Detaches every listener and empties both lists without notifying any InteractionsListener.
	 */
	public void clear() {
		for (int i = 0; i < interactions.size(); i++)
			getInteraction(i).getAttributes().removeAttributesListener(
					(AttributesListener) interactionListeners.get(i));
		interactions.clear();
		interactionListeners.clear();
	}

	public Interaction getInteraction(int index) {
		if ((index >= 0) && (index < size()))
			return (Interaction) interactions.get(index);
		else
			return null;
	}

	public void add(Interaction interaction) {
		add(size(), interaction);
	}

	/**
	 * An index outside 0..size() is ignored without an event. The new listener starts at its final
	 * place, so the shift loop begins after it; inserting at 0 into two items leaves the new one
	 * at 0 and raises the others to 1 and 2.
	 */
	public void add(int index, Interaction interaction) {
		if (!((index >= 0) && (index <= size())))
			return;
		interactions.add(index, interaction);
		AttributesListener listener = new DefaultAttributesListener(index);
		interaction.getAttributes().addAttributesListener(listener);
		interactionListeners.add(index, listener);

		// the interactions after the inserted one shift one place further
		for (int i = index + 1; i < interactions.size(); i++)
			((DefaultAttributesListener) interactionListeners.get(i))
					.moveUp();
		fireInteractionAdded(index);
	}

	/**
	 * The same listener object moves from the old interaction's attributes to the new one's and
	 * keeps its place; the replaced interaction is returned, or null for an invalid index.
	 */
	public Interaction replace(int index, Interaction interaction) {
		if ((index >= 0) && (index <= size() - 1)) {
			Interaction interactionReplaced = (Interaction) interactions.set(index, interaction);
			AttributesListener listener = (AttributesListener) interactionListeners.get(index);
			interactionReplaced.getAttributes().removeAttributesListener(listener);
			interaction.getAttributes().addAttributesListener(listener);

			fireInteractionReplaced(index);

			return interactionReplaced;
		} else
			return null;
	}

	public Interaction remove(int index) {
		if ((index >= 0) && (index <= size() - 1)) {
			getInteraction(index).getAttributes().removeAttributesListener(
					(AttributesListener) interactionListeners.get(index));
			interactionListeners.remove(index);

			// After the removal the entries from index onward are the ones that followed, so each
			// is lowered by one; removing 1 of 3 turns the last place from 2 to 1.
			for (int i = index; i < interactionListeners.size(); i++)
				((DefaultAttributesListener) interactionListeners.get(i))
						.moveDown();
			Interaction interaction = (Interaction) interactions.remove(index);

			fireInteractionRemoved(index);

			return interaction;
		} else
			return null;
	}

	/**
	 * place is the owning interaction's index; callbacks forward it so InteractionsListeners can
	 * locate the interaction.
	 */
	private class DefaultAttributesListener implements AttributesListener {
		int place;

		public DefaultAttributesListener(int place) {
			this.place = place;
		}

		public void moveDown() {
			place--;
		}

		public void moveUp() {
			place++;
		}

		@SuppressWarnings("unused")
		private void setPlace(int place) {
			this.place = place;
		}

		public void attributeAdded() {
		}

		public void attributeRemoved(int attribute, AttributeView attributeView) {
			fireInteractionSizeChanged(place);
		}

		public void attributesOrderChanged(int index1, int index2) {
			fireInteractionChanged(place);
		}

		public void attributeNameChanged(int attribute) {
			fireInteractionChanged(place);
		}

		public void attributeTypeNameChanged(int attribute) {
		}

		public void attributeTypeChanged(int attribute) {
		}

		public void attributeTypeModified(int attribute) {
		}
	}

	private void fireInteractionAdded(int index) {
		for (int j = 0; j < interactionsListeners.size(); j++)
			((InteractionsListener) interactionsListeners.get(j))
					.interactionAdded(index);
	}

	private void fireInteractionReplaced(int index) {
		for (int j = 0; j < interactionsListeners.size(); j++)
			((InteractionsListener) interactionsListeners.get(j))
					.interactionReplaced(index);
	}

	private void fireInteractionRemoved(int index) {
		for (int j = 0; j < interactionsListeners.size(); j++)
			((InteractionsListener) interactionsListeners.get(j))
					.interactionRemoved(index);
	}

	private void fireInteractionSizeChanged(int index) {
		for (int j = 0; j < interactionsListeners.size(); j++)
			((InteractionsListener) interactionsListeners.get(j))
					.interactionSizeChanged(index);
	}

	private void fireInteractionChanged(int index) {
		for (int j = 0; j < interactionsListeners.size(); j++)
			((InteractionsListener) interactionsListeners.get(j))
					.interactionChanged(index);
	}
}
