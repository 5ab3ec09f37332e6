/*
 * Menu action labelled "Attributes" that calls attributes on the menu bar controller each time it
 * fires; the event is ignored.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionAttributes extends AbstractAction {
	private MenuBarController controller;
	
	public ActionAttributes(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "Attributes");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.attributes();
	}
}
