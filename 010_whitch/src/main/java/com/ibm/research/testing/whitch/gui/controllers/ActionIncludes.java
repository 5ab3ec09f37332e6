/*
 * Menu action labelled "Includes" that calls includes on the menu bar controller each time it
 * fires; the event is ignored.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionIncludes extends AbstractAction {
	private MenuBarController controller;
	
	public ActionIncludes(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "Includes");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.includes();
	}
}
