package com.ibm.research.testing.whitch.gui.model;

/**
 * This is a listener interface for views on a set of possible values
 * to be used for the set of types
 *
 */
public interface TypesListener {
	/** A type has been added */
	public void typeAdded(int index);
	/** A type has been changed */
	public void typeChanged(int index);
	/** A type has been removed */
	public void typeRemoved(int index);
	/** A type has been replaced */
	public void typeReplaced(int index);
	/** The types order has changed */
	public void typesOrderChanged(int from, int to);
	/** A type name has been changed */
	public void typeNameChanged(int index);
}
