/*
 * Action labelled "Boolean" that fetches the types update controller from the types controller on
 * every trigger and calls bool on it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionBoolean extends AbstractAction{
	private TypesController controller;
	public ActionBoolean (TypesController controller) {
		this.controller = controller;
		putValue(NAME, "Boolean");
	}
	
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.getTypesUpdateController().bool();
	}
}
