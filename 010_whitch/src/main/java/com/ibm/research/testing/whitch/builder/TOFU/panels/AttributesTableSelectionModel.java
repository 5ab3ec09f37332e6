/*
 * Selection model that allows only one selected row at a time, so each table action works on a
 * single index.
 */
package com.ibm.research.testing.whitch.builder.TOFU.panels;

import javax.swing.DefaultListSelectionModel;

public class AttributesTableSelectionModel extends
		DefaultListSelectionModel {

	public AttributesTableSelectionModel() {
		super();
		setSelectionMode(SINGLE_SELECTION);
	}

}
