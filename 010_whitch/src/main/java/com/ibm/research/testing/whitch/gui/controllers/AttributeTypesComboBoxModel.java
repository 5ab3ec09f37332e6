/*
 * Presents the types of a TypesView as combo box entries and keeps the chosen entry as both an
 * object and its list position. A listener on the types keeps that pair in step when types are
 * removed, replaced, renamed or reordered, and it asks the view to repaint the whole list after
 * each change.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.TypesListener;
import com.ibm.research.testing.whitch.gui.model.TypesView;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The model associated with the combo box of the attributes constructor form.
 * 
 */
public class AttributeTypesComboBoxModel extends AbstractListModel implements
		ComboBoxModel {

	private TypesView types;
	/**
	 * These two fields are kept together: setSelected writes both at once, while setSelectedItem
	 * finds the index by scanning the types for an equal entry.
	 */
	private Object selected;
	private int selectedIndex;
	
	/**
	 * Contructs a new model with the given types and the first type as the 
	 * selected one.
	 * 
	 * @param typs the types.
	 */
	public AttributeTypesComboBoxModel(TypesView typs) {
		this.types = typs;
		this.types.addTypesListener(new TypesListener(){
			public void typeAdded(int index) {
				fireContentsChanged(this, -1, -1);
			}
			public void typeChanged(int index) {
				fireContentsChanged(this, -1, -1);
			}
			public void typeRemoved(int index) {
				// After any removal the selection goes back to the first type, or to nothing when
				// the list is now empty.
				if (types.size() > 0) {
					setSelected(0);
				} else {
					setSelectedItem(null);
				}
				fireContentsChanged(this, -1, -1);
			}
			public void typeReplaced(int index) {
				if (index == selectedIndex) {
					setSelected(selectedIndex);
				}
				fireContentsChanged(this, -1, -1);
			}
			public void typesOrderChanged(int i, int j) {
				// When entries i and j trade places, a selection at i is re-read from j and a
				// selection at j from i, so the same type stays chosen.
				if (i == selectedIndex) {
					setSelected(j);
				} else if (j == selectedIndex) {
					setSelected(i);
				}
				fireContentsChanged(this, -1, -1);
			}

			public void typeNameChanged(int index) {
				if (index == selectedIndex) {
					setSelected(selectedIndex);
				}
				fireContentsChanged(this, -1, -1);
			}
		});
		setSelected(0);
	}
	
	public Object getSelectedItem() {
		return selected;
	}
	
	/**
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object anItem) {
        if ((selected != null && !selected.equals(anItem)) ||
            selected == null && anItem != null) {
            selected = anItem;
        }
        fireContentsChanged(this, -1, -1);
		if (selected == null) {
			selectedIndex = -1;
			return;
		}
		for (int i = 0; i < types.size(); i++) {
			if (types.getType(i).equals(selected)) {
				selectedIndex = i;
				break;
			}
		}
	}

	public int getSize() {
		return types.size();
	}

	public Object getElementAt(int index) {
		if (index < 0 || index >= types.size()) {
			return null;
		}
		return types.getType(index);
	}

	private void setSelected(int index) {
		selected = types.getType(index);
		selectedIndex = index;
	}

}
