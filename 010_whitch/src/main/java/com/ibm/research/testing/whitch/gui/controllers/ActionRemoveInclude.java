/*
 * Button action labelled "Remove" that calls remove on the include table controller, which decides
 * which row is removed.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRemoveInclude extends AbstractAction {
	private IncludeTableController controller;

	
	public ActionRemoveInclude (IncludeTableController controller) {
		this.controller = controller;
		putValue(NAME, "Remove");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.remove();
	}
}
