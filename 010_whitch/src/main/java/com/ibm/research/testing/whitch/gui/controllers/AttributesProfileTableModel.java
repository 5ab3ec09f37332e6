/*
 * Adapts an attributes profile to a two-column Swing table that shows each attribute's name and
 * type. The constructor registers a listener on the profile that turns its add, remove, rename,
 * reorder and change events into table events, so views on this model repaint without polling.
 * Move requests go straight to the profile, and its boolean result is returned.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileListener;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;

import javax.swing.table.AbstractTableModel;

public class AttributesProfileTableModel extends AbstractTableModel {
	
	
	// Table
	private static final String[] COLUMN_NAMES = {"Attributes", "Type"};
	
	
	// Attributes profile model
	private AttributesProfileView attributesProfile;
	
	public AttributesProfileTableModel(AttributesProfileView attributsProfile) {
		this.attributesProfile = attributsProfile;
		attributesProfile.addAttributesProfileListener(new AttributesProfileListener(){
			@Override
			public void attributeAdded() {
				// Reports the last row, size()-1, as inserted; with 5 attributes after the add,
				// row 4 is announced.
				fireTableRowsInserted(
						AttributesProfileTableModel.this.attributesProfile.size()-1,
						AttributesProfileTableModel.this.attributesProfile.size()-1);
			}
			@Override
			public void attributeRemoved(int index) {
				fireTableRowsDeleted(index, index);
			}
			@Override
			public void attributeNameChanged(int index) {
				fireTableRowsUpdated(index, index);
			}
			@Override
			public void attributesOrderChanged(int index1, int index2) {
				// fireTableRowsUpdated needs the lower index first, so the pair is ordered:
				// swapping rows 3 and 2 refreshes rows 2 to 3.
				if(index1 < index2)
					fireTableRowsUpdated(index1, index2);
				else
					fireTableRowsUpdated(index2, index1);
			}
			@Override
			public void attributeChanged(int index) {
				fireTableRowsUpdated(index, index);
			}
			@Override
			public void attributeChanged(int index, int position) {
			}
		});
	}
	
	/**
	 * Move attribute ind up
	 * @param ind
	 * @return true iff move is done
	 */
	public boolean moveUp(int ind) {
		if(!attributesProfile.moveUp(ind))
			return false;
		return true;
	}
	
	/**
	 * Move attribute ind down
	 * @param ind
	 * @return true iff move is done
	 */
	public boolean moveDown(int ind) {
		if(!attributesProfile.moveDown(ind))
			return false;
		return true;
	}
	
	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}
		
	@Override
	public int getRowCount() {
		return attributesProfile.size();
	}

	@Override
	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}
	
	public AttributesProfileView getAttributesProfile() {
		return attributesProfile;
	}
	
	public AttributeView getAttribute(int i) {
		return attributesProfile.getAttribute(i);
	}
	
	public Object getValueAt(int row, int col) {
		// Column 0 is the attribute name and column 1 the type object; any other column gives
		// null.
		AttributeView attribute = getAttribute(row);
		if (col == 0)
			return attribute.getAttribute().getName();
		else if(col == 1)
			return attribute.getType();
		else 
			return null;
	}
}
