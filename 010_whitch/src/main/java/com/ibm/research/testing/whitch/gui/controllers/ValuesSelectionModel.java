/*
 * A list selection model fixed to single selection, so at most one value is selected at a time.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import javax.swing.DefaultListSelectionModel;

public class ValuesSelectionModel extends DefaultListSelectionModel {
	
	public ValuesSelectionModel () {
		
		this.setSelectionMode (SINGLE_SELECTION);
	}

}
