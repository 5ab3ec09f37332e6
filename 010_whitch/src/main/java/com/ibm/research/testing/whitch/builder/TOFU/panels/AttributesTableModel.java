/*
 * Adapts an attribute profile to a two-column Swing table, name then type, reading every cell
 * straight from the profile. A listener registered in the constructor turns each profile change
 * into the matching table event, so views repaint without the model keeping its own copy. Move
 * requests pass through to the profile, whose notification then reports the affected rows.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import com.ibm.research.testing.whitch.gui.model.AttributeView;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileListener;
import com.ibm.research.testing.whitch.gui.model.AttributesProfileView;

import javax.swing.table.AbstractTableModel;

public class AttributesTableModel extends AbstractTableModel {
	private static final String COLUMN_NAMES[] = { "Name", "Type" };
	private AttributesProfileView profile;
	
	public AttributesTableModel (AttributesProfileView profile) {
		this.profile = profile;
		profile.addAttributesProfileListener(new AttributesProfileListener() {
			
			@Override
			public void attributeAdded() {
				// An added attribute is taken to sit at the end, so with a size of 5 the inserted
				// row is 4; the profile must already have grown when this fires.
				fireTableRowsInserted(AttributesTableModel.this.profile.size() -1, 
						              AttributesTableModel.this.profile.size() -1);
			}

			@Override
			public void attributeRemoved(int index) {
			    fireTableRowsDeleted(index , index );				
			}

			@Override
			public void attributeChanged(int index, int fieldIndex) {
				// A change to one field redraws only the Type column.
				fireTableCellUpdated(index, 1);					
			}

			@Override
			public void attributeChanged(int index) {
				fireTableCellUpdated(index, 0);				
				fireTableCellUpdated(index, 1);			
			}

			@Override
			public void attributeNameChanged(int index) {
				fireTableCellUpdated(index, 0);							
			}

			@Override
			public void attributesOrderChanged(int topRow, int bottomRow) {
				// The two rows may arrive in either order, but the range must run low to high, so
				// 5 and 3 become rows 3 to 5.
				if (topRow < bottomRow)
				    fireTableRowsUpdated(topRow, bottomRow);
				else
					fireTableRowsUpdated(bottomRow, topRow);
			}
			}
		);
		
	}
	
	public boolean moveUp(int selectedRow) {
		// Returns the profile's own answer; false means nothing moved.
		if (!profile.moveUp(selectedRow))
			return false;
		else
			return true;
	}
	
	public boolean moveDown(int selectedRow) {
		if (!profile.moveDown(selectedRow))
			return false;
		else
			return true;
	}
	
	@Override
	public int  getColumnCount() {
		return 2 ;
	}
	
	@Override
	public int getRowCount() {
		return profile.size();
	}
	
	@Override
	public String getColumnName (int col) {
		return COLUMN_NAMES[col];
	}
	
	
	public AttributeView getAttribute (int row)  {
		return profile.getAttribute(row);
	}
	
	@Override
	public Object getValueAt (int row, int col){
		AttributeView attribute = getAttribute (row);
		// Column 0 shows the attribute's name and column 1 its type's name; any other column gives
		// null.
		if (col == 0) {
			return attribute.getAttribute().getName();
		}
		else if (col == 1) {
			return attribute.getType().getType().getName();
		}
		return null;
	}

}
