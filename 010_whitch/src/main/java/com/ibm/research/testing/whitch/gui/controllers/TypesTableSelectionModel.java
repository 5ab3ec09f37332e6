package com.ibm.research.testing.whitch.gui.controllers;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * This class defines the selection data model for the types table. 
 * 
 */
public class TypesTableSelectionModel extends DefaultListSelectionModel {

	/**
	 * Constructor.
	 */
	public TypesTableSelectionModel() {
		// Allows at most one selected row. The controller's index-based remove, move and update
		// actions depend on this.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
		
}
