package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.DontCare;
import com.ibm.research.testing.whitch.gui.model.TypeView;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 *  This class defines the data model for a combo box that shows a type.
 * 
 */
@SuppressWarnings("serial")
public class TypeComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private TypeView type; /* type to show */
	private Object selected; /* selected element */
	private DontCare dc; /* don't care object. If null, don't care is not in the list */

	/**
	 * Constructor.
	 */
	public TypeComboBoxModel() {
		/* no implementation */
	}
	
	/**
	 * Constructor.
	 * 
	 * @param type The type to show in the combo box.
	 */
	public TypeComboBoxModel(TypeView type) {
		this.type = type;
		
		dc = null;
		
		fireContentsChanged(this, -1, -1);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param type The type to show in the combo box.
	 * @param dc boolean value to indicate if the don't care object must be the last element of the list.
	 */
	public TypeComboBoxModel(TypeView type, boolean dc) {
		this.type = type;
		
		if (dc) {
			// Each model built with dc true gets its own DontCare instance as the extra last
			// entry.
			this.dc = new DontCare();
		} else {
			this.dc = null;
		}
		
		fireContentsChanged(this, -1, -1);

	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getSelectedItem() {
		return selected;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSelectedItem(Object anItem) {
		// Listeners are notified only when the selection actually changes. Re-selecting the same
		// item, or passing null when nothing is selected, fires nothing.
		if ((selected != null && !selected.equals( anItem )) ||
				selected == null && anItem != null) {
			selected = anItem;

			// Notify everybody that the contents have changed
			fireContentsChanged(this, -1, -1);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSize() {
		// The don't-care entry adds one slot after the type's values. A type with 3 values gives
		// size 4.
		if (dc != null) {
			return 1 + type.getType().size();
		}
			
		return type.getType().size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getElementAt(int index) {
		if (index >= getSize() || index < 0) { 
			return null;
		}
		
		// The last index maps to dc and every earlier index maps directly to a type value. With 3
		// values, index 3 returns dc and indices 0 to 2 return the values.
		if (dc != null && index == getSize() - 1) {
			return dc;
		}		
		
		return type.getType().get(index);
	}
	
	/**
	 * Gets the element at the given index, which is the DontCare label
	 * if it is being used and the index is the last one.
	 * 
	 * @param index The row index of the table.
	 * @return The element, or <code>null</code> if the index is out of range.
	 */
	public Object _getSelectedElement(int index) {
		// Uses the same index mapping as getElementAt, including null for out-of-range indices.
		if (index >= getSize() || index < 0) { 
			return null;
		}
		
		if (dc != null && index == getSize() - 1) {
			return dc;
		}		
		
		return type.getType().get(index);
	}
}
