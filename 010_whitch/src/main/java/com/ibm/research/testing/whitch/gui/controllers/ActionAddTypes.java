/*
 * Action labelled "Add" that fetches the types update controller from the types controller on
 * every trigger and calls addType on it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddTypes extends AbstractAction {
	private TypesController controller;
	public ActionAddTypes(TypesController controller) {
		this.controller = controller;
		// The literal "Name" is the same key as Action.NAME, so this sets the label.
		putValue("Name", "Add");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.getTypesUpdateController().addType(); 	
	}
}
