/*
 * Selection model for the profile table that allows at most one selected row at a time.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class AttributesProfileTableSelectionModel extends DefaultListSelectionModel {

	public AttributesProfileTableSelectionModel() {
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
