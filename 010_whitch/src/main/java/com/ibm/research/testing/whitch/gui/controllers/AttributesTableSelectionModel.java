/*
 * Selection model for the attributes table, restricted to a single selected row.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class AttributesTableSelectionModel extends DefaultListSelectionModel {

	public AttributesTableSelectionModel() {
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
