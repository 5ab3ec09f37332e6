/*
 * Callback interface for an indexed attribute list: additions, removals with the removed view,
 * reordering, and per-index name or type changes.
 */
package com.ibm.research.testing.whitch.gui.model;

public interface AttributesListener {
	public void attributeAdded();
	public void attributeRemoved(int index,AttributeView deletedAttr);
	public void attributesOrderChanged(int from,int to);

	public void attributeNameChanged(int i);
	public void attributeTypeNameChanged(int i);
	public void attributeTypeChanged(int i);
	public void attributeTypeModified(int i);
}
