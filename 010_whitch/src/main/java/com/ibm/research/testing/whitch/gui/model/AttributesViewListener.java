/*
 * Second listener kind notified by AttributesView, after its AttributesListeners; every callback
 * except attributeAdded receives the attribute's position, and type replacement arrives as
 * attributeTypeChanged.
 */
package com.ibm.research.testing.whitch.gui.model;

public abstract interface AttributesViewListener {
	public abstract void attributeAdded();

	public abstract void attributeRemoved(int index,
			AttributeView attribute);

	public abstract void attributesOrderChanged(int index1, int index2);

	public abstract void attributeNameChanged(int index);

	public abstract void attributeTypeNameChanged(int index);

	public abstract void attributeTypeChanged(int index);

	public abstract void attributeTypeModified(int index);
}
