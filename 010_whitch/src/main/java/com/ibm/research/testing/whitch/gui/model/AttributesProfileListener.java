/*
 * Callback interface for attribute profile changes reported by position: additions, removals,
 * reorders, and name or other attribute changes.
 */
package com.ibm.research.testing.whitch.gui.model;

public interface AttributesProfileListener {
	public void attributeAdded();
	public void attributeRemoved(int index);
	public void attributeChanged(int indexOld,int indexNew);

	public void attributeChanged(int i);
	public void attributeNameChanged(int i);
	
	public void attributesOrderChanged(int from,int to);
}
