/*
 * Action labelled "Range" that fetches the types update controller from the types controller on
 * every trigger and calls range on it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRange extends AbstractAction {
	private TypesController controller;
	public ActionRange(TypesController controller) {
		this.controller = controller;
		putValue("Name", "Range");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.getTypesUpdateController().range();
	}
}
