/*
 * Button action labelled "Up" that calls moveUp on the include table controller, which works out
 * which row to move.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionMoveIncludeUp extends AbstractAction {
	private IncludeTableController controller;
	
	public ActionMoveIncludeUp(IncludeTableController controller) {
		this.controller = controller;
		putValue("Name", "Up");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.moveUp();
	}
}
