/*
 * Menu action labelled "New" that calls clear on the menu bar controller each time it fires.
 */
package com.ibm.research.testing.whitch.gui.controllers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ActionNew extends AbstractAction {
	private MenuBarController controller;
	
	public ActionNew(MenuBarController controller) {
		this.controller = controller;
	    putValue("Name", "New");
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.clear();
	}
}
