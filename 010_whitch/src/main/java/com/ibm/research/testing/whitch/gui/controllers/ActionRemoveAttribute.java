/*
 * Button action labelled "Remove" that calls remove on the attributes table controller, which
 * decides which row is removed.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRemoveAttribute extends AbstractAction {
	private AttributesTableController controller;

	
	public ActionRemoveAttribute (AttributesTableController controller) {
		this.controller = controller;
		putValue(NAME, "Remove");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.remove();
	}
}
