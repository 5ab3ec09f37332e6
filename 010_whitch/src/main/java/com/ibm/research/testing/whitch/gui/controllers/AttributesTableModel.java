/*
 * Adapts a list of attributes to a three-column Swing table of name, type name and multiplicity.
 * Names and types come from the attributes model, while multiplicities are stored by row index in
 * a separate profile object, so the two must stay aligned. A listener on the attributes model
 * converts its events into row or cell events. A multiplicity change fires its own cell event,
 * because none of the attribute events handled here refreshes column 2.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesListener;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;
import com.ibm.research.testing.whitch.gui.model.AttributesView;

import javax.swing.table.AbstractTableModel;

public class AttributesTableModel extends AbstractTableModel {
	
	
	// Column names
	private static final String[] COLUMN_NAMES = {"Name", "Type", "Multiplicity"};
	
	
	// Attributes model
	private AttributesView attributes;
	private AttributesProfileView profile;
	
	public AttributesTableModel(AttributesView attributs, AttributesProfileView profile) {
		this.attributes = attributs;
		this.profile = profile;
		attributes.addAttributesListener(new AttributesListener(){
			@Override
			public void attributeAdded() {
				fireTableRowsInserted(
						AttributesTableModel.this.attributes.size()-1,
						AttributesTableModel.this.attributes.size()-1);
			}
			@Override
			public void attributeRemoved(int index, AttributeView attribute) {
				fireTableRowsDeleted(index, index);
			}
			@Override
			public void attributeNameChanged(int index) {
				// A rename touches only column 0, while the type events below refresh only column
				// 1.
				fireTableCellUpdated(index, 0);
			}
			@Override
			public void attributeTypeNameChanged(int index) {
				fireTableCellUpdated(index, 1);
			}
			@Override
			public void attributesOrderChanged(int index1, int index2) {
				// The indices are ordered because fireTableRowsUpdated expects the first row not
				// to come after the last, so a move between rows 4 and 3 refreshes rows 3 to 4.
				if(index1 < index2)
					fireTableRowsUpdated(index1, index2);
				else
					fireTableRowsUpdated(index2, index1);
			}
			@Override
			public void attributeTypeChanged(int index) {
				fireTableCellUpdated(index, 1);
			}
			@Override
			public void attributeTypeModified(int index) {
				fireTableCellUpdated(index, 1);
			}
		});
	}
	
	/**
	 * Remove attribute at ind
	 * @param ind
	 * @return true iff attribute removed correctly
	 */
	public boolean remove(int ind) {
		if(attributes.remove(ind) == null)
			return false;
		return true;
	}
	
	/**
	 * Add attribute
	 * @param ind
	 * @return true iff attribute added correctly
	 */
	public boolean add(AttributeView attribute, int multiplicity, int ind) {
		// The attribute is inserted first and the profile multiplicity is then set at the same
		// index, so a row and its multiplicity share a position; the method always reports true.
		attributes.add(ind, attribute);
		profile.setMultipilicity(ind, multiplicity);
		return true;
	}
	
	public void setMultiplicity(int ind, int multiplicity) {
		profile.setMultipilicity(ind, multiplicity);
		// Refreshes only the multiplicity cell of that row, column 2.
		fireTableCellUpdated(ind, 2);
	}
	
	public int getMultiplicity(int ind) {
		return profile.getMultipilicity(ind);
	}
	
	/**
	 * Move attribute ind up
	 * @param ind
	 * @return true iff move is done
	 */
	public boolean moveUp(int ind) {
		if(!attributes.moveUp(ind))
			return false;
		return true;
	}
	
	/**
	 * Move attribute ind down
	 * @param ind
	 * @return true iff move is done
	 */
	public boolean moveDown(int ind) {
		if(!attributes.moveDown(ind))
			return false;
		return true;
	}
	
	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}
		
	@Override
	public int getRowCount() {
		return attributes.size();
	}

	@Override
	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}
	
	public AttributesView getAttributes() {
		return attributes;
	}
	
	public AttributeView getAttribute(int i) {
		return attributes.getAttribute(i);
	}
	
	public Object getValueAt(int row, int col) {
		AttributeView attribute = getAttribute(row);
		// Column 1 shows the name of the type's underlying type, column 2 shows the profile
		// multiplicity for the row, and any other column gives null.
		if (col == 0)
			return attribute.getAttribute().getName();
		else if(col == 1)
			return attribute.getType().getType().getName();
		else if(col == 2)
			return new Integer(profile.getMultipilicity(row));
		else 
			return null;
	}
}
