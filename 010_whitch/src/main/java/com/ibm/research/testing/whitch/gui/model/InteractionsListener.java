/*
 * Callbacks from Interactions, each given the position of the interaction added, replaced,
 * removed, changed inside, or whose attributes shrank.
 */
package com.ibm.research.testing.whitch.gui.model;

public abstract interface InteractionsListener {
	public abstract void interactionAdded(int index);

	public abstract void interactionReplaced(int index);

	public abstract void interactionRemoved(int index);

	public abstract void interactionChanged(int index);

	public abstract void interactionSizeChanged(int index);
}
