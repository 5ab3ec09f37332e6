package com.ibm.research.testing.whitch.gui.controllers;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.research.testing.whitch.gui.model.TypeView;
import com.ibm.research.testing.whitch.gui.model.TypesListener;
import com.ibm.research.testing.whitch.gui.model.TypesView;
import com.ibm.research.testing.whitch.util.PluginConstants;

import javax.swing.table.AbstractTableModel;

/**
 * This class defines the data model for the table component that appears in the view panel. 
 * 
 */
public class TypesTableModel extends AbstractTableModel {
	
	/* Class used for tracing */
	private static Class<TypesTableModel> cls = TypesTableModel.class;
	/* Tracer */
	private static final ITracer g_log = RlmTracer.getTracer(PluginConstants.PLUGIN_ID);

	private static final String [] COLUMN_NAMES = {"Name", "Definition"};
	private TypesView types; /* list of types in the table */
	
	/**
	 * Constructor.
	 * 
	 * @param typs The list of types.
	 */
	public TypesTableModel(TypesView typs) {
		this.types = typs;
		
		// The table only learns about list changes through this listener. The add, remove, replace
		// and move methods below just delegate, and the rows are refreshed when these events
		// arrive.
		types.addTypesListener(new TypesListener() {	
			
			@Override
			public void typeAdded(int index) {
				
				System.out.println("TypesTableModel got from listener: type added");
				fireTableRowsInserted(index, index); 
			}

			@Override
			public void typeChanged(int index) {
				
				String meth_name = "typeChanged";
				g_log.trace(cls, meth_name, "TypesTableModel got from listener: type " + index +" changed"); 

				
				fireTableRowsUpdated( index,  index); 
			}

			@Override
			public void typeRemoved(int index) {
				
				String meth_name = "typeRemoved";
				g_log.trace(cls, meth_name, "TypesTableModel got from listener: type " + index +" removed"); 

				fireTableRowsDeleted(index, index);
				
			}

			@Override
			public void typeReplaced(int index) {

				String meth_name = "typeReplaced";
				g_log.trace(cls, meth_name, "TypesTableModel got from listener: type " + index +" replaced"); 

				fireTableRowsUpdated(index, index);
			}

			@Override
			public void typesOrderChanged(int i, int j) {
				
				String meth_name = "typesOrderChanged";
				g_log.trace(cls, meth_name, "TypesTableModel got from listener: types " + i + " and " 
				+ j +" changed order"); 
				
				if (i < j) {
					// Repaints the rows from i to j, which covers both rows that swapped places.
					fireTableRowsUpdated(i, j);
				}else { 
					fireTableRowsUpdated(j, i);
				}
			}
			
			@Override
			public void typeNameChanged(int index) {
				
				String meth_name = "typeNameChanged";
				g_log.trace(cls, meth_name, "TypesTableModel got from listener: type " + index +" name changed"); 

				// Only the name cell, column 0, is refreshed.
				fireTableCellUpdated(index, 0);
			}

		});
	}
	
	/**
	 * Remove the <i>i</i>th type of the list.
	 * 
	 * @param i Index of the type to be removed.
	 */
	public boolean remove(int i) {
		// Returns false when the types list returns null for the removal.
		if (types.remove(i) == null) {
			return false;
		}
		return true;
	}
	/**
	 * Adds a type to the list at the given index.
	 * 
	 */	
	public boolean add(TypeView type, int ind) {
		// Always reports true, whatever the list does with the index.
		types.add(ind, type);
	
		return true;
	}
	
	/**
	 * Replaces the type at the given index.
	 * 
	 * @param type the new type.
	 */
	public boolean replace(TypeView type, int ind) {
		if (types.replace(ind, type) == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Move up the <i>i</i>th type of the list.
	 */
	public boolean moveUp(int i) {
		if (!types.moveUp(i)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Move down the <i>i</i>th type of the list.
	 */
	public boolean moveDown(int i) {
		if (!types.moveDown(i)) {
			return false;
		}
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnCount() {
		// Matches the length of COLUMN_NAMES.
		return 2;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowCount() {
		return types.size();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getColumnName(int col) {
		// col must be 0 or 1. Any other value throws ArrayIndexOutOfBoundsException.
		return COLUMN_NAMES[col];
	}
	
	/**
	 * Gets the list of types.
	 * 
	 * @return a non-<code>null</code> list of types.
	 */
	public TypesView getTypes() {
		return types;
	}
	
	/**
	 * Gets the type in <code>index</code> position.
	 * @param index The index of the list.
	 * @return The {@link TypeView} in <code>index</code> position.
	 */
	public TypeView getType(int index) {
		return types.getType(index);
	}
	
	/**
	 * Gets the value of a cell in a table.
	 * 
	 * @param row The row index.
	 * @param col The column index.
	 * @return The value of the cell.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		// Rows at or beyond the end of the list read as null.
		if (types.size() <= row) {
			return null;
		}
		
		TypeView type = getType(row);
		
		// Column 0 shows the type's name, column 1 its view() text, and any other column gives
		// null.
		if (col == 0) {
			return type.getType().getName();
		} else if (col == 1) {
			return type.getType().view(); 
		}
		
		return null; 
	}
}
