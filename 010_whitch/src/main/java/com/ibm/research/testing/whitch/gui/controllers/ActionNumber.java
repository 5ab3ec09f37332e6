/*
 * Action labelled "Number" that fetches the types update controller from the types controller on
 * every trigger and calls number on it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionNumber extends AbstractAction{
	private TypesController controller;
	public ActionNumber(TypesController controller) {
		this.controller = controller;
		putValue("Name", "Number");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.getTypesUpdateController().number();
	}
}
