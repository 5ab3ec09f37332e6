/*
 * Listener contract of five callbacks; attributeRemoved and valueChanged take an index, the others
 * take none.
 */
package com.ibm.research.testing.whitch.gui.model;

public abstract interface TestCaseListener {
	public abstract void attributeAdded();

	public abstract void attributeRemoved(int index);

	public abstract void valuesChanged();

	public abstract void valueChanged(int index);

	public abstract void testCaseDeleted();
}
