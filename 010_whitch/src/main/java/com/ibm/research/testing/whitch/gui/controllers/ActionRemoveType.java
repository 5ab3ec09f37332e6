/*
 * Button action labelled "Remove" that calls remove on the types table controller, which decides
 * which row is removed.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionRemoveType extends AbstractAction {
	private TypesTableController controller;

	
	public ActionRemoveType (TypesTableController controller) {
		this.controller = controller;
		putValue(NAME, "Remove");
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
		controller.remove();
	}
}
