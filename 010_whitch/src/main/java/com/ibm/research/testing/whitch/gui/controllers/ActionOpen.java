/*
 * Menu action labelled "Open" that calls open on the menu bar controller each time it fires.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionOpen extends AbstractAction {
	private MenuBarController controller;
	
	public ActionOpen(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "Open");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.open();
	}
}
