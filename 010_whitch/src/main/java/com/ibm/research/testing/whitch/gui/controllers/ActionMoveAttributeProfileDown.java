/*
 * Button action labelled "Down" that calls moveDown on the attributes profile table controller,
 * which works out which row to move.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionMoveAttributeProfileDown extends AbstractAction {
	private AttributesProfileTableController controller;
	public ActionMoveAttributeProfileDown(AttributesProfileTableController controller) {
		this.controller = controller;
		putValue("Name", "Down");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.moveDown();
	}
}
