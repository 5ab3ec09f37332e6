/*
 * Callback interface through which an attribute view reports its own deletion and changes to its
 * name or to its type's name, values or identity.
 */
package com.ibm.research.testing.whitch.gui.model;

public interface AttributeListener {
	public void attributeDeleted();

	public void attributeNameChanged();

	public void attributeTypeChanged();

	public void attributeTypeNameChanged();

	public void attributeTypeModified(int i);

	public void attributeTypeDeleted();

	public void attributeTypeReplaced(TypeView newType);
}
