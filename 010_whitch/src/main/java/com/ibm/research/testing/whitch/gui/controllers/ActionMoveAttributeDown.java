/*
 * Button action labelled "Down" that calls moveDown on the attributes table controller, which
 * works out which row to move.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionMoveAttributeDown extends AbstractAction {

	private AttributesTableController controller;
	
	public ActionMoveAttributeDown(AttributesTableController controller) {
		this.controller = controller;
		putValue("Name", "Down");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.moveDown();
	}
}
