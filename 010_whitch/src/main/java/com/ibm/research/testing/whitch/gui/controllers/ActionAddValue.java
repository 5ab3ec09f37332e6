/*
 * Action labelled "Add" that fetches the types update controller from the types controller on
 * every trigger and calls addValue on it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAddValue extends AbstractAction{
	private TypesController controller;
	public ActionAddValue (TypesController controller) {
		this.controller = controller;
		putValue(NAME, "Add");
	}
	
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.getTypesUpdateController().addValue();
	}
}
