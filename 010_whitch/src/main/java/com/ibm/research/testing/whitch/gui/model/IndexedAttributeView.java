/*
 * An AttributeView copy tagged with a number that is appended to its name; changing the number
 * tells the attribute's listeners that the name changed.
 */
package com.ibm.research.testing.whitch.gui.model;

public class IndexedAttributeView extends AttributeView {
	private int index;

	public IndexedAttributeView(int index, AttributeView atribute) {
		super(atribute);
		this.index = index;
	}

	/**
	 * index 0 keeps the plain name; index 2 on "size" gives "size(2)".
	 */
	public String getName() {
		if (index == 0)
			return super.getName();
		else
			return new StringBuilder().append(super.getName()).append("(")
					.append(index).append(")").toString();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
		for (int i = 0; i < attributeListeners.size(); i++)
			((AttributeListener) attributeListeners.get(i)).attributeNameChanged();
	}
}
