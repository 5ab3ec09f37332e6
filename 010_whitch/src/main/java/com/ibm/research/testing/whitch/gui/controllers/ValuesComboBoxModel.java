/*
 * A list and combo-box model over a caller-supplied list, which it keeps rather than copies. Every
 * change fires a contents-changed event with indices -1, -1 so that views refresh the whole list.
 * getSize fails until a list has been set.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ValuesComboBoxModel extends AbstractListModel implements ComboBoxModel {
	
	private List values;
	private Object selected;
	
	public ValuesComboBoxModel() {}
	
	public ValuesComboBoxModel(List l) {
		
		 values = l;
		 fireContentsChanged (this, -1, -1);
	}
	
	public void setValues (List l) {
		
		 values = l;
		 fireContentsChanged (this, -1, -1);
	}
	
	public List getValues () {
		
		return values;
	}

	public Object getSelectedItem() {
		
		return selected; 
	}

	public void setSelectedItem(Object anItem) {
		
		// Fires only on a real change, compared with equals, including a change from null to an
		// item.
		if ((selected != null && !selected.equals( anItem ) ) || selected == null && anItem != null) {
			
			selected = anItem;
			fireContentsChanged (this, -1, -1);
		}
	}
	
	public int getSize() {
		
		return values.size();
	}
	public Object getElementAt(int index) {
		
		if ((index >= 0) && (index < values.size())) {
			
			return values.get( index );
		} 
		else {
			
			return null;
		}
	}
	
	public void addValue (int i, Object value) {
		
		values.add(i, value);
		fireContentsChanged (this, -1, -1);
	}
	
	public void addValue (Object value) {
		
		values.add(value);
		fireContentsChanged (this, -1, -1);
	}
	
	public void removeValue(int i) {

		values.remove(i);
		if (values.size() == 0) {
			
			setSelectedItem (null);
			return;
		}
		// After removing the last item, the item before it is selected. Example: removing index 2
		// of three selects the item at index 1.
		if (i>=values.size()) {
			
			i=i-1;
		}
		setSelectedItem (values.get(i));
		fireContentsChanged (this, -1, -1);
	}

	public Object getSelectedElement(int i) {
	
		return values.get(i);
	}
}
