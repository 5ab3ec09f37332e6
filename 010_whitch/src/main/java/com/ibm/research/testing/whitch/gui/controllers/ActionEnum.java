/*
 * Action labelled "Enum" that fetches the types update controller from the types controller on
 * every trigger and calls enumType on it.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionEnum extends AbstractAction{
	private TypesController controller;
	public ActionEnum(TypesController controller) {
		this.controller = controller;
		putValue("Name", "Enum");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.getTypesUpdateController().enumType();
	}
}
