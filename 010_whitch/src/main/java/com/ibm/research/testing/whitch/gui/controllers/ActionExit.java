/*
 * Menu action labelled "Exit" that calls exit on the menu bar controller each time it fires.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionExit extends AbstractAction {
	private MenuBarController controller;
	
	public ActionExit(MenuBarController controller) {
		this.controller = controller;
	    putValue(NAME, "Exit");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.exit();
	}
}
