/*
 * Action labelled "Remove" that fetches the types update controller from the types controller on
 * every trigger and calls removeValue on it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRemoveValue extends AbstractAction {
	private TypesController controller;
	public ActionRemoveValue (TypesController controller) {
		this.controller = controller;
		putValue(NAME, "Remove");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.getTypesUpdateController().removeValue();
	}
}
